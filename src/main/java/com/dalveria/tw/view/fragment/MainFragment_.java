/*
 * Wires MainFragment's view fields, click handling and threading. During onCreate this fragment
 * registers itself as a view-change listener, onCreateView obtains or inflates the layout, and
 * onViewCreated triggers onViewChanged, which looks up each view, attaches click listeners and
 * then calls afterViews. Seven methods (the get-style ones, secondHalfApi and articlesGetList) are
 * overridden to run their base bodies on a background executor. Eight others (the setters,
 * showCalcResult and showFailedDialog) run their base bodies on the main thread, and by dynamic
 * dispatch any call from the base class takes the same route. onDestroyView clears every view
 * reference set in onViewChanged, and instances come from builder(), which attaches the argument
 * bundle.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.daimajia.slider.library.SliderLayout;
import com.google.android.material.textfield.TextInputLayout;
import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.AnnounceEntity;
import com.dalveria.tw.data.remote.entity.ArticlesListEntity;
import com.dalveria.tw.data.remote.entity.BannerListEntity;
import com.dalveria.tw.data.remote.entity.CalcPriceEntity;
import com.dalveria.tw.data.remote.entity.RatingListEntity;
import com.dalveria.tw.data.remote.entity.StoreListEntity;
import com.dalveria.tw.data.remote.entity.TopSalesEntity;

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
 * Final subclass of MainFragment that acts as its own view source (HasViews) and its own
 * view-change listener, and keeps a per-instance bean map.
 */
