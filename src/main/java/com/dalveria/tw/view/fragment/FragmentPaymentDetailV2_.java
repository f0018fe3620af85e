/*
 * Concrete fragment created by FragmentBuilder_. It reads mInformId and mIsJP from the arguments
 * before the base onCreate and inflates the layout when the base supplies no view. onViewChanged
 * then binds every view field and the llCheckDetail click before calling afterViews. Three methods
 * are overridden to pick threads: getPriceOrderDetail runs on BackgroundExecutor, while setView2
 * and showMsg are posted to the UI thread through UiThreadExecutor. View fields are cleared again
 * in onDestroyView.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dalveria.tw.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentPaymentDetailV2_
        extends FragmentPaymentDetailV2
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Argument keys shared by the builder, which writes them, and injectFragmentArguments_, which
     * reads them.
     */
    public static final String M_INFORM_ID_ARG = "mInformId";

    public static final String M_IS_JP_ARG = "mIsJP";

    /**
     * Per-instance notifier through which onViewCreated triggers onViewChanged.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();

    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?>, Object>();

    private View contentView_;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current while init_ registers the listener, then the
        // previous notifier is restored so other components keep theirs.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return (contentView_ == null)?null:((T) contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        // The base class supplies no view, so the fragment_payment_detail_v2 layout is inflated
        // here without attaching it to the container.
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_payment_detail_v2, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Drops view references once the view is gone, so any later use of these fields must
        // expect null.
        contentView_ = null;
        scrollView = null;
        llItemId = null;
        llItems = null;
        tvInformId = null;
        tvTotalWeight = null;
        tvPrice = null;
        tvSelectCoupon = null;
        tvSelectedPayment = null;
        llCouponArea = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        // Runs before super.onCreate, so mInformId and mIsJP are set by the time the base class
        // and afterViews read them.
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null for a class that was never stored.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        scrollView = (ScrollView) hasViews.internalFindViewById(R.id.scrollView);
        llItemId = (RelativeLayout) hasViews.internalFindViewById(R.id.llItemId);
        llItems = (LinearLayout) hasViews.internalFindViewById(R.id.llItems);
        tvInformId = (TextView) hasViews.internalFindViewById(R.id.tvInformId);
        tvTotalWeight = (TextView) hasViews.internalFindViewById(R.id.tvTotalWeight);
        tvPrice = (TextView) hasViews.internalFindViewById(R.id.tvPrice);
        tvSelectCoupon = (TextView) hasViews.internalFindViewById(R.id.tvSelectCoupon);
        tvSelectedPayment = (TextView) hasViews.internalFindViewById(R.id.tvSelectedPayment);
        llCouponArea = (LinearLayout) hasViews.internalFindViewById(R.id.llCouponArea);
        View view_llCheckDetail = hasViews.internalFindViewById(R.id.llCheckDetail);

        // Click binding is skipped when the layout has no llCheckDetail view.
        if (view_llCheckDetail != null) {
            view_llCheckDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    llCheckDetail();
                }
            });
        }

        // Called only after every field above is assigned, because afterViews writes to them.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_ != null) {
            // A missing key leaves its field at the default: null for the id and false for the
            // flag.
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
        // Posted with no delay, so the base rendering runs on the UI thread whichever thread the
        // response callback uses.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentPaymentDetailV2_.super.setView2();
            }
        }, 0L);
    }

    @Override
    void showMsg(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentPaymentDetailV2_.super.showMsg(msg);
            }
        }, 0L);
    }

    @Override
    void getPriceOrderDetail() {
        // The request call itself runs off the UI thread.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentPaymentDetailV2_.super.getPriceOrderDetail();
                } catch (Throwable e) {
                    // Throwables are passed to the default uncaught handler rather than being lost
                    // on the executor thread.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragmentPaymentDetailV2> {

        @Override
        public FragmentPaymentDetailV2 build() {
            // Builds the subclass, so the argument injection and view binding above apply to the
            // fragment it returns.
            FragmentPaymentDetailV2_ fragment_ = new FragmentPaymentDetailV2_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mInformId(String mInformId) {
            args.putString(M_INFORM_ID_ARG, mInformId);
            return this;
        }

        public FragmentBuilder_ mIsJP(boolean mIsJP) {
            args.putBoolean(M_IS_JP_ARG, mIsJP);
            return this;
        }
    }

}
