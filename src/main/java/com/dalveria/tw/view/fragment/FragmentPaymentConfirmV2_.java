/*
 * Adds view binding, click wiring, argument injection and thread switching on top of
 * FragmentPaymentConfirmV2. During onCreate it copies mInformId and mIsJP from the arguments
 * bundle and registers itself with its own notifier. When onViewCreated fires, onViewChanged looks
 * up each view by id, attaches click handlers and then calls afterViews. Overridden display
 * methods repost the superclass body to the main thread. Overridden loading, checking and update
 * methods run the superclass body on BackgroundExecutor. FragmentBuilder_ fills the arguments
 * bundle and creates instances.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

/**
 * Implements BeanHolder with a class-keyed map, and HasViews with lookups against the root view
 * kept from onCreateView.
 */
public final class FragmentPaymentConfirmV2_ extends FragmentPaymentConfirmV2
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * These keys must stay equal to the literal keys in FragmentBuilder_.mInformId and mIsJP, or
     * injectFragmentArguments_ will not find the values.
     */
    public final static String M_INFORM_ID_ARG = "mInformId";
    public final static String M_IS_JP_ARG = "mIsJP";
    /**
     * Root view, set only between onCreateView and onDestroyView; internalFindViewById returns
     * null outside that window.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance; init_ registers this fragment with it, and onViewCreated
     * fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * A later putBean for the same class replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object> ();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before the view exists or after it is destroyed, so every field bound in
        // onViewChanged would then be null.
        if (contentView_ == null) {
            return null;
        }
        return ((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The superclass may build its own view; the fragment_payment_confirm_v2 layout is
        // inflated only when it returns null. Passing attachToRoot false leaves attaching to the
        // fragment framework.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_payment_confirm_v2, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root and every bound view releases the destroyed hierarchy while the
        // fragment instance lives on. These fields stay null until the next onViewChanged.
        contentView_ = null;
        scrollView = null;
        llItemId = null;
        llItems = null;
        tvInformId = null;
        tvTotalWeight = null;
        llUsedDiscount = null;
        tvUseDiscount = null;
        tvPrice = null;
        tvPayPrice = null;
        llCoupon = null;
        tvSelectCoupon = null;
        tvRakutenCouponWarning = null;
        tvSelectPayment = null;
        btnDoPayment = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated and triggers onViewChanged, which binds the fields and
        // ends with afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    /**
     * For example, builder().mInformId("A1").mIsJP(true).build() returns an instance whose bundle
     * holds both keys; onCreate later copies them into the fields.
     */
    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for any class that was never stored with putBean.
        return ((T) beans_.get(beanClass));
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // A lookup returns null when the id is missing from the current view. A cast throws
        // ClassCastException if the id belongs to a view of another type.
        scrollView = ((ScrollView) hasViews.internalFindViewById(R.id.scrollView));
        llItemId = ((RelativeLayout) hasViews.internalFindViewById(R.id.llItemId));
        llItems = ((LinearLayout) hasViews.internalFindViewById(R.id.llItems));
        tvInformId = ((TextView) hasViews.internalFindViewById(R.id.tvInformId));
        tvTotalWeight = ((TextView) hasViews.internalFindViewById(R.id.tvTotalWeight));
        llUsedDiscount = ((LinearLayout) hasViews.internalFindViewById(R.id.llUsedDiscount));
        tvUseDiscount = ((TextView) hasViews.internalFindViewById(R.id.tvUseDiscount));
        tvPrice = ((TextView) hasViews.internalFindViewById(R.id.tvPrice));
        tvPayPrice = ((TextView) hasViews.internalFindViewById(R.id.tvPayPrice));
        llCoupon = ((LinearLayout) hasViews.internalFindViewById(R.id.llCoupon));
        tvSelectCoupon = ((TextView) hasViews.internalFindViewById(R.id.tvSelectCoupon));
        tvRakutenCouponWarning = ((TextView) hasViews.internalFindViewById(R.id.tvRakutenCouponWarning));
        tvSelectPayment = ((TextView) hasViews.internalFindViewById(R.id.tvSelectPayment));
        btnDoPayment = ((Button) hasViews.internalFindViewById(R.id.btnDoPayment));
        // Kept only as a local because it serves solely as a click target.
        View view_llCheckDetail = hasViews.internalFindViewById(R.id.llCheckDetail);
        // Each listener is attached only if its view was found. Clicks call the same-named method
        // on this fragment.
        if (tvSelectCoupon!= null) {
            tvSelectCoupon.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentPaymentConfirmV2_.this.tvSelectCoupon();
                }

            }
            );
        }
        if (tvSelectPayment!= null) {
            tvSelectPayment.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentPaymentConfirmV2_.this.tvSelectPayment();
                }

            }
            );
        }
        if (view_llCheckDetail!= null) {
            view_llCheckDetail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentPaymentConfirmV2_.this.llCheckDetail();
                }

            }
            );
        }
        if (btnDoPayment!= null) {
            btnDoPayment.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    FragmentPaymentConfirmV2_.this.btnDoPayment();
                }

            }
            );
        }
        // Called last, so afterViews sees every view field and listener already in place.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // Only keys present in the bundle overwrite fields. A bundle holding only mInformId leaves
        // mIsJP at its prior value, and no arguments at all leaves both untouched.
        if (args_ != null) {
            if (args_.containsKey(M_INFORM_ID_ARG)) {
                mInformId = args_.getString(M_INFORM_ID_ARG);
            }
            if (args_.containsKey(M_IS_JP_ARG)) {
                mIsJP = args_.getBoolean(M_IS_JP_ARG);
            }
        }
    }

    @Override
    void setView2() {
        // Returns at once; the superclass body runs later on the main thread with zero delay.
        // Callers cannot assume the view has been updated when this returns.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentPaymentConfirmV2_.super.setView2();
            }

        }
        , 0);
    }

    @Override
    void showMsg(final String msg) {
        // msg is final so the runnable can capture it; super.showMsg runs on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentPaymentConfirmV2_.super.showMsg(msg);
            }

        }
        , 0);
    }

    @Override
    void setReward() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentPaymentConfirmV2_.super.setReward();
            }

        }
        , 0);
    }

    @Override
    void afterCheckPayment(final boolean checkSuccess, final String[] payResultArray) {
        // Both arguments are captured as-is; the array is the same reference the caller passed.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentPaymentConfirmV2_.super.afterCheckPayment(checkSuccess, payResultArray);
            }

        }
        , 0);
    }

    @Override
    void showFailMsg(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentPaymentConfirmV2_.super.showFailMsg(msg);
            }

        }
        , 0);
    }

    @Override
    void reloadData() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentPaymentConfirmV2_.super.reloadData();
            }

        }
        , 0);
    }

    @Override
    void getPriceOrderDetail() {
        // Runs super.getPriceOrderDetail on a BackgroundExecutor thread and returns before it
        // finishes. Any Throwable is handed to the default uncaught-exception handler rather than
        // dropped inside the pool.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentPaymentConfirmV2_.super.getPriceOrderDetail();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getReward() {
        // Same background pattern as getPriceOrderDetail; getReward and getReward_ each dispatch
        // only their own superclass body.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentPaymentConfirmV2_.super.getReward();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void getReward_() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentPaymentConfirmV2_.super.getReward_();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void checkPayment() {
        // The check runs off the main thread. afterCheckPayment, which the superclass may call
        // with the result, is itself reposted to the main thread by its override above.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentPaymentConfirmV2_.super.checkPayment();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    @Override
    void updateSinglePackageShipInfo(final String shipType, final String packageId, final boolean hasInsurance, final String deliverDate, final PriceOrderDetailEntity.Received received) {
        // All five parameters are final so the anonymous task can capture them for the background
        // call.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentPaymentConfirmV2_.super.updateSinglePackageShipInfo(shipType, packageId, hasInsurance, deliverDate, received);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        });
    }

    /**
     * Collects arguments in the inherited args bundle. Each setter returns this for chaining.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentPaymentConfirmV2>
    {


        @Override
        public FragmentPaymentConfirmV2 build() {
            // Always creates this subclass, so the onCreate injection runs, even though the return
            // type is the base fragment.
            FragmentPaymentConfirmV2_ fragment_ = new FragmentPaymentConfirmV2_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mInformId(String mInformId) {
            // The key string must match M_INFORM_ID_ARG, and the one in mIsJP must match
            // M_IS_JP_ARG.
            args.putString("mInformId", mInformId);
            return this;
        }

        public FragmentBuilder_ mIsJP(boolean mIsJP) {
            args.putBoolean("mIsJP", mIsJP);
            return this;
        }

    }

}
