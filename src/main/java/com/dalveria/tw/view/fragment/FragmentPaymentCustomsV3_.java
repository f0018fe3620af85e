/*
 * Subclass that fills in the fragment's annotated members. It reads the arguments into the fields
 * and looks up llItems once the view exists, then calls afterViews. It also moves the background
 * method and the UI-thread methods onto their executors. The nested builder packs the three
 * arguments into a Bundle and creates this subclass, which is how the base fields get their
 * values.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

public final class FragmentPaymentCustomsV3_ extends FragmentPaymentCustomsV3
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Bundle keys, named after the fields; the builder and injectFragmentArguments_ use the same
     * ones.
     */
    public final static String M_PACKAGE_ARG = "mPackage";
    public final static String M_CAN_EDIT_ARG = "mCanEdit";
    public final static String M_IS_JP_ARG = "mIsJP";
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps in this fragment's notifier while init_ registers the listener, then restores the
        // notifier that was active before.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Arguments are injected before super.onCreate, so mPackage and the flags are already set
        // when the base method runs.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T extends View > T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView.
        return ((T) contentView_ == null?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the base class's view if it returns one; otherwise inflates the layout named on the
        // class.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_payment_customs_v3, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears the view references so the destroyed view is not held.
        contentView_ = null;
        llItems = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Triggers onViewChanged, which binds llItems and then runs afterViews, so the rows are
        // rebuilt each time a view is created.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    @Override
    public <T >T getBean(Class<T> beanClass) {
        return ((T)beans_.get(beanClass));
    }

    @Override
    public <T >void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        llItems = ((LinearLayout) hasViews.internalFindViewById(R.id.llItems));
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        // A missing key leaves its field at the default: false for the flags, null for mPackage.
        if (args_!= null) {
            if (args_.containsKey(M_PACKAGE_ARG)) {
                mPackage = ((PriceOrderDetailEntity.PackageInfo) args_.getSerializable(M_PACKAGE_ARG));
            }
            if (args_.containsKey(M_CAN_EDIT_ARG)) {
                mCanEdit = args_.getBoolean(M_CAN_EDIT_ARG);
            }
            if (args_.containsKey(M_IS_JP_ARG)) {
                mIsJP = args_.getBoolean(M_IS_JP_ARG);
            }
        }
    }

    @Override
    void showServerMsg(final String message) {
        // Posts the base method to the main thread with no delay.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentPaymentCustomsV3_.super.showServerMsg(message);
            }
        }
        , 0);
    }

    @Override
    void updateDone() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentPaymentCustomsV3_.super.updateDone();
            }
        }
        , 0);
    }

    @Override
    void doUpdatePackageShipInfo() {
        // Runs the base request on a background thread; any throwable goes to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {


            @Override
            public void execute() {
                try {
                    FragmentPaymentCustomsV3_.super.doUpdatePackageShipInfo();
                } catch (Throwable e) {
                    Thread .getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        }
        );
    }

    /**
     * Set arguments with the chained setters, then build() attaches them to a new instance of the
     * subclass.
     */
    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentPaymentCustomsV3 >
    {


        @Override
        public FragmentPaymentCustomsV3 build() {
            FragmentPaymentCustomsV3_ fragment_ = new FragmentPaymentCustomsV3_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mPackage(PriceOrderDetailEntity.PackageInfo mPackage) {
            args.putSerializable(M_PACKAGE_ARG, mPackage);
            return this;
        }

        public FragmentBuilder_ mCanEdit(boolean mCanEdit) {
            args.putBoolean(M_CAN_EDIT_ARG, mCanEdit);
            return this;
        }

        public FragmentBuilder_ mIsJP(boolean mIsJP) {
            args.putBoolean(M_IS_JP_ARG, mIsJP);
            return this;
        }
    }

}
