/*
 * Launch shell for PaymentActivityV2 that copies two intent extras into the base fields, runs
 * afterViews once the layout is set, forwards one activity result and offers an intent builder for
 * starting the screen. In onCreate, this instance's notifier is installed, init_ injects extras
 * and registers this listener, and the base onCreate runs. The previous notifier is then restored
 * and setContentView is called. Its override fires notifyViewChanged, which reaches onViewChanged
 * and then afterViews, so afterViews always runs after the base onCreate has finished.
 */
package com.dalveria.tw.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.app.ActivityCompat;

import com.dalveria.tw.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentActivityV2_
    extends PaymentActivityV2
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Each key is the same string the builder writes and injectExtras_ reads, so changing a key on
     * one side alone would silently drop that extra.
     */
    public final static String M_INFORM_ID_EXTRA = "mInformId";
    public final static String M_IS_JP_EXTRA = "mIsJP";
    /**
     * Per-instance notifier that collects the listener registered during onCreate and is fired by
     * every setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class; getBean returns null for a class that was never put.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped to this instance's notifier so the
        // registerOnViewChangedListener call in init_ attaches here; it is swapped back once
        // super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate so mInformId and mIsJP are already set for
        // anything the base onCreate does.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Set only after the notifier is restored; this call triggers notifyViewChanged, and
        // through it afterViews.
        setContentView(R.layout.activity_payment_v2);
    }

    @Override
    public<T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        injectExtras_();
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        // Each overload notifies, so a later setContentView call runs afterViews again.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static PaymentActivityV2_.IntentBuilder_ intent(Context context) {
        return new PaymentActivityV2_.IntentBuilder_(context);
    }

    public static PaymentActivityV2_.IntentBuilder_ intent(Fragment fragment) {
        return new PaymentActivityV2_.IntentBuilder_(fragment);
    }

    public static PaymentActivityV2_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PaymentActivityV2_.IntentBuilder_(supportFragment);
    }

    public<T >T getBean(Class<T> beanClass) {
        // Unchecked cast; a bean stored under a mismatched class only fails, with
        // ClassCastException, where the caller uses the result.
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectExtras_() {
        // With no extras, both fields keep whatever values they already had.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(M_INFORM_ID_EXTRA)) {
                mInformId = extras_.getString(M_INFORM_ID_EXTRA);
            }
            if (extras_.containsKey(M_IS_JP_EXTRA)) {
                // Read as a Serializable Boolean object rather than a primitive, matching the
                // Boolean the builder's mIsJP setter stores.
                mIsJP = ((Boolean) extras_.getSerializable(M_IS_JP_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent is injected again, so the fields follow the newest intent.
        injectExtras_();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Only request code 0x1019 is forwarded to onStripePaymentResult; every other code
            // reaches the base handler alone.
            case  0x1019 :
                onStripePaymentResult(resultCode, data);
                break;
        }
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PaymentActivityV2_.IntentBuilder_>
    {

        /**
         * At most one of these two is set, depending on the constructor used; both stay null for
         * the Context constructor.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PaymentActivityV2_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PaymentActivityV2_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PaymentActivityV2_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch preference: support fragment first, then platform fragment, then an Activity
            // context. With any other Context, the plain startActivity path runs, requestCode is
            // ignored and no result comes back. The support-fragment call does not pass
            // lastOptions.
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

        /**
         * Chainable setter that stores the value under the key injectExtras_ reads.
         */
        public PaymentActivityV2_.IntentBuilder_ mInformId(String mInformId) {
            return super.extra(M_INFORM_ID_EXTRA, mInformId);
        }

        public PaymentActivityV2_.IntentBuilder_ mIsJP(Boolean mIsJP) {
            return super.extra(M_IS_JP_EXTRA, mIsJP);
        }

    }

}
