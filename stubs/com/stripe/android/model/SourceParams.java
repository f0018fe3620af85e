// Stand-in for Stripe's SourceParams (com.stripe:stripe-android), written from the app's callers:
// what a Source is made from (card, 3D Secure over a card source, Alipay single use). The Stripe
// stand-in charges nothing, so amounts, currency and owner are taken and not kept.
package com.stripe.android.model;

public final class SourceParams {

    public static final String TYPE_CARD = "card";
    public static final String TYPE_THREE_D_SECURE = "three_d_secure";
    public static final String TYPE_ALIPAY = "alipay";

    private final String type;
    private final Card card;
    private final String returnUrl;

    private SourceParams(String type, Card card, String returnUrl) {
        this.type = type;
        this.card = card;
        this.returnUrl = returnUrl;
    }

    public static SourceParams createCardParams(Card card) {
        return new SourceParams(TYPE_CARD, card, null);
    }

    public static SourceParams createThreeDSecureParams(long amount, String currency, String returnUrl,
                                                        String cardId) {
        return new SourceParams(TYPE_THREE_D_SECURE, null, returnUrl);
    }

    public static SourceParams createAlipaySingleUseParams(long amount, String currency, String name,
                                                           String email, String returnUrl) {
        return new SourceParams(TYPE_ALIPAY, null, returnUrl);
    }

    public String getType() {
        return type;
    }

    public Card getCard() {
        return card;
    }

    public String getReturnUrl() {
        return returnUrl;
    }
}
