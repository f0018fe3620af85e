// Stand-in for Stripe's Source model (com.stripe:stripe-android), written from the app's callers:
// a payment source made by the Stripe stand-in.
package com.stripe.android.model;

public final class Source {

    public static final String TYPE_CARD = "card";
    public static final String TYPE_ALIPAY = "alipay";

    public enum Status { Canceled, Chargeable, Consumed, Failed, Pending }

    /** Where the payer is sent to approve the source. */
    public static final class Redirect {
        private final String url;

        public Redirect(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    private final String id;
    private final String clientSecret;
    private final String type;
    private final Status status;
    private final Redirect redirect;
    private final SourceTypeModel sourceTypeModel;

    public Source(String id, String clientSecret, String type, Status status, Redirect redirect,
                  SourceTypeModel sourceTypeModel) {
        this.id = id;
        this.clientSecret = clientSecret;
        this.type = type;
        this.status = status;
        this.redirect = redirect;
        this.sourceTypeModel = sourceTypeModel;
    }

    public Source withStatus(Status newStatus) {
        return new Source(id, clientSecret, type, newStatus, redirect, sourceTypeModel);
    }

    public String getId() {
        return id;
    }

    public String getClientSecret() {
        return clientSecret;
    }

    public String getType() {
        return type;
    }

    public Status getStatus() {
        return status;
    }

    public Redirect getRedirect() {
        return redirect;
    }

    public SourceTypeModel getSourceTypeModel() {
        return sourceTypeModel;
    }
}
