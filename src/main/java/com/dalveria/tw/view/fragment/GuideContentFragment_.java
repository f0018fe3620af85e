/*
 * Wraps GuideContentFragment so that its views are looked up and its work is sent to the right
 * thread without the base class doing so. onCreate registers this fragment with its own notifier,
 * and onCreateView keeps the root view. onViewCreated then fires the notifier, whose call to
 * onViewChanged binds the constraint layout, swipe-refresh layout and recycler view by resource id
 * before calling afterViews. startRefresh, stopRefresh, onSuccessfulUI and onFailedUI run the base
 * versions on the main thread, while getGuideContent runs on a background thread. A map keyed by
 * class holds beans for the BeanHolder contract.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.GuideContentEntity;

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
 * Final, so the lifecycle and thread-switching overrides below cannot be replaced further down;
 * build() returns an instance of this class.
 */
@SuppressWarnings({
    "FieldCanBeLocal",
    "RedundantCast",
    "deprecation"
})
public final class GuideContentFragment_
    extends GuideContentFragment
    implements BeanHolder, HasViews, OnViewChangedListener
{

    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = (new HashMap());
    private View contentView_;

    public GuideContentFragment_() {
    }

    public void onCreate(Bundle bundle) {
        // Swaps in this fragment's notifier while init_ registers the listener and super.onCreate
        // runs, then restores the previous notifier so the earlier one is current again.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public <T extends View> T internalFindViewById(int i) {
        if (contentView_ == null) {
            return null;
        } else {
            return ((T) contentView_.findViewById(i));
        }
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if ( contentView_ == null) {
            // Used only when the base onCreateView returns null; not attached here because the
            // fragment manager attaches the returned view.
            contentView_ = layoutinflater.inflate(R.layout.fragment_guide_content, viewgroup, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the root makes internalFindViewById return null until the next onCreateView;
        // the three widgets are dropped so the destroyed hierarchy is not kept.
        contentView_ = null;
        constraintLayout = null;
        swipeRefreshLayout = null;
        recyclerView = null;
    }

    private void init_(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public <T> T getBean(Class<T> class1) {
        // Returns null for a class never stored; putBean replaces any earlier bean stored under
        // the same class.
        return ((T) beans_.get(class1));
    }

    public <T> void putBean(Class<T> class1, T t) {
        beans_.put(class1, t);
    }

    public void onViewChanged(HasViews hasviews) {
        // Fields are cast and stored even when a lookup returns null, so afterViews can see null
        // widgets if an id is not in the inflated layout.
        constraintLayout = ((ConstraintLayout) hasviews.internalFindViewById(0x7f0900ee));
        swipeRefreshLayout = ((SwipeRefreshLayout) hasviews.internalFindViewById(0x7f090359));
        recyclerView = ((RecyclerView) hasviews.internalFindViewById(0x7f0902da));
        afterViews();
    }

    void startRefresh() {
        // Posted to the main thread with no delay, so this may be called from any thread,
        // including the background task below.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                GuideContentFragment_.super.startRefresh();
            }

        }
, 0L);
    }

    void stopRefresh() {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                GuideContentFragment_.super.stopRefresh();
            }

        }
, 0L);
    }

    void onSuccessfulUI(final GuideContentEntity resp) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                GuideContentFragment_.super.onSuccessfulUI(resp);
            }

        }
, 0L);
    }

    void onFailedUI(final String msg) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                GuideContentFragment_.super.onFailedUI(msg);
            }

        }
, 0L);
    }

    void getGuideContent() {
        // Runs the base method off the main thread; a throwable goes to the default
        // uncaught-exception handler instead of staying inside the executor task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute() {
                try {
                    GuideContentFragment_.super.getGuideContent();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, GuideContentFragment>
    {
        /**
         * Creates the subclass so the hooks above take effect, and passes along the arguments
         * collected by the builder.
         */
        public GuideContentFragment build() {
            GuideContentFragment_ guidecontentfragment_ = new GuideContentFragment_();
            guidecontentfragment_.setArguments(args);
            return guidecontentfragment_;
        }

        public FragmentBuilder_() {
        }
    }

}
