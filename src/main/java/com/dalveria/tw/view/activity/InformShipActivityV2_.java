/*
 * Subclass of InformShipActivityV2 that fills in its intent extras, view fields and click
 * handlers, and sends several parent methods to the main thread or a background executor. At
 * creation it reads the mIsJP and mSelectedList extras, runs the parent onCreate, then sets the
 * layout. Setting any content view fires onViewChanged, which looks up the views, attaches
 * listeners and finally calls afterViews. Methods that show dialogs or fill lists are posted to
 * the UI thread, while the loading and submit methods run in the background. The nested
 * IntentBuilder_ builds the launching intent with the same two extra keys.
 */
package com.dalveria.tw.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity;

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

public final class InformShipActivityV2_ extends InformShipActivityV2
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * injectExtras_ and IntentBuilder_ repeat these keys as string literals rather than using the
     * constants, so renaming a key means changing every copy.
     */
    public static final String M_IS_JP_EXTRA = "mIsJP";
    public static final String M_SELECTED_LIST_EXTRA = "mSelectedList";
    /**
     * Holds the listeners registered during init_ and tells them each time a content view is set.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by class, filled only through putBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();

    public InformShipActivityV2_()
    {
    }

    public void onCreate(Bundle bundle)
    {
        // Makes this instance's notifier the current one so the register call inside init_ lands
        // on it; the previous notifier is saved and put back once super.onCreate returns.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Extras are injected before super.onCreate, so the parent's onCreate can already read
        // mIsJP and mSelectedList, but view fields are still null then because the layout is set
        // only afterwards.
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
        // Setting the layout triggers notifyViewChanged, which calls onViewChanged to bind the
        // views and run afterViews.
        setContentView(R.layout.activity_inform_ship_v2);
    }

    /**
     * Lets onViewChanged look up views through the HasViews interface; it returns null when the id
     * is not in the current layout.
     */
    public <T extends View> T internalFindViewById(int i)
    {
        return findViewById(i);
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedListener onviewchangedlistener = this;
        OnViewChangedNotifier.registerOnViewChangedListener(onviewchangedlistener);
        injectExtras_();
    }

    /**
     * Every setContentView overload notifies the listeners, so calling any of them again rebinds
     * all view fields and runs afterViews again.
     */
    public void setContentView(int i)
    {
        super.setContentView(i);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view, ViewGroup.LayoutParams layoutparams)
    {
        super.setContentView(view, layoutparams);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public void setContentView(View view)
    {
        super.setContentView(view);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static IntentBuilder_ intent(Context context)
    {
        IntentBuilder_ intentbuilder_ = new IntentBuilder_(context);
        return intentbuilder_;
    }

    public static IntentBuilder_ intent(Fragment fragment)
    {
        IntentBuilder_ intentbuilder_ = new IntentBuilder_(fragment);
        return intentbuilder_;
    }

    public static IntentBuilder_ intent(androidx.fragment.app.Fragment fragment)
    {
        IntentBuilder_ intentbuilder_ = new IntentBuilder_(fragment);
        return intentbuilder_;
    }

    /**
     * Returns null for a class that was never put.
     */
    public <T> T getBean(Class<T> class1)
    {
        return (T)beans_.get(class1);
    }

    public <T> void putBean(Class<T> class1, T t)
    {
        beans_.put(class1, t);
    }

    /**
     * Binds each view field by id, then attaches handlers; a listener is set only when its view
     * was found, so a layout lacking an id leaves that field null instead of failing.
     */
    public void onViewChanged(HasViews hasviews)
    {
        scrollView = (ScrollView)hasviews.internalFindViewById(R.id.scrollView);
        llItems = (LinearLayout)hasviews.internalFindViewById(R.id.llItems);
        tvEnhanceDesc = (TextView)hasviews.internalFindViewById(R.id.tvEnhanceDesc);
        llEnhanceBlock = (LinearLayout)hasviews.internalFindViewById(R.id.llEnhanceBlock);
        llChooseShipMethod = (LinearLayout)hasviews.internalFindViewById(R.id.llChooseShipMethod);
        llSingleExpress = (LinearLayout)hasviews.internalFindViewById(R.id.llSingleExpress);
        tvSingleExpressDesc = (TextView)hasviews.internalFindViewById(R.id.tvSingleExpressDesc);
        tvSelectCountry = (TextView)hasviews.internalFindViewById(R.id.tvSelectCountry);
        frameWebView = (FrameLayout)hasviews.internalFindViewById(R.id.frameWebView);
        webViewContent = (WebView)hasviews.internalFindViewById(R.id.webViewContent);
        edNotice = (EditText)hasviews.internalFindViewById(R.id.edNotice);
        btnEnhance = (Button)hasviews.internalFindViewById(R.id.btnEnhance);
        btnDirect = (Button)hasviews.internalFindViewById(R.id.btnDirect);
        btnIncludeTax = (Button)hasviews.internalFindViewById(R.id.btnIncludeTax);
        btnCBE = (Button)hasviews.internalFindViewById(R.id.btnCBE);
        // The inform button is kept only as a local: it gets a click handler but no field.
        View view = hasviews.internalFindViewById(R.id.btnDoInformShip);
        if (tvEnhanceDesc != null)
        {
            tvEnhanceDesc.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    tvEnhanceDesc();
                }

            });
        }
        if (tvSelectCountry != null)
        {
            tvSelectCountry.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    tvSelectCountry();
                }

            });
        }
        if (btnEnhance != null)
        {
            btnEnhance.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    btnEnhance();
                }

            });
        }
        if (btnDirect != null)
        {
            btnDirect.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    btnDirect();
                }

            });
        }
        if (btnIncludeTax != null)
        {
            btnIncludeTax.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    btnIncludeTax();
                }

            });
        }
        if (btnCBE != null)
        {
            btnCBE.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    btnCBE();
                }

            });
        }
        if (view != null)
        {
            view.setOnClickListener(new View.OnClickListener() {

                public void onClick(View view)
                {
                    btnDoInformShip();
                }

            });
        }
        // tvSelectCountry is looked up again to add a text watcher, so besides its click handler,
        // every change to its text calls tvSelectCountry(Editable) after the edit is applied.
        TextView textview = (TextView)hasviews.internalFindViewById(R.id.tvSelectCountry);
        if (textview != null)
        {
            textview.addTextChangedListener(new TextWatcher() {

                public void afterTextChanged(Editable editable)
                {
                    tvSelectCountry(editable);
                }

                public void beforeTextChanged(CharSequence charsequence, int i, int j, int k)
                {
                }

                public void onTextChanged(CharSequence charsequence, int i, int j, int k)
                {
                }

            });
        }
        // afterViews runs last, once all fields and listeners are in place.
        afterViews();
    }

    /**
     * With no extras, both fields keep their current values; a key present with a null value sets
     * its field to null. Example: an intent carrying mIsJP=true and no mSelectedList sets mIsJP
     * and leaves mSelectedList untouched.
     */
    private void injectExtras_()
    {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null)
        {
            if (bundle.containsKey("mIsJP"))
            {
                mIsJP = (Boolean)bundle.getSerializable("mIsJP");
            }
            if (bundle.containsKey("mSelectedList"))
            {
                // The cast checks only that the value is an ArrayList; its elements are not
                // checked here.
                mSelectedList = (ArrayList)bundle.getSerializable("mSelectedList");
                return;
            }
        }
    }

    /**
     * Replacing the intent re-reads the extras so the fields follow the new intent, while keys
     * absent from it leave the old values in place.
     */
    public void setIntent(Intent intent)
    {
        super.setIntent(intent);
        injectExtras_();
    }

    /**
     * The parent's implementation is handed to the UI-thread executor, so its view work runs on
     * the main thread even when called from a background task.
     */
    void setList()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                InformShipActivityV2_.super.setList();
            }

        }, 0L);
    }

    void setEventList()
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                InformShipActivityV2_.super.setEventList();
            }

        }, 0L);
    }

    /**
     * s is final so the runnable can capture it; it reaches the parent dialog method unchanged.
     */
    void showDoneDialog(final String s)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                InformShipActivityV2_.super.showDoneDialog(s);
            }

        }, 0L);
    }

    void showWarningMsgDialog(final String s)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                InformShipActivityV2_.super.showWarningMsgDialog(s);
            }

        }, 0L);
    }

    void showFailedDialog(final String s)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                InformShipActivityV2_.super.showFailedDialog(s);
            }

        }, 0L);
    }

    /**
     * The parent method runs on a background executor thread; any Throwable goes to the default
     * uncaught-exception handler instead of being lost inside the executor.
     */
    void getShipOrderDetail()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    InformShipActivityV2_.super.getShipOrderDetail();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    /**
     * Same background pattern as getShipOrderDetail, with the same error forwarding.
     */
    void getNoticeList()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    InformShipActivityV2_.super.getNoticeList();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    /**
     * The submit request runs off the main thread, so its results must reach the UI through the
     * posted dialog methods.
     */
    void doInformShip()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    InformShipActivityV2_.super.doInformShip();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    /**
     * Same background pattern, with failures forwarded to the default handler.
     */
    void getCountries()
    {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    InformShipActivityV2_.super.getCountries();
                }
                catch (Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        });
    }

    /**
     * Builds the intent that opens this activity, carrying its two extras and starting it from a
     * fragment or a context.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<IntentBuilder_>
    {

        private androidx.fragment.app.Fragment fragmentSupport_;
        private Fragment fragment_;

        /**
         * fragment.getActivity() supplies the context, and the fragment is kept so startForResult
         * can launch through it.
         */
        public IntentBuilder_(Fragment fragment)
        {
            super(fragment.getActivity(), InformShipActivityV2_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment)
        {
            super(fragment.getActivity(), InformShipActivityV2_.class);
            fragmentSupport_ = fragment;
        }

        public IntentBuilder_(Context context)
        {
            super(context, InformShipActivityV2_.class);
        }

        /**
         * Stored under the same key injectExtras_ reads back into mIsJP.
         */
        public IntentBuilder_ mIsJP(Boolean boolean1)
        {
            return super.extra("mIsJP", boolean1);
        }

        public IntentBuilder_ mSelectedList(ArrayList<MemberSiteOrderListEntity.ListItem> arraylist)
        {
            return super.extra("mSelectedList", arraylist);
        }

        /**
         * Picks the launcher in order: support fragment, platform fragment, activity context, any
         * other context. Example: a builder made from a non-Activity context reaches the last
         * branch, where startActivity is used, so the request code i is dropped and no result
         * comes back; the support-fragment branch also does not pass lastOptions.
         */
        public PostActivityStarter startForResult(int i)
        {
            if (fragmentSupport_ != null)
            {
                fragmentSupport_.startActivityForResult(intent, i);
            } else
            if (fragment_ != null)
            {
                fragment_.startActivityForResult(intent, i, lastOptions);
            } else
            if (context instanceof Activity)
            {
                ActivityCompat.startActivityForResult((Activity)context, intent, i, lastOptions);
            } else
            {
                context.startActivity(intent, lastOptions);
            }
            return new PostActivityStarter(context);
        }
    }

}
