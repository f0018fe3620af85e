/*
 * Wraps OrderListMainFragment so that, once its view exists, the tab bar and view pager fields are
 * bound and afterViews runs; fragment_order_list_main is inflated if the base class supplies no
 * view. Registration happens in onCreate on this fragment's own notifier, which onViewCreated
 * fires. getMenuBadge is overridden to run its base body in the background and setOrderNumber to
 * run its base body on the main thread, so calls from the base class switch threads as well.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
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

public final class OrderListMainFragment_ extends OrderListMainFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Null except between onCreateView and onDestroyView.
     */
    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?>, Object> beans_ = new HashMap();

    public OrderListMainFragment_()
    {
    }

    public void onCreate(Bundle bundle)
    {
        // Temporarily makes onViewChangedNotifier_ current so init_ registers on it; the old
        // notifier is restored afterwards.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public <T extends View> T internalFindViewById(int i)
    {
        View contentView_ = this.contentView_;
        return contentView_ == null ? null : contentView_.findViewById(i);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // Falls back to inflating the layout only when the base class returns null.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(contentView_ == null)
            contentView_ = layoutinflater.inflate(R.layout.fragment_order_list_main, viewgroup, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        contentView_ = null;
        // Clearing the tab views keeps them from outliving the destroyed hierarchy.
        tabs = null;
        tab_viewpager = null;
    }

    private void init_(Bundle bundle)
    {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        return new FragmentBuilder_();
    }

    public <T> T getBean(Class<T> class1)
    {
        return (T) beans_.get(class1);
    }

    public void onViewChanged(HasViews hasviews)
    {
        tabs = (TabLayout)hasviews.internalFindViewById(R.id.tabs);
        tab_viewpager = (ViewPager)hasviews.internalFindViewById(R.id.tab_viewpager);
        // Runs after tabs and tab_viewpager are bound; either one is null if its id is absent from
        // the layout.
        afterViews();
    }

    void setOrderNumber()
    {
        // setOrderNumber takes no argument, so the runnable captures nothing and simply runs the
        // base body on the main thread.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                OrderListMainFragment_.super.setOrderNumber();
            }
        }, 0L);
    }

    void getMenuBadge()
    {
        // Runs the base body in the background and forwards any Throwable to the default
        // uncaught-exception handler.
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    OrderListMainFragment_.super.getMenuBadge();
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
        beans_.put(class1, obj);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, OrderListMainFragment>
    {

        public OrderListMainFragment build()
        {
            OrderListMainFragment_ fragment_ = new OrderListMainFragment_();
            // Arguments from the builder are set on the new instance before it is returned.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
