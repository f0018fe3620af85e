/*
 * Wraps MemberManagementFragment to bind three views and seven click targets once its view exists,
 * inflating activity_member_management when the base class supplies no view. onCreate registers
 * this fragment on its own notifier, onViewCreated fires that notifier, and onViewChanged binds
 * the fields, attaches listeners that call the matching click methods, then calls afterViews.
 * doGetMemInfo and getMenuBadge are overridden to run their base bodies on a background executor,
 * while setMemInfo and setNumber run theirs on the main thread, so base-class calls to these
 * methods are rerouted too. onDestroyView clears the bound fields.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.MemberInfoEntity;
import com.dalveria.tw.data.remote.entity.MenuBadgeEntity;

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
 * Final subclass that serves as its own view source and view-change listener, and keeps a
 * per-instance bean map.
 */
public final class MemberManagementFragment_ extends MemberManagementFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap();

    public MemberManagementFragment_()
    {
    }

    public void onCreate(Bundle bundle)
    {
        // Makes onViewChangedNotifier_ current only while init_ registers this fragment, then
        // restores the previous notifier.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public <T extends View> T internalFindViewById(int i)
    {
        View contentView_ = this.contentView_;
        // Null before onCreateView and after onDestroyView, which is why onViewChanged checks
        // every click target for null.
        return contentView_ == null ? null : contentView_.findViewById(i);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Inflates activity_member_management only if the base class returns no view. attachToRoot
        // is false because the fragment manager adds the returned view.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(contentView_ == null)
            contentView_ = layoutinflater.inflate(R.layout.activity_member_management, viewgroup, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Releases the old hierarchy and the bound views so they are not kept alive between
        // onDestroyView and a later onCreateView.
        contentView_ = null;
        tvUsername = null;
        ivMemberAuthNotice = null;
        tvMsgCount = null;
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Triggers onViewChanged after the base onViewCreated, when contentView_ already holds the
        // view.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public <T> T getBean(Class<T> class1)
    {
        // Returns null when no bean was put for the class.
        return (T) beans_.get(class1);
    }

    public void onViewChanged(HasViews hasviews)
    {
        tvUsername = (TextView)hasviews.internalFindViewById(R.id.tvUsername);
        ivMemberAuthNotice = (ImageView)hasviews.internalFindViewById(R.id.ivMemberAuthNotice);
        tvMsgCount = (TextView)hasviews.internalFindViewById(R.id.tvMsgCount);
        // Click targets are kept as locals because only their listeners are needed.
        View view = hasviews.internalFindViewById(R.id.llMemberAuth);
        View view1 = hasviews.internalFindViewById(R.id.llAddressOversea);
        View view2 = hasviews.internalFindViewById(R.id.llMailAddress);
        View view3 = hasviews.internalFindViewById(R.id.llDefaultContact);
        View view4 = hasviews.internalFindViewById(R.id.llOrderRecord);
        View view5 = hasviews.internalFindViewById(R.id.constraintLayoutMyMessage);
        View view6 = hasviews.internalFindViewById(R.id.llDiscount);
        if(view != null)
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view7)
                {
                    clickMemberAuth();
                }

            });
        if(view1 != null)
            view1.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view7)
                {
                    clickAddressOversea();
                }

            });
        if(view2 != null)
            view2.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view7)
                {
                    clickMailAddress();
                }

            });
        if(view3 != null)
            view3.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view7)
                {
                    clickDefaultContact();
                }

            });
        if(view4 != null)
            view4.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view7)
                {
                    clickOrderRecord();
                }

            });
        if(view5 != null)
            view5.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view7)
                {
                    clickMyMessage();
                }

            });
        if(view6 != null)
            view6.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view7)
                {
                    clickDiscount();
                }

            }
);
        // Runs after binding, so afterViews can use tvUsername, ivMemberAuthNotice and tvMsgCount.
        afterViews();
    }

    void setMemInfo(final MemberInfoEntity memberInfoEntity)
    {
        // Posts the base method to the main thread with no delay. The qualified super call avoids
        // re-entering this override.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MemberManagementFragment_.super.setMemInfo(memberInfoEntity);
            }
        }, 0L);
    }

    void setNumber(final MenuBadgeEntity menuBadgeEntity)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MemberManagementFragment_.super.setNumber(menuBadgeEntity);
            }
        }, 0L);
    }

    void doGetMemInfo()
    {
        // Runs the base body on a background thread; any Throwable goes to the default
        // uncaught-exception handler rather than vanishing inside the executor.
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    MemberManagementFragment_.super.doGetMemInfo();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    void getMenuBadge()
    {
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    MemberManagementFragment_.super.getMenuBadge();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    public <T> void putBean(Class<T> class1, T obj)
    {
        // Keeps one object per class; a repeated put for the same class overwrites the earlier
        // one.
        beans_.put(class1, obj);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MemberManagementFragment>
    {

        public MemberManagementFragment build()
        {
            MemberManagementFragment_ fragment_ = new MemberManagementFragment_();
            // Attaches the argument bundle gathered by the builder before returning the instance.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
