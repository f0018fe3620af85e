/*
 * Wraps FragmentTransAddress2 so that view lookup, click wiring and thread switching happen around
 * the base fragment's own logic. onCreate registers this object with a notifier, and onCreateView
 * keeps the root view in contentView_. onViewCreated then fires the notifier, which calls
 * onViewChanged to find the transport-name text, the auth button and the transport-type container,
 * attach click handlers and then run afterViews. setAccountInfo and
 * showTransportBottomSheetDialogUI hand their work to the main thread, while getMemInfo and
 * showTransportBottomSheetDialog run the base versions on a background thread. A small map keyed
 * by class stores beans for the BeanHolder contract.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.MemberInfoEntity;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.BackgroundExecutor;
import org.androidannotations.api.UiThreadExecutor;
import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class FragmentTransAddress2_
    extends FragmentTransAddress2
    implements BeanHolder, HasViews, OnViewChangedListener
{

    /**
     * Per-instance notifier; it reaches onViewChanged only because init_ registers this fragment
     * while this notifier is installed as the current one in onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final Map<Class<?> , Object> beans_ = (new HashMap());
    /**
     * Root view from onCreateView; null before that and after onDestroyView, so
     * internalFindViewById returns null in those periods.
     */
    private View contentView_;

    public FragmentTransAddress2_() {
    }

    public void onCreate(Bundle bundle) {
        // Installs this fragment's notifier as the current one so the registration in init_ lands
        // on it, and keeps the previous notifier to restore right after super.onCreate.
        OnViewChangedNotifier onviewchangednotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(bundle);
        super.onCreate(bundle);
        OnViewChangedNotifier.replaceNotifier(onviewchangednotifier);
    }

    public <T extends View> T internalFindViewById(int i) {
        if (contentView_ == null) return null;
        else return (T) contentView_.findViewById(i);
    }

    public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
        contentView_ = super.onCreateView(layoutinflater, viewgroup, bundle);
        if ( contentView_ == null) {
            // Fallback used only when the base class supplies no view; attachToRoot is false
            // because the fragment manager adds the returned view to the container itself.
            contentView_ = layoutinflater.inflate(R.layout.fragment_transaddress2, viewgroup, false);
        }
        return contentView_;
    }

    public void onDestroyView() {
        super.onDestroyView();
        // Drops the root and the injected widgets so the fragment does not hold the old view
        // hierarchy once it is torn down; onViewChanged sets them again on the next view creation.
        contentView_ = null;
        textViewTransportName = null;
        buttonAuth = null;
    }

    private void init_(Bundle bundle) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Must follow super.onViewCreated; it drives onViewChanged, which needs contentView_
        // already set by onCreateView.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static FragmentBuilder_ builder() {
        return new FragmentBuilder_();
    }

    public <T> T getBean(Class<T> class1) {
        return (T)beans_.get(class1);
    }

    public <T> void putBean(Class<T> class1, T t) {
        beans_.put(class1, t);
    }

    public void onViewChanged(HasViews hasviews) {
        // Lookups go through internalFindViewById, so an id missing from the layout yields null;
        // the listeners below are attached only to views that were found.
        textViewTransportName = hasviews.internalFindViewById(R.id.textViewTransportName);
        buttonAuth = ((Button) hasviews.internalFindViewById(R.id.buttonAuth));
        View view = hasviews.internalFindViewById(R.id.constraintLayoutTransportType);
        if (view != null) {
            view.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    onClickTransportType();
                }

            }
);
        }
        if (buttonAuth != null) {
            buttonAuth.setOnClickListener(new android.view.View.OnClickListener() {

                public void onClick(View view) {
                    clickAuth();
                }

            }
);
        }
        // Runs the base setup only after the views and listeners are in place.
        afterViews();
    }

    void setAccountInfo(final MemberInfoEntity memberInfoEntity) {
        // Posts the base call to the main thread with no delay, so this method may be called from
        // a background thread.
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                FragmentTransAddress2_.super.setAccountInfo(memberInfoEntity);
            }

        }
, 0L);
    }

    void showTransportBottomSheetDialogUI(final MemberInfoEntity memberInfoEntity) {
        UiThreadExecutor.runTask("", new Runnable() {

            public void run() {
                FragmentTransAddress2_.super.showTransportBottomSheetDialogUI(memberInfoEntity);
            }

        }
, 0L);
    }

    void getMemInfo() {
        // Runs the base method on a background thread; any throwable is handed to the default
        // uncaught-exception handler instead of ending inside the executor task.
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute() {
                try {
                    FragmentTransAddress2_.super.getMemInfo();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    void showTransportBottomSheetDialog() {
        BackgroundExecutor.execute(new BackgroundExecutor.Task("", 0L, "") {

            public void execute() {
                try {
                    FragmentTransAddress2_.super.showTransportBottomSheetDialog();
                } catch (Throwable throwable) {
                    Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), throwable);
                }
            }

        }
);
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<FragmentBuilder_, FragmentTransAddress2>
    {

        /**
         * Returns the subclass, typed as the base fragment, so the wiring above applies; args
         * holds whatever was set on the builder.
         */
        public FragmentTransAddress2 build() {
            FragmentTransAddress2_ fragmenttransaddress2_ = new FragmentTransAddress2_();
            fragmenttransaddress2_.setArguments(args);
            return fragmenttransaddress2_;
        }
    }

}
