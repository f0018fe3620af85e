/*
 * Subclass that is instantiated in place of FragmentShipOrderDetailV2. During onCreate it copies
 * the "mOrderId" and "IsHideMenu" arguments into the inherited fields. Once the view exists it
 * binds every @ViewById field and then calls afterViews. It moves getShipOrderDetail onto
 * BackgroundExecutor and posts setInfo and showMsg through UiThreadExecutor, so the request leaves
 * the main thread and UI updates return to it. Instances come from builder(), which attaches the
 * arguments bundle.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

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

public final class FragmentShipOrderDetailV2_
        extends FragmentShipOrderDetailV2
        implements BeanHolder, HasViews, OnViewChangedListener
{

    public static final String IS_HIDE_MENU_ARG = "IsHideMenu";
    public static final String M_ORDER_ID_ARG = "mOrderId";
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is made current so that the registration in init_ attaches to
        // it, and the previous notifier is restored afterwards. init_ runs before super.onCreate,
        // so the base onCreate already sees the injected arguments.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View>T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so any view lookup outside
        // that window yields null.
        return ((contentView_ == null)?null:contentView_.findViewById(id));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View superResult = super.onCreateView(inflater, container, savedInstanceState);
        contentView_ = superResult;
        // When the base class supplies no view, the fragment layout is inflated here without
        // attaching it to the container.
        if (contentView_ == null) {
            // Inflate the layout for this fragment
            contentView_ = inflater.inflate(R.layout.fragment_ship_order_detail_v2, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears every view reference when the view is destroyed. The fields are rebound in
        // onViewChanged when a new view is created.
        contentView_ = null;
        this.llDataRoot = null;
        this.tvItemId = null;
        this.tvWarehouseName = null;
        this.tvItemShipVendor = null;
        this.tvItemShipNum = null;
        this.llServiceRoot = null;
        this.tvItemService = null;
        this.tvItemExpress = null;
        this.llStorageFee = null;
        this.tvStorageFeeTitle = null;
        this.tvStorageFeeDesc = null;
        this.tvStorageFee = null;
        this.llCBEBlock = null;
        this.tvCBEFee = null;
        this.llItemRoot = null;
        this.llItemList = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
        injectFragmentArguments_();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Fires onViewChanged on the notifier registered in init_, which binds the views and then
        // runs afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> clazz) {
        // Returns null for any class that was never stored. The cast is unchecked, so a wrong
        // pairing fails only where the result is used.
        return ((T) beans_.get(clazz));
    }

    @Override
    public <T> void putBean(Class<T> clazz, T bean) {
        beans_.put(clazz, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        llDataRoot = hasViews.internalFindViewById(R.id.llDataRoot);
        tvItemId = hasViews.internalFindViewById(R.id.tvItemId);
        tvWarehouseName = hasViews.internalFindViewById(R.id.tvWarehouseName);
        tvItemShipVendor = hasViews.internalFindViewById(R.id.tvItemShipVendor);
        tvItemShipNum = hasViews.internalFindViewById(R.id.tvItemShipNum);
        llServiceRoot = hasViews.internalFindViewById(R.id.llServiceRoot);
        tvItemService = hasViews.internalFindViewById(R.id.tvItemService);
        tvItemExpress = hasViews.internalFindViewById(R.id.tvItemExpress);
        llStorageFee = hasViews.internalFindViewById(R.id.llStorageFee);
        tvStorageFeeTitle = hasViews.internalFindViewById(R.id.tvStorageFeeTitle);
        tvStorageFeeDesc = hasViews.internalFindViewById(R.id.tvStorageFeeDesc);
        tvStorageFee = hasViews.internalFindViewById(R.id.tvStorageFee);
        llCBEBlock = hasViews.internalFindViewById(R.id.llCBEBlock);
        tvCBEFee = hasViews.internalFindViewById(R.id.tvCBEFee);
        llItemRoot = hasViews.internalFindViewById(R.id.llItemRoot);
        llItemList = hasViews.internalFindViewById(R.id.llItemList);
        // Called last so that tvItemId is already bound when afterViews formats the header.
        afterViews();
    }

    private void injectFragmentArguments_() {
        Bundle args_ = getArguments();
        if (args_!= null) {
            // Only keys that are present overwrite the fields, so missing keys keep the defaults
            // "" and false.
            if (args_.containsKey(M_ORDER_ID_ARG)) {
                mOrderId = args_.getString(M_ORDER_ID_ARG);
            }
            if (args_.containsKey(IS_HIDE_MENU_ARG)) {
                IsHideMenu = args_.getBoolean(IS_HIDE_MENU_ARG);
            }
        }
    }

    @Override
    void setInfo() {
        // Posts the base setInfo to the main thread, so the network callback may call setInfo from
        // any thread.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentShipOrderDetailV2_.super.setInfo();
            }

        }
        , 0L);
    }

    @Override
    void showMsg(final String msg) {
        // Posts the base showMsg to the main thread for the same reason. msg is final so the
        // Runnable can capture it.
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                FragmentShipOrderDetailV2_.super.showMsg(msg);
            }

        }
        , 0L);
    }

    @Override
    void getShipOrderDetail() {
        // The base request starts on a background task. Any Throwable is passed to the default
        // uncaught exception handler instead of being swallowed.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            public void execute() {
                try {
                    FragmentShipOrderDetailV2_.super.getShipOrderDetail();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentBuilder_, FragmentShipOrderDetailV2>
    {


        @Override
        public FragmentShipOrderDetailV2 build() {
            // Creates the subclass and attaches the args bundle that the setter methods below have
            // filled.
            FragmentShipOrderDetailV2_ fragment_ = new FragmentShipOrderDetailV2_();
            fragment_.setArguments(args);
            return fragment_;
        }

        public FragmentBuilder_ mOrderId(String mOrderId) {
            // These keys match the constants that injectFragmentArguments_ reads back.
            args.putString("mOrderId", mOrderId);
            return this;
        }

        public FragmentBuilder_ IsHideMenu(boolean IsHideMenu) {
            args.putBoolean("IsHideMenu", IsHideMenu);
            return this;
        }

    }

}
