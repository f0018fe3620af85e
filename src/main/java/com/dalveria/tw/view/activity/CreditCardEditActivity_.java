/*
 * Adds view binding, click wiring, thread switching and a typed launcher to the credit card edit
 * screen. onCreate briefly installs a private notifier so that this activity registers as its
 * listener. The later setContentView fires that notifier, so onViewChanged looks up the widgets,
 * attaches click handlers and finally calls afterViews. The dialog, spinner and callback overrides
 * post the parent method to the main thread, while the two api_ overrides run the parent method on
 * a background executor. IntentBuilder_ builds an Intent aimed at this subclass and chooses how to
 * start it.
 */
package com.dalveria.tw.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.Button;
import com.dalveria.tw.R;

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

public final class CreditCardEditActivity_
        extends CreditCardEditActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Belongs to this instance. Only listeners registered while it is the installed static
     * notifier, which is during onCreate, receive notifyViewChanged from the setContentView
     * overloads.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by class, with one entry per class; a second putBean for the same class
     * replaces the first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is installed before init_ so that registerOnViewChangedListener attaches
        // this activity to it. The previous notifier is restored right after super.onCreate, so
        // later registrations go elsewhere.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // This runs after the notifier swap is undone, yet still reaches onViewChanged because the
        // listener was already registered on onViewChangedNotifier_. Every widget field stays null
        // until this line.
        setContentView(R.layout.activity_creditcard_edit);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's target type decides T, so a wrong view type fails with a
        // ClassCastException at the caller's assignment, not here.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Each overload notifies after the parent has set the content, so calling setContentView again
     * rebinds every field and runs afterViews again.
     */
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

    public static CreditCardEditActivity_.IntentBuilder_ intent(Context context) {
        return new CreditCardEditActivity_.IntentBuilder_(context);
    }

    public static CreditCardEditActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new CreditCardEditActivity_.IntentBuilder_(fragment);
    }

    public static CreditCardEditActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new CreditCardEditActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when no bean was stored under that exact class; subclasses and interfaces
        // are not matched.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Any id missing from the inflated layout yields null. The fields are assigned anyway, and
        // only the three clickable views are null-checked before wiring.
        snackbar_layout = hasViews.internalFindViewById(R.id.snackbar_layout);
        etCreditCardType = hasViews.internalFindViewById(R.id.etCreditCardType);
        tilCreditCardNumber = hasViews.internalFindViewById(R.id.tilCreditCardNumber);
        etCreditCardNumber = hasViews.internalFindViewById(R.id.etCreditCardNumber);
        tilCreditCardName = hasViews.internalFindViewById(R.id.tilCreditCardName);
        etCreditCardName = hasViews.internalFindViewById(R.id.etCreditCardName);
        btnCreditCardDate = hasViews.internalFindViewById(R.id.btnCreditCardDate);
        spCreditCardDate_Year = hasViews.internalFindViewById(R.id.spCreditCardDate_Year);
        spCreditCardDate_Month = hasViews.internalFindViewById(R.id.spCreditCardDate_Month);
        btnDelete = hasViews.internalFindViewById(R.id.btnDelete);
        // The save button is kept only as a local, since it is needed here only to attach its
        // listener.
        View view_btnSave = hasViews.internalFindViewById(R.id.btnSave);

        if (btnDelete != null) {
            btnDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CreditCardEditActivity_.this.clickDelete();
                }
            });
        }
        if (etCreditCardType != null) {
            etCreditCardType.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CreditCardEditActivity_.this.clickCreditCardType();
                }
            });
        }
        if (view_btnSave != null) {
            view_btnSave.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    CreditCardEditActivity_.this.clickSave();
                }
            });
        }
        // Called last, so the parent's afterViews sees every field above bound and every listener
        // attached.
        afterViews();
    }

    @Override
    void dismissProgressDialog() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CreditCardEditActivity_.super.dismissProgressDialog();
            }
        };
        // The empty id and zero delay queue the parent's dismissal on the main thread with no
        // cancel group, so worker threads can call this method.
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void callback_CardsInfoDelete(final String result) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CreditCardEditActivity_.super.callback_CardsInfoDelete(result);
            }
        };
        // A result produced on a worker thread reaches the parent on the main thread, where it can
        // touch views.
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void showDateDialog(final Button textView) {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CreditCardEditActivity_.super.showDateDialog(textView);
            }
        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void setYearSpinner() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CreditCardEditActivity_.super.setYearSpinner();
            }
        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void setMonthSpinner() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CreditCardEditActivity_.super.setMonthSpinner();
            }
        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void showDeleteDialog() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CreditCardEditActivity_.super.showDeleteDialog();
            }
        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void showSuccessfulDialog() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                CreditCardEditActivity_.super.showSuccessfulDialog();
            }
        };
        UiThreadExecutor.runTask("", runnable, 0L);
    }

    @Override
    void api_CardsInfo(final String payinfo_id, final String credit_cardsid, final String pay_number, final String pay_name, final String pay_year, final String pay_month) {
        // The empty id and zero delay start the parent's request on the background executor as
        // soon as it is submitted, off the calling thread.
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    CreditCardEditActivity_.super.api_CardsInfo(payinfo_id, credit_cardsid, pay_number, pay_name, pay_year, pay_month);
                } catch (Throwable e) {
                    // Any failure, including a RuntimeException from the request, goes to the
                    // default uncaught-exception handler instead of ending silently inside the
                    // executor.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    @Override
    void api_CardsInfoDelete(final String payinfoid) {
        BackgroundExecutor.Task task = new BackgroundExecutor.Task("", 0L, "") {
            @Override
            public void execute() {
                try {
                    // Same background handling as api_CardsInfo; the parent call and its failures
                    // leave the calling thread.
                    CreditCardEditActivity_.super.api_CardsInfoDelete(payinfoid);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }
        };
        BackgroundExecutor.execute(task);
    }

    public static class IntentBuilder_ extends ActivityIntentBuilder<CreditCardEditActivity_.IntentBuilder_> {
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, CreditCardEditActivity_.class);
        }

        /**
         * The fragment's activity becomes the launch context, and the fragment is kept so that
         * startForResult can route the result back to it.
         */
        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), CreditCardEditActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), CreditCardEditActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // This call passes no options, so any lastOptions set on the builder are not used
                // on this path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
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

    }

}