public final class MainFragment_ extends MainFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Root view of the current hierarchy; it is null before onCreateView and after onDestroyView,
     * so internalFindViewById returns null at those times.
     */
    private View contentView_;
    /**
     * Notifier owned by this instance: onCreate makes it current just long enough for init_ to
     * register this fragment, and onViewCreated fires it.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Beans keyed by class, written by putBean and read by getBean.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap();

    public MainFragment_()
    {
    }

    public void onCreate(Bundle bundle)
    {
        // Swaps in this fragment's notifier and keeps the previous one, so the registration in
        // init_ lands on onViewChangedNotifier_ and not on whatever notifier was current.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        // Runs before super.onCreate, so registration is finished before any base-class creation
        // code runs.
        init_(bundle);
        super.onCreate(bundle);
        // Restores the previous notifier so that later registrations elsewhere are not captured by
        // this fragment's notifier.
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public <T extends View> T internalFindViewById(int i)
    {
        // Reads the field once into a local, so the null check and the lookup use the same
        // reference.
        View contentView_ = this.contentView_;
        // Returns null when no view exists yet or the view was destroyed, which is why
        // onViewChanged checks each click target before attaching a listener.
        return contentView_ == null ? null : contentView_.findViewById(i);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle)
    {
        // The base class may build its own view, and fragment_main is inflated only when it
        // returns null. The view is not attached to the container because the fragment manager
        // adds the returned view itself.
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if(contentView_ == null)
            contentView_ = layoutinflater.inflate(R.layout.fragment_main, viewgroup, false);
        return contentView_;
    }

    public void onDestroyView()
    {
        super.onDestroyView();
        // Drops the destroyed hierarchy and every bound view, so a fragment that outlives its view
        // does not keep them reachable.
        contentView_ = null;
        nsScrollView = null;
        rootView = null;
        banner_slider = null;
        llAnnounceArea = null;
        llWareHoseInfo = null;
        llLogin = null;
        rvTopSales = null;
        rvStores = null;
        rvRatingList = null;
        rvUnboxing = null;
        llUnboxingLayout = null;
        llDaiGoBang = null;
        tilPackageWeight = null;
        llZipcodeLayout = null;
        etZipcode = null;
    }

    private void init_(Bundle bundle)
    {
        // Registers with whichever notifier is current, which during onCreate is
        // onViewChangedNotifier_.
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle bundle)
    {
        super.onViewCreated(view, bundle);
        // Fires after the base onViewCreated and calls onViewChanged with this fragment as the
        // view source, so lookups search the view returned by onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder()
    {
        // Each call returns a fresh builder; build below creates the subclass and sets its
        // arguments.
        return new FragmentBuilder_();
    }

    public <T> T getBean(Class<T> class1)
    {
        // Unchecked cast of whatever putBean stored under the class; the result is null when
        // nothing was stored.
        return (T) beans_.get(class1);
    }

    public void onViewChanged(HasViews hasviews)
    {
        // Binds each field by id from the current view. A missing id leaves the field null, and a
        // view of another type throws ClassCastException here.
        nsScrollView = (NestedScrollView)hasviews.internalFindViewById(R.id.nsScrollView);
        rootView = (CoordinatorLayout)hasviews.internalFindViewById(R.id.rootView);
        banner_slider = (SliderLayout)hasviews.internalFindViewById(R.id.banner_slider);
        llAnnounceArea = (LinearLayout)hasviews.internalFindViewById(R.id.llAnnounceArea);
        llWareHoseInfo = (LinearLayout)hasviews.internalFindViewById(R.id.llWareHoseInfo);
        llLogin = (LinearLayout)hasviews.internalFindViewById(R.id.llLogin);
        rvTopSales = (RecyclerView)hasviews.internalFindViewById(R.id.rvTopSales);
        rvStores = (RecyclerView)hasviews.internalFindViewById(R.id.rvStores);
        rvRatingList = (RecyclerView)hasviews.internalFindViewById(R.id.rvRatingList);
        rvUnboxing = (RecyclerView)hasviews.internalFindViewById(R.id.rvUnboxing);
        llUnboxingLayout = (LinearLayout)hasviews.internalFindViewById(R.id.llUnboxingLayout);
        llDaiGoBang = (LinearLayout)hasviews.internalFindViewById(R.id.llDaiGoBang);
        tilPackageWeight = (TextInputLayout)hasviews.internalFindViewById(R.id.tilPackageWeight);
        llZipcodeLayout = (LinearLayout)hasviews.internalFindViewById(R.id.llZipcodeLayout);
        etZipcode = (EditText)hasviews.internalFindViewById(R.id.etZipcode);
        // These views only receive click listeners, so they are held in locals rather than fields.
        View view1 = hasviews.internalFindViewById(R.id.tvSeeMore);
        View view2 = hasviews.internalFindViewById(R.id.tvToAnnounceList);
        View view3 = hasviews.internalFindViewById(R.id.fabCreateOrder);
        View view4 = hasviews.internalFindViewById(R.id.btnToLogin);
        View view5 = hasviews.internalFindViewById(R.id.rlFacebook);
        if(view1 != null)
            view1.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    clickSeeMore();
                }

            });
        if(view2 != null)
            view2.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    tvToAnnounceList();
                }

            });
        if(view3 != null)
            view3.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    fabCreateOrder();
                }

            });
        if(view4 != null)
            view4.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    btnToLogin();
                }

            });
        // Uses the field that was just bound, so the listener goes on the same view the fragment
        // keeps a reference to.
        if(llDaiGoBang != null)
            llDaiGoBang.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    llDaiGoBang();
                }

            });
        if(view5 != null)
        {
            view5.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view)
                {
                    rlFacebook();
                }

            });
        }
        // Called last so that afterViews sees every field bound and every click listener attached.
        afterViews();
    }

    void setBannerList(final BannerListEntity bannerListEntity)
    {
        // Posts the base method to the main thread with no delay; the parameter is final so the
        // runnable can capture it. Each UI method below follows the same pattern.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                // The qualified super call reaches the base body. An unqualified setBannerList
                // would re-enter this override and post again without end.
                MainFragment_.super.setBannerList(bannerListEntity);
            }
        }, 0L);
    }

    void setEventList(final AnnounceEntity eventListEntity)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MainFragment_.super.setEventList(eventListEntity);
            }
        }, 0L);
    }

    void setTopSalesList(final TopSalesEntity topSalesEntity)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MainFragment_.super.setTopSalesList(topSalesEntity);
            }
        }, 0L);
    }

    void setStoreList(final StoreListEntity storeListEntity)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MainFragment_.super.setStoreList(storeListEntity);
            }
        }, 0L);
    }

    void showCalcResult(final CalcPriceEntity calcPrice, final String country)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MainFragment_.super.showCalcResult(calcPrice, country);
            }
        }, 0L);
    }

    void showFailedDialog(final String msg)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                // Like the other UI methods, this returns before the dialog code runs, because the
                // runnable executes only when the main thread reaches it.
                MainFragment_.super.showFailedDialog(msg);
            }
        }, 0L);
    }

    void setRatingList(final RatingListEntity ratingListEntity)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MainFragment_.super.setRatingList(ratingListEntity);
            }
        }, 0L);
    }

    void setPurchaseInfo(final ArticlesListEntity articlesListEntity)
    {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run()
            {
                MainFragment_.super.setPurchaseInfo(articlesListEntity);
            }
        }, 0L);
    }

    void getBannerList()
    {
        // Runs the base body on BackgroundExecutor's threads with no delay and frees the caller's
        // thread at once. The other background methods below have the same shape.
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    MainFragment_.super.getBannerList();
                }
                catch(Throwable throwable)
                {
                    // Throwables are handed to the default uncaught-exception handler instead of
                    // being lost inside the executor task.
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    void getNoticeList()
    {
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    MainFragment_.super.getNoticeList();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    void secondHalfApi()
    {
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    MainFragment_.super.secondHalfApi();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    void getTopSales()
    {
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    MainFragment_.super.getTopSales();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    void getRecommendStoreList()
    {
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    MainFragment_.super.getRecommendStoreList();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    void getRatingList()
    {
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    MainFragment_.super.getRatingList();
                }
                catch(Throwable throwable)
                {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    void articlesGetList()
    {
        BackgroundExecutor.execute(new org.androidannotations.api.BackgroundExecutor.Task("", 0L, "") {

            public void execute()
            {
                try
                {
                    MainFragment_.super.articlesGetList();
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
        // Stores one object per class key; a second put for the same class replaces the first.
        beans_.put(class1, obj);
    }

    public static class FragmentBuilder_ extends FragmentBuilder<FragmentBuilder_, MainFragment>
    {

        public MainFragment build()
        {
            // Creates the subclass rather than MainFragment, so all the wiring above is active
            // even though the declared return type is MainFragment.
            MainFragment_ fragment_ = new MainFragment_();
            // args is the bundle collected by the FragmentBuilder base; setting it here makes it
            // available through getArguments.
            fragment_.setArguments(args);
            return fragment_;
        }
    }
}
