/*
 * Subclass of AboutFragment that binds its views and click handlers through the AndroidAnnotations
 * view-change notifier. onCreate registers this fragment as a listener on its own notifier.
 * onCreateView inflates activity_about unless the superclass supplies a view. onViewCreated then
 * fires the notifier, and the callback onViewChanged looks up each view by id, attaches click
 * listeners and calls afterViews. onDestroyView clears the cached root and view fields, and
 * instances come from builder(), which hands the builder's arguments to the new fragment.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rey.material.widget.Button;
import com.dalveria.tw.R;

import java.util.HashMap;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.FragmentBuilder;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class AboutFragment_
    extends AboutFragment
    implements HasViews, OnViewChangedListener, BeanHolder
{

    private View contentView_;
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    private final java.util.Map<Class<?> , Object> beans_ = new HashMap<Class<?> , Object>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The static current notifier is swapped for this fragment's own so that init_ registers
        // the listener there. The previous notifier is restored after super.onCreate, so the swap
        // stays local to this call.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        View view = contentView_;
        // contentView_ is null before onCreateView and after onDestroyView, so every lookup then
        // yields null and the null checks in onViewChanged skip those listeners.
        if (view == null) {
            return null;
        } else {
            return view.findViewById(id);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // A view returned by the superclass takes priority; the layout is inflated only when it
        // returns null, with attachToRoot false so the container is not joined here.
        contentView_ = super.onCreateView(inflater, viewGroup, savedInstanceState);
        if (contentView_ == null) {
            contentView_ = inflater.inflate(R.layout.activity_about, viewGroup, false);
        }
        return contentView_;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Dropping these references keeps the destroyed view hierarchy unreferenced; onViewChanged
        // assigns them again when a new view is created.
        contentView_ = null;
        snackbar_layout = null;
        tvTitle = null;
        tvVersion = null;
        tvServiceTime = null;
        btnSendMail = null;
        btnSendPhone = null;
        btnTerm = null;
        btnPrivacy = null;
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Passing this as the HasViews makes onViewChanged resolve ids against contentView_, which
        // onCreateView has already set.
        onViewChangedNotifier_.notifyViewChanged(this);
    }

    public static AboutFragment_.FragmentBuilder_ builder() {
        return new AboutFragment_.FragmentBuilder_();
    }

    @SuppressWarnings("unchecked")
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was stored for the class; a later putBean with the same class
        // replaces the earlier bean.
        return ((T) beans_.get(beanClass));
    }

    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        snackbar_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.snackbar_layout));
        tvTitle = ((TextView) hasViews.internalFindViewById(R.id.tvTitle));
        tvVersion = ((TextView) hasViews.internalFindViewById(R.id.tvVersion));
        tvServiceTime = ((TextView) hasViews.internalFindViewById(R.id.tvServiceTime));
        btnSendMail = ((Button) hasViews.internalFindViewById(R.id.btnSendMail));
        btnSendPhone = ((Button) hasViews.internalFindViewById(R.id.btnSendPhone));
        btnTerm = ((Button) hasViews.internalFindViewById(R.id.btnTerm));
        btnPrivacy = ((Button) hasViews.internalFindViewById(R.id.btnPrivacy));
        // The Play button only needs a click listener, so it stays a local View rather than a
        // field.
        View view_btnGooglePlay = hasViews.internalFindViewById(R.id.btnGooglePlay);
        // An id absent from the layout leaves its field null and its listener unset instead of
        // throwing.
        if (btnSendMail!= null) {
            btnSendMail.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutFragment_.this.clickSendMail();
                }

            }
            );
        }
        if (view_btnGooglePlay!= null) {
            view_btnGooglePlay.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutFragment_.this.clickGooglePlay();
                }

            }
            );
        }
        if (btnTerm!= null) {
            btnTerm.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutFragment_.this.clickTerm();
                }

            }
            );
        }
        if (btnPrivacy!= null) {
            btnPrivacy.setOnClickListener(new View.OnClickListener() {


                @Override
                public void onClick(View view) {
                    AboutFragment_.this.clickPrivacy();
                }

            }
            );
        }
        // Called last, so all fields and listeners are already assigned when afterViews runs.
        afterViews();
    }

    public static class FragmentBuilder_
        extends FragmentBuilder<AboutFragment_.FragmentBuilder_, AboutFragment>
    {


        @Override
        public AboutFragment build() {
            AboutFragment_ fragment_ = new AboutFragment_();
            // The arguments collected by the builder become the fragment's arguments before it is
            // returned as AboutFragment.
            fragment_.setArguments(args);
            return fragment_;
        }

    }

}
