/*
 * Extends MemberContactActivity to bind the activity_member_contact layout, attach click handlers
 * for area, province, mail and phone actions, and move selected superclass methods onto the right
 * thread. As in onCreate, the instance's notifier is swapped in while the superclass is created,
 * and then the layout is set, which triggers onViewChanged and then afterViews. setAccountInfo,
 * callback_VerifySMSCheck and showPhoneVerify run their superclass bodies on the UI thread. The
 * member-info, email and SMS verification, country list and area-tree calls run theirs on
 * BackgroundExecutor and report any Throwable to the default uncaught handler. IntentBuilder_
 * launches the screen from a Context or a Fragment.
 */
package com.dalveria.tw.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.core.app.ActivityCompat;

import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.Button;
import com.dalveria.tw.R;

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

public final class MemberContactActivity_
    extends MemberContactActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Receives the view-change listeners registered during onCreate and is fired by every
     * setContentView overload.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Class-keyed bean store; a missing key yields null and a repeated key overwrites.
     */
    private final Map<Class<?> , Object> beans = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Swaps this notifier into the shared slot so that init_ and the superclass creation
        // register with this instance.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Called after the previous notifier is restored; it fires onViewChanged, which binds the
        // fields and ends in afterViews.
        setContentView(R.layout.activity_member_contact);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        return findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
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

    public static MemberContactActivity_.IntentBuilder_ intent(Context context) {
        return new MemberContactActivity_.IntentBuilder_(context);
    }

    public static MemberContactActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MemberContactActivity_.IntentBuilder_(fragment);
    }

    public static MemberContactActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new MemberContactActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        snackbar_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.snackbar_layout));
        tilAcc = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilAcc));
        etAcc = ((EditText) hasViews.internalFindViewById(R.id.etAcc));
        btnSendMail = ((Button) hasViews.internalFindViewById(R.id.btnSendMail));
        btnArea = ((Button) hasViews.internalFindViewById(R.id.btnArea));
        llProvinceLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.llProvinceLayout));
        btnProvince = ((Button) hasViews.internalFindViewById(R.id.btnProvince));
        tilPhone = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilPhone));
        etPhone = ((EditText) hasViews.internalFindViewById(R.id.etPhone));
        btnSendPhone = ((Button) hasViews.internalFindViewById(R.id.btnSendPhone));
        // Only buttons that were found get a listener; etAcc, etPhone and the TextInputLayouts are
        // bound but given no handler here.
        if (btnArea!= null) {
            btnArea.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberContactActivity_.this.clickArea();
                }

            }
            );
        }
        if (btnProvince!= null) {
            btnProvince.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberContactActivity_.this.clickProvince();
                }

            }
            );
        }
        if (btnSendMail!= null) {
            btnSendMail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberContactActivity_.this.clickSendMail();
                }

            }
            );
        }
        if (btnSendPhone!= null) {
            btnSendPhone.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberContactActivity_.this.clickSendPhone();
                }

            }
            );
        }
        // Called once every field and listener is in place, so afterViews can rely on them.
        afterViews();
    }

    @SuppressWarnings("unchecked")
    public<T >T getBean(Class<T> beanClass) {
        return ((T) beans.get(beanClass));
    }

    public<T > void putBean(Class<T> beanClass, T bean) {
        beans.put(beanClass, bean);
    }

    @Override
    void setAccountInfo() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MemberContactActivity_.super.setAccountInfo();
            }

        }
        , 0);
    }

    @Override
    void callback_VerifySMSCheck(final String response) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MemberContactActivity_.super.callback_VerifySMSCheck(response);
            }

        }
        , 0);
    }

    @Override
    void showPhoneVerify() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MemberContactActivity_.super.showPhoneVerify();
            }

        }
        , 0);
    }

    @Override
    void doGetMemInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MemberContactActivity_.super.doGetMemInfo();
                } catch (Throwable e) {
                    // Any Throwable from the background body goes to the default uncaught handler
                    // rather than being lost in the task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void api_VerifyEmailLog(final String email) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MemberContactActivity_.super.api_VerifyEmailLog(email);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void api_VerifyEmailCheck(final String email) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MemberContactActivity_.super.api_VerifyEmailCheck(email);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void api_VerifySMSLog(final String mobile, final String mobile_code, final String country_id, final String province_id) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MemberContactActivity_.super.api_VerifySMSLog(mobile, mobile_code, country_id, province_id);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void api_VerifySMSCheck(final String mobile, final String auth_code) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MemberContactActivity_.super.api_VerifySMSCheck(mobile, auth_code);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void api_getCountryList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MemberContactActivity_.super.api_getCountryList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void api_getCountryAreaTreeByCode(final ArrayList<String> country_ids) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MemberContactActivity_.super.api_getCountryAreaTreeByCode(country_ids);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder for the intent that opens this activity, constructed from a Context, a platform
     * Fragment or a support Fragment.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<MemberContactActivity_.IntentBuilder_> {

        private Fragment fragment_;
        /**
         * Only the support Fragment constructor sets this; the platform Fragment constructor sets
         * fragment_ instead.
         */
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MemberContactActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            super(fragment.getActivity(), MemberContactActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            // Uses the fragment's activity as the context, so the fragment must be attached.
            super(fragment.getActivity(), MemberContactActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                fragmentSupport_.startActivityForResult(intent, requestCode, lastOptions);
            } else {
                if (fragment_!= null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        Activity activity = ((Activity) context);
                        ActivityCompat.startActivityForResult(activity, intent, requestCode, lastOptions);
                    } else {
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            // Wraps the same context for follow-up calls after the start request.
            return new PostActivityStarter(context);
        }

    }

}
