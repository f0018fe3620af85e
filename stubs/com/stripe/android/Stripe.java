// Stand-in for Stripe's Stripe client (com.stripe:stripe-android), written from the app's callers.
// Billing can't be reached here, so this stand-in answers unpaid and nothing is ever charged:
// - a card becomes a Pending card Source made locally (not a payment); its 3D Secure status is
//   Required, so StripeCardPayActivity asks for a 3D Secure Source;
// - a 3D Secure Source is refused through ApiResultCallback.onError (the card is declined);
// - an Alipay Source starts Pending; its redirect leads straight back to the return URL with the
//   source id and client secret, and retrieving it afterwards gives status Failed.
// No source handed out is ever Chargeable.
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Source;
import com.stripe.android.model.SourceParams;
import com.stripe.android.model.SourceTypeModel;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class Stripe {

    /** Sources handed out, by id, so a later retrieve finds them. */
    private static final Map<String, Source> SOURCES = new ConcurrentHashMap<>();

    private final String publishableKey;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public Stripe(Context context, String publishableKey) {
        this.publishableKey = publishableKey;
    }

    /** Creates the source off the caller's call and answers on the main thread. */
    public void createSource(SourceParams sourceParams, String idempotencyKey, String stripeAccountId,
                             ApiResultCallback<Source> callback) {
        mainHandler.post(() -> {
            try {
                callback.onSuccess(createSourceSynchronous(sourceParams));
            } catch (Exception e) {
                callback.onError(e);
            }
        });
    }

    public Source createSourceSynchronous(SourceParams params) throws Exception {
        if (publishableKey == null || publishableKey.isEmpty()) {
            throw new IllegalStateException("Invalid publishable key");
        }
        String id = "src_" + UUID.randomUUID().toString().replace("-", "");
        String clientSecret = id + "_secret_" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
        Source source;
        switch (params.getType()) {
            case SourceParams.TYPE_CARD:
                source = new Source(id, clientSecret, Source.TYPE_CARD, Source.Status.Pending, null,
                        new SourceTypeModel.Card(SourceTypeModel.Card.ThreeDSecureStatus.Required));
                break;
            case SourceParams.TYPE_THREE_D_SECURE:
                throw new Exception("Your card was declined.");
            case SourceParams.TYPE_ALIPAY:
                String returnUrl = params.getReturnUrl();
                String url = returnUrl + (returnUrl.contains("?") ? "&" : "?")
                        + "source=" + id + "&client_secret=" + clientSecret;
                source = new Source(id, clientSecret, Source.TYPE_ALIPAY, Source.Status.Pending,
                        new Source.Redirect(url), null);
                break;
            default:
                throw new IllegalArgumentException("Unsupported source type: " + params.getType());
        }
        SOURCES.put(id, source);
        return source;
    }

    /**
     * Gives the source with this id and client secret as it stands after its redirect: an Alipay
     * source is Failed, since nothing is charged here. Null if there is no such source.
     */
    public Source retrieveSourceSynchronous(String sourceId, String clientSecret) {
        Source source = sourceId == null ? null : SOURCES.get(sourceId);
        if (source == null || !source.getClientSecret().equals(clientSecret)) {
            return null;
        }
        if (source.getStatus() == Source.Status.Pending) {
            source = source.withStatus(Source.Status.Failed);
            SOURCES.put(sourceId, source);
        }
        return source;
    }
}
