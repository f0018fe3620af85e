/*
 * Extends the order-creation fragment so that its views, click handlers, activity results and
 * threading are wired up. During onCreate, init_ registers this object with its own
 * OnViewChangedNotifier. After onViewCreated, that notifier calls onViewChanged, which looks up
 * every view field by id, attaches click listeners to the ones present and finally calls
 * afterViews. onDestroyView drops those view references again. Some overridden methods are re-run
 * on the main thread and others on a background executor, and builder() creates instances with an
 * argument bundle.
 */
package com.dalveria.tw.view.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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

public final class FragmentCreateOrderV3_ extends FragmentCreateOrderV3 implements BeanHolder, HasViews, OnViewChangedListener {

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private View contentView_;
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The swap makes the registration in init_ land on this fragment's own notifier. Restoring
        // the previous notifier at the end stops later registrations elsewhere from reaching this
        // one, so the swap, init_ and restore must stay in this order.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Returns null before onCreateView and after onDestroyView, so lookups made then leave
        // fields null and the guarded listener wiring below is skipped.
        return (contentView_ == null) ? null : (T) contentView_.findViewById(id);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A view returned by the superclass wins; the layout is inflated only when super gives
        // null, with attachToRoot false because the fragment framework attaches the view itself.
        contentView_ = super.onCreateView(inflater, container, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.fragment_create_order_v3, container, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        // A fragment can outlive its view, so every view field is cleared to release the old
        // hierarchy; the next onViewChanged binds them again.
        super.onDestroyView();
        contentView_ = null;
        rlDataArea = null;
        btnWarehouseJapan = null;
        btnWarehouseUS = null;
        btnShippingCarrier = null;
        etItemShipNum = null;
        llServiceRoot = null;
        cbService = null;
        tvSingleExpressDesc = null;
        cbRakuten = null;
        llRakuten = null;
        llRakutenDesc = null;
        tvShowRakutenDesc = null;
        tvRakutenDesc = null;
        etRakutenNum = null;
        llItemRoot = null;
        llItemList = null;
        btnAddItem = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super.onViewCreated, so the superclass code there still sees the view fields
        // unbound; this call triggers onViewChanged through the registered listener.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    @Override
    public <T> T getBean(Class<T> key) {
        return (T) beans_.get(key);
    }

    @Override
    public <T> void putBean(Class<T> key, T value) {
        // A second put with the same key replaces the earlier bean.
        beans_.put(key, value);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the inflated layout leaves its field null, which is why each
        // listener below is attached only after a null check.
        rlDataArea = (RelativeLayout) hasViews.internalFindViewById(R.id.rlDataArea);
        btnWarehouseJapan = (Button) hasViews.internalFindViewById(R.id.btnWarehouseJapan);
        btnWarehouseUS = (Button) hasViews.internalFindViewById(R.id.btnWarehouseUS);
        btnShippingCarrier = (Button) hasViews.internalFindViewById(R.id.btnShippingCarrier);
        etItemShipNum = (EditText) hasViews.internalFindViewById(R.id.etItemShipNum);
        llServiceRoot = (LinearLayout) hasViews.internalFindViewById(R.id.llServiceRoot);
        cbService = (CheckBox) hasViews.internalFindViewById(R.id.cbService);
        tvSingleExpressDesc = (TextView) hasViews.internalFindViewById(R.id.tvSingleExpressDesc);
        cbRakuten = (CheckBox) hasViews.internalFindViewById(R.id.cbRakuten);
        llRakuten = (LinearLayout) hasViews.internalFindViewById(R.id.llRakuten);
        llRakutenDesc = (LinearLayout) hasViews.internalFindViewById(R.id.llRakutenDesc);
        tvShowRakutenDesc = (TextView) hasViews.internalFindViewById(R.id.tvShowRakutenDesc);
        tvRakutenDesc = (TextView) hasViews.internalFindViewById(R.id.tvRakutenDesc);
        etRakutenNum = (EditText) hasViews.internalFindViewById(R.id.etRakutenNum);
        llItemRoot = (LinearLayout) hasViews.internalFindViewById(R.id.llItemRoot);
        llItemList = (LinearLayout) hasViews.internalFindViewById(R.id.llItemList);
        btnAddItem = (Button) hasViews.internalFindViewById(R.id.btnAddItem);
        // Held only locally because nothing but its click handler is needed.
        View view_llSingleExpress = hasViews.internalFindViewById(R.id.llSingleExpress);
        if (null != btnWarehouseJapan) {
            btnWarehouseJapan.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Each listener forwards to the superclass method named after the view; the
                    // qualified this is needed inside the anonymous class.
                    FragmentCreateOrderV3_.this.btnWarehouseJapan();
                }
            });
        }
        if (null != btnWarehouseUS) {
            btnWarehouseUS.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentCreateOrderV3_.this.btnWarehouseUS();
                }
            });
        }
        if (null != btnShippingCarrier) {
            btnShippingCarrier.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentCreateOrderV3_.this.btnShippingCarrier();
                }
            });
        }
        if (null != btnAddItem) {
            btnAddItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentCreateOrderV3_.this.btnAddItem();
                }
            });
        }
        if (null != view_llSingleExpress) {
            view_llSingleExpress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentCreateOrderV3_.this.llSingleExpress();
                }
            });
        }
        if (null != llRakuten) {
            llRakuten.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentCreateOrderV3_.this.llRakuten();
                }
            });
        }
        if (null != tvShowRakutenDesc) {
            tvShowRakutenDesc.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FragmentCreateOrderV3_.this.tvShowRakutenDesc();
                }
            });
        }
        // Called last so it sees every bound field and attached listener.
        afterViews();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The superclass is notified first, then the request code picks the handler: for example
        // requestCode 5412 goes to onEditResult with the same resultCode and data, and codes other
        // than the two listed are ignored here.
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 5842:
                onResult(resultCode, data);
                break;
            case 5412:
                onEditResult(resultCode, data);
                break;
            default:
                break;
        }
    }

    @Override
    void setShipVendors() {
        // Posts the superclass version to the main thread with zero delay, so this call does not
        // wait for the work to finish.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentCreateOrderV3_.super.setShipVendors();
            }
        }, 0);
    }

    @Override
    void showDoneDialog() {
        // Same main-thread posting as setShipVendors.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentCreateOrderV3_.super.showDoneDialog();
            }
        }, 0);
    }

    @Override
    void showMsg(final String msg) {
        // msg is final so the Runnable can capture it for the later main-thread call.
        UiThreadExecutor.runTask("", new Runnable() {
            @Override
            public void run() {
                FragmentCreateOrderV3_.super.showMsg(msg);
            }
        }, 0);
    }

    @Override
    void doGetShipVendor() {
        // Runs the superclass version on a background thread and returns at once; any Throwable is
        // passed to the default uncaught-exception handler instead of being lost inside the
        // executor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    FragmentCreateOrderV3_.super.doGetShipVendor();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    @Override
    void CreateShipOrderV4() {
        // Same background execution and Throwable handling as doGetShipVendor.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0, "") {
            public void execute() {
                try {
                    FragmentCreateOrderV3_.super.CreateShipOrderV4();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        });
    }

    /**
     * The builder collects arguments in the inherited args bundle, and build() hands them to a new
     * fragment.
     */
    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, FragmentCreateOrderV3> {

        @Override
        public FragmentCreateOrderV3 build() {
            // The subclass is created here even though the declared return type is the base
            // fragment, so the wiring above takes effect.
            FragmentCreateOrderV3_ fragment_ = new FragmentCreateOrderV3_();
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
