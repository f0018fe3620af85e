/*
 * Extends MemberAuthActivity to bind the activity_member_auth layout, attach click handlers and
 * move selected superclass methods onto the right thread. onCreate swaps in this instance's
 * OnViewChangedNotifier while the superclass is created, then sets the layout, which fires
 * onViewChanged to fill the view fields, attach listeners and call afterViews. The overrides of
 * setMemInfo and the three dialog methods run the superclass body on the UI thread through
 * UiThreadExecutor. The country, career, submit, member-info and area-tree calls run the
 * superclass body on BackgroundExecutor and pass any Throwable to the default uncaught handler.
 * IntentBuilder_ starts the screen from a Context or from either kind of Fragment.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.textfield.TextInputLayout;
import com.rey.material.widget.Button;
import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.MemberInfoEntity;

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

public final class MemberAuthActivity_
    extends MemberAuthActivity
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Collects the listeners registered while onCreate has this notifier swapped in; every
     * setContentView override fires it after the content changes.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class. getBean returns null for a class that was never put, and putBean with
     * an existing key replaces the earlier bean.
     */
    private final Map<Class<?> , Object> beans = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // replaceNotifier installs this instance's notifier in the shared slot and returns the one
        // it replaced, so registrations made during init_ and super.onCreate go to
        // onViewChangedNotifier_.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate so this activity is already registered as a view listener
        // when any content is set.
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        // Puts the earlier notifier back, so the shared slot is left as it was found and later
        // registrations elsewhere do not land on this activity.
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Setting the layout fires onViewChanged, so unless the superclass sets content itself,
        // the view fields are null and afterViews has not run until this line.
        setContentView(R.layout.activity_member_auth);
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

    public static MemberAuthActivity_.IntentBuilder_ intent(Context context) {
        return new MemberAuthActivity_.IntentBuilder_(context);
    }

    public static MemberAuthActivity_.IntentBuilder_ intent(android.app.Fragment fragment) {
        return new MemberAuthActivity_.IntentBuilder_(fragment);
    }

    public static MemberAuthActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment fragment) {
        return new MemberAuthActivity_.IntentBuilder_(fragment);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        snackbar_layout = ((RelativeLayout) hasViews.internalFindViewById(R.id.snackbar_layout));
        tvStatus = ((TextView) hasViews.internalFindViewById(R.id.tvStatus));
        tilUsername = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilUsername));
        etUsername = ((EditText) hasViews.internalFindViewById(R.id.etUsername));
        tilUsername_en = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilUsername_en));
        etUsername_en = ((EditText) hasViews.internalFindViewById(R.id.etUsername_en));
        tvMale = ((TextView) hasViews.internalFindViewById(R.id.tvMale));
        tvFemale = ((TextView) hasViews.internalFindViewById(R.id.tvFemale));
        btnBirthday = ((Button) hasViews.internalFindViewById(R.id.btnBirthday));
        btnJob = ((Button) hasViews.internalFindViewById(R.id.btnJob));
        btnCountry = ((Button) hasViews.internalFindViewById(R.id.btnCountry));
        llAreaLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.llAreaLayout));
        btnArea = ((Button) hasViews.internalFindViewById(R.id.btnArea));
        llCityLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.llCityLayout));
        btnCity = ((Button) hasViews.internalFindViewById(R.id.btnCity));
        tilPhone = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilPhone));
        etPhone = ((EditText) hasViews.internalFindViewById(R.id.etPhone));
        llProvinceLayout = ((LinearLayout) hasViews.internalFindViewById(R.id.llProvinceLayout));
        btnProvince = ((Button) hasViews.internalFindViewById(R.id.btnProvince));
        tilAddress = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilAddress));
        etAddress = ((EditText) hasViews.internalFindViewById(R.id.etAddress));
        tilZipcode = ((TextInputLayout) hasViews.internalFindViewById(R.id.tilZipcode));
        etZipcode = ((EditText) hasViews.internalFindViewById(R.id.etZipcode));
        llIdCard = ((LinearLayout) hasViews.internalFindViewById(R.id.llIdCard));
        ivIdcard_a = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.ivIdcard_a));
        ivIdcard_b = ((SimpleDraweeView) hasViews.internalFindViewById(R.id.ivIdcard_b));
        tvUploadExample = ((TextView) hasViews.internalFindViewById(R.id.tvUploadExample));
        btnSend = ((Button) hasViews.internalFindViewById(R.id.btnSend));
        // Each listener is attached only when its view was found, so a layout without a clickable
        // view skips that handler instead of throwing.
        if (tvMale!= null) {
            tvMale.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberAuthActivity_.this.clickMale();
                }

            }
            );
        }
        if (tvFemale!= null) {
            tvFemale.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberAuthActivity_.this.clickFemale();
                }

            }
            );
        }
        if (btnBirthday!= null) {
            btnBirthday.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberAuthActivity_.this.clickBirthday();
                }

            }
            );
        }
        if (btnJob!= null) {
            btnJob.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberAuthActivity_.this.clickJob();
                }

            }
            );
        }
        if (btnCountry!= null) {
            btnCountry.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberAuthActivity_.this.clickCountry();
                }

            }
            );
        }
        if (btnProvince!= null) {
            btnProvince.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberAuthActivity_.this.clickProvince();
                }

            }
            );
        }
        if (btnCity!= null) {
            btnCity.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberAuthActivity_.this.clickCity();
                }

            }
            );
        }
        if (btnArea!= null) {
            btnArea.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberAuthActivity_.this.clickArea();
                }

            }
            );
        }
        if (ivIdcard_a!= null) {
            ivIdcard_a.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberAuthActivity_.this.clickIdcard_a();
                }

            }
            );
        }
        if (ivIdcard_b!= null) {
            ivIdcard_b.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberAuthActivity_.this.clickIdcard_b();
                }

            }
            );
        }
        if (tvUploadExample!= null) {
            tvUploadExample.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberAuthActivity_.this.clickUploadExample();
                }

            }
            );
        }
        if (btnSend!= null) {
            btnSend.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(android.view.View view) {
                    MemberAuthActivity_.this.clickSend();
                }

            }
            );
        }
        // Runs last, after every field is assigned and every listener attached, so afterViews can
        // rely on the bound views.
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
    void setMemInfo(final MemberInfoEntity info) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MemberAuthActivity_.super.setMemInfo(info);
            }

        }
        , 0);
    }

    @Override
    void showSuccessfulDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MemberAuthActivity_.super.showSuccessfulDialog(message);
            }

        }
        , 0);
    }

    @Override
    void showCheckDialog() {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MemberAuthActivity_.super.showCheckDialog();
            }

        }
        , 0);
    }

    @Override
    void showWarnDialog(final String message) {
        UiThreadExecutor.runTask("", new Runnable() {


            @Override
            public void run() {
                MemberAuthActivity_.super.showWarnDialog(message);
            }

        }
        , 0);
    }

    @Override
    void api_getCountryList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MemberAuthActivity_.super.api_getCountryList();
                } catch (Throwable e) {
                    // A failure in the background body goes to the process-wide default handler
                    // instead of being dropped inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void api_getCareerList() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MemberAuthActivity_.super.api_getCareerList();
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void api_getVerifySubmit(final String name, final String englishname, final String careerid, final String sex, final String birthday, final String phone, final String country_code, final String province_code, final String addressid, final String city_id, final String area_id, final String zipcode, final String address, final String id_img_back, final String id_img_front) {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MemberAuthActivity_.super.api_getVerifySubmit(name, englishname, careerid, sex, birthday, phone, country_code, province_code, addressid, city_id, area_id, zipcode, address, id_img_back, id_img_front);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    @Override
    void doGetMemInfo() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {


            @Override
            public void execute() {
                try {
                    MemberAuthActivity_.super.doGetMemInfo();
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
                    MemberAuthActivity_.super.api_getCountryAreaTreeByCode(country_ids);
                } catch (Throwable e) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                }
            }

        }
        );
    }

    /**
     * Builder for the intent that opens this activity. Which fragment field is set depends on the
     * constructor used, and startForResult checks them in turn.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<MemberAuthActivity_.IntentBuilder_> {

        /**
         * Set only by the platform Fragment constructor, so at most one of the two fragment fields
         * is non-null.
         */
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, MemberAuthActivity_.class);
        }

        public IntentBuilder_(android.app.Fragment fragment) {
            // The context comes from the fragment's activity, so the fragment should be attached
            // when the builder is created.
            super(fragment.getActivity(), MemberAuthActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), MemberAuthActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_!= null) {
                // Unlike the other branches, this call passes no options bundle.
                fragmentSupport_.startActivityForResult(intent, requestCode);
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
            // Wraps the same context so the caller can chain work after the start request.
            return new PostActivityStarter(context);
        }

    }

}
