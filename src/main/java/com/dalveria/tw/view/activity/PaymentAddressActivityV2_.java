/*
 * Launch and threading shell for PaymentAddressActivityV2. It injects five intent extras into the
 * base fields, and the view-change notifier makes afterViews run once the layout is set. The three
 * request methods are moved onto BackgroundExecutor. The three result methods are posted to the
 * main thread with UiThreadExecutor, so network callbacks can touch dialogs and fragments.
 * IntentBuilder_ writes the same extra keys that injectExtras_ reads and picks the launching
 * component.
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
import com.dalveria.tw.data.remote.entity.PaymentAddressEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class PaymentAddressActivityV2_
    extends PaymentAddressActivityV2
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Keys shared by the builder setters and injectExtras_, so changing one side alone drops that
     * value.
     */
    public final static String M_IS_INCLUDE_TAX_EXTRA = "mIsIncludeTax";
    public final static String M_INFORM_ID_EXTRA = "mInformId";
    public final static String M_PACKAGEIDS_EXTRA = "mPackageids";
    public final static String M_CLICKED_PACKAGEIDS_EXTRA = "mClickedPackageids";
    public final static String M_IS_JP_EXTRA = "mIsJP";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier becomes current so that the listener registered in init_
        // attaches to it; the previous notifier is put back once the base onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Fields are filled before the base onCreate, and so before afterViews builds the address
        // fragment with mIsIncludeTax.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This call fires notifyViewChanged, which runs onViewChanged and then afterViews.
        setContentView(R.layout.activity_payment_address_v2);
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

    public static PaymentAddressActivityV2_.IntentBuilder_ intent(Context context) {
        return new PaymentAddressActivityV2_.IntentBuilder_(context);
    }

    public static PaymentAddressActivityV2_.IntentBuilder_ intent(Fragment fragment) {
        return new PaymentAddressActivityV2_.IntentBuilder_(fragment);
    }

    public static PaymentAddressActivityV2_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new PaymentAddressActivityV2_.IntentBuilder_(supportFragment);
    }

    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans_.get(beanClass));
    }

    public<T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    private void injectExtras_() {
        // Without extras, every field keeps its current value: false for mIsIncludeTax and null
        // for the rest.
        Bundle extras_ = getIntent().getExtras();
        if (extras_ != null) {
            if (extras_.containsKey(M_IS_INCLUDE_TAX_EXTRA)) {
                // Read as a primitive, matching the boolean the builder stores.
                mIsIncludeTax = extras_.getBoolean(M_IS_INCLUDE_TAX_EXTRA);
            }
            if (extras_.containsKey(M_INFORM_ID_EXTRA)) {
                mInformId = extras_.getString(M_INFORM_ID_EXTRA);
            }
            if (extras_.containsKey(M_PACKAGEIDS_EXTRA)) {
                mPackageids = extras_.getStringArrayList(M_PACKAGEIDS_EXTRA);
            }
            if (extras_.containsKey(M_CLICKED_PACKAGEIDS_EXTRA)) {
                mClickedPackageids = extras_.getString(M_CLICKED_PACKAGEIDS_EXTRA);
            }
            if (extras_.containsKey(M_IS_JP_EXTRA)) {
                // Read as a Serializable Boolean, matching the boxed value the builder stores.
                mIsJP = ((Boolean) extras_.getSerializable(M_IS_JP_EXTRA));
            }
        }
    }

    @Override
    public void setIntent(Intent newIntent) {
        super.setIntent(newIntent);
        // A replacement intent refreshes all five fields.
        injectExtras_();
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        afterViews();
    }

    @Override
    void showServerMsg(final String serverMsg) {
        // The base method runs on the main thread with no delay, whichever thread called it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PaymentAddressActivityV2_.super.showServerMsg(serverMsg);
            }
        }
        , 0);
    }

    @Override
    void hasDeliverData() {
        // Moves fragment navigation onto the main thread, where fragment transactions must run.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PaymentAddressActivityV2_.super.hasDeliverData();
            }
        }
        , 0);
    }

    @Override
    void updateDone() {
        // Closing the dialog and finishing happen on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                PaymentAddressActivityV2_.super.updateDone();
            }
        }
        , 0);
    }

    @Override
    void GetShipmentFeeByWeightV4(final PaymentAddressEntity.MemberAddress memberAddress) {
        // The base request runs on a background thread with no delay, and this call returns at
        // once.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PaymentAddressActivityV2_.super.GetShipmentFeeByWeightV4(memberAddress);
                } catch (final Throwable exception) {
                    // Anything thrown on the background thread is passed to the default
                    // uncaught-exception handler instead of being lost inside the executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    @Override
    void doUpdatePackageShipInfo(final String departmentCode, final boolean useInsurance, final String hopeShipDate, final String personalId) {
        // Same background handoff for the legacy update method.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PaymentAddressActivityV2_.super.doUpdatePackageShipInfo(departmentCode, useInsurance, hopeShipDate, personalId);
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    @Override
    void doUpdatePackageShipInfoV4(final String remoteCode, final boolean useInsurance, final String hopeShipDate, final String personalId) {
        // Same background handoff for the V4 update request.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    PaymentAddressActivityV2_.super.doUpdatePackageShipInfoV4(remoteCode, useInsurance, hopeShipDate, personalId);
                } catch (final Throwable exception) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), exception);
                }
            }

        }
        );
    }

    public static class IntentBuilder_
        extends ActivityIntentBuilder<PaymentAddressActivityV2_.IntentBuilder_>
    {

        /**
         * At most one of these is set, depending on the constructor used, and it decides how
         * startForResult launches.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, PaymentAddressActivityV2_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), PaymentAddressActivityV2_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), PaymentAddressActivityV2_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            // Launch preference: support fragment, then platform fragment, then an Activity
            // context. Any other Context falls back to startActivity without a result.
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
         * Stored as a primitive, which injectExtras_ reads back with getBoolean.
         */
        public PaymentAddressActivityV2_.IntentBuilder_ mIsIncludeTax(boolean mIsIncludeTax) {
            return super.extra(M_IS_INCLUDE_TAX_EXTRA, mIsIncludeTax);
        }

        public PaymentAddressActivityV2_.IntentBuilder_ mInformId(String mInformId) {
            return super.extra(M_INFORM_ID_EXTRA, mInformId);
        }

        /**
         * The list is stored whole; each element later becomes one package entry.
         */
        public PaymentAddressActivityV2_.IntentBuilder_ mPackageids(ArrayList<String> mPackageids) {
            return super.extra(M_PACKAGEIDS_EXTRA, mPackageids);
        }

        public PaymentAddressActivityV2_.IntentBuilder_ mClickedPackageids(String mClickedPackageids) {
            return super.extra(M_CLICKED_PACKAGEIDS_EXTRA, mClickedPackageids);
        }

        /**
         * Stored boxed, which injectExtras_ reads back through getSerializable.
         */
        public PaymentAddressActivityV2_.IntentBuilder_ mIsJP(Boolean mIsJP) {
            return super.extra(M_IS_JP_EXTRA, mIsJP);
        }

    }

}
