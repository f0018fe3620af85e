// Stand-in for Stripe's SourceTypeModel (com.stripe:stripe-android), written from the app's
// callers: the type-specific part of a Source; only the card kind is read.
package com.stripe.android.model;

public abstract class SourceTypeModel {

    public static final class Card extends SourceTypeModel {

        /** A card's 3D Secure support; the callers compare it with these values. */
        public static final class ThreeDSecureStatus {
            public static final ThreeDSecureStatus Required = new ThreeDSecureStatus("required");
            public static final ThreeDSecureStatus Optional = new ThreeDSecureStatus("optional");
            public static final ThreeDSecureStatus NotSupported = new ThreeDSecureStatus("not_supported");

            private final String code;

            private ThreeDSecureStatus(String code) {
                this.code = code;
            }

            @Override
            public String toString() {
                return code;
            }
        }

        private final ThreeDSecureStatus threeDSecureStatus;

        public Card(ThreeDSecureStatus threeDSecureStatus) {
            this.threeDSecureStatus = threeDSecureStatus;
        }

        public ThreeDSecureStatus getThreeDSecureStatus() {
            return threeDSecureStatus;
        }
    }
}
