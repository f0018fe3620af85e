/*
 * Subclass of FragmentOrderListShipmentInform that is meant to be built through builder(); it
 * binds the views, wires the clicks, and routes activity results. onCreate registers this instance
 * on its own notifier, onCreateView inflates the layout, and onViewCreated fires that notifier,
 * which calls onViewChanged. onViewChanged looks up each field, attaches click listeners and
 * finally calls afterViews. The network call is moved to a background thread, setList and showMsg
 * are posted back to the UI thread, and onDestroyView nulls all view fields.
 */
package com.dalveria.tw.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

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

public final class FragmentOrderListShipmentInform_
        extends FragmentOrderListShipmentInform
        implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This instance's notifier is swapped in so that the registration in init_ lands on
        // onViewChangedNotifier_; the previous notifier is then restored for other components.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, which leaves any field looked
        // up then as null.
        return (contentView_ == null) ? null : contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view supplied by the parent class is used first; otherwise the fragment's layout is
        // inflated.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_order_list_shipment_inform, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // Clears the view references so that no destroyed views are held while the fragment lives
        // on without a view.
        super.onDestroyView();
        contentView_ = null;
        pbLoading = null;
        scrollView = null;
        swipe = null;
        llWarehouse = null;
        rvList = null;
        layoutNoData = null;
        tvShowJP = null;
        tvShowUS = null;
        tvSelectedItemCount = null;
        tvSelectedWeightCount = null;
        llSelectedInfo = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This is the only path to onViewChanged and so to afterViews.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentOrderListShipmentInform_.FragmentBuilder_ builder() {
        return new FragmentOrderListShipmentInform_.FragmentBuilder_();
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> key) {
        // The cast is unchecked; a key that was never stored returns null.
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Each field is found by id in contentView_; an id missing from the layout leaves that
        // field null.
        pbLoading = ((ProgressBar) hasViews.internalFindViewById(R.id.pbLoading));
        scrollView = ((NestedScrollView) hasViews.internalFindViewById(R.id.scrollView));
        swipe = ((SwipeRefreshLayout) hasViews.internalFindViewById(R.id.swipe));
        llWarehouse = ((LinearLayout) hasViews.internalFindViewById(R.id.llWarehouse));
        rvList = ((RecyclerView) hasViews.internalFindViewById(R.id.rvList));
        layoutNoData = ((View) hasViews.internalFindViewById(R.id.layoutNoData));
        tvShowJP = ((TextView) hasViews.internalFindViewById(R.id.tvShowJP));
        tvShowUS = ((TextView) hasViews.internalFindViewById(R.id.tvShowUS));
        tvSelectedItemCount = ((TextView) hasViews.internalFindViewById(R.id.tvSelectedItemCount));
        tvSelectedWeightCount = ((TextView) hasViews.internalFindViewById(R.id.tvSelectedWeightCount));
        llSelectedInfo = ((LinearLayout) hasViews.internalFindViewById(R.id.llSelectedInfo));
        View view_btnDoInformShip = hasViews.internalFindViewById(R.id.btnDoInformShip);
        // A listener is attached only when its view was found.
        if (tvShowJP!= null) {
            tvShowJP.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentOrderListShipmentInform_.this.tvShowJP();
                }
            });
        }
        if (tvShowUS!= null) {
            tvShowUS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentOrderListShipmentInform_.this.tvShowUS();
                }
            });
        }
        if (view_btnDoInformShip!= null) {
            view_btnDoInformShip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentOrderListShipmentInform_.this.btnDoInformShip();
                }
            });
        }
        // Called last, so every field is already bound when afterViews runs.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 6521 (INT_TO_INFORM_DETAIL) goes to onCancelShipResult and 3654 (INT_TO_INFORM_SHIP)
        // goes to onInformShipResult; other codes are ignored.
        switch (requestCode) {
            case 6521:
                this.onCancelShipResult(resultCode);
                break;
            case 3654:
                this.onInformShipResult(resultCode);
                break;
            default:
                break;
        }
    }

    @Override
    void setList() {
        // Posts the parent setList to the UI thread with no delay, so a callback on a background
        // thread can update the views.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentOrderListShipmentInform_.super.setList();
            }
        }, 0L);
    }

    @Override
    void showMsg(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentOrderListShipmentInform_.super.showMsg(msg);
            }
        }, 0L);
    }

    @Override
    void getMSiteOrderList() {
        // Runs the parent request on the background executor; anything thrown is passed to the
        // default uncaught-exception handler.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    FragmentOrderListShipmentInform_.super.getMSiteOrderList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    public static class FragmentBuilder_
            extends FragmentBuilder<FragmentOrderListShipmentInform_.FragmentBuilder_, FragmentOrderListShipmentInform>
    {

        @Override
        public FragmentOrderListShipmentInform build() {
            // Creates the subclass instance and gives it the builder's arguments.
            FragmentOrderListShipmentInform_ fragment_ = new FragmentOrderListShipmentInform_();
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
