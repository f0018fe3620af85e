/*
 * Adds view lookup, button wiring and a typed launcher to the image preview screen. During
 * onCreate a private notifier is installed just long enough for this activity to register as its
 * listener. The later setContentView of the preview layout fires that notifier, so onViewChanged
 * binds ivPreview, connects the rotate, crop and save buttons to the parent's handlers, and then
 * calls afterViews. IntentBuilder_ targets this subclass and chooses how to start it for a result,
 * which matters because clickSave reports its file through setResult.
 */
package com.dalveria.tw.view.activity;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.core.app.ActivityCompat;

import com.dalveria.tw.R;

import java.util.HashMap;
import java.util.Map;

import org.androidannotations.api.bean.BeanHolder;
import org.androidannotations.api.builder.ActivityIntentBuilder;
import org.androidannotations.api.builder.PostActivityStarter;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class ImagePreviewActivity_
        extends ImagePreviewActivity
        implements BeanHolder, HasViews, OnViewChangedListener {

    /**
     * Belongs to this instance and reaches only listeners registered while it was the installed
     * static notifier during onCreate.
     */
    private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
    /**
     * Bean store keyed by exact class; putting a second bean for the same class replaces the
     * first.
     */
    private final Map<Class<?>, Object> beans_ = new HashMap<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // This notifier is swapped in around init_ so that this activity registers on it, and the
        // previous notifier is restored once super.onCreate returns.
        OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
        init_(savedInstanceState);
        super.onCreate(savedInstanceState);
        OnViewChangedNotifier.replaceNotifier(previousNotifier);
        // Must come after super.onCreate. Until this notification, ivPreview is null and
        // afterViews has not yet read the image URI.
        setContentView(R.layout.activity_preview);
    }

    @Override
    public <T extends View> T internalFindViewById(int id) {
        // Unchecked cast: the caller's declared type decides T, so a mismatch surfaces as a
        // ClassCastException where the result is assigned.
        return (T) findViewById(id);
    }

    private void init_(Bundle savedInstanceState) {
        OnViewChangedNotifier.registerOnViewChangedListener(this);
    }

    /**
     * Every overload notifies after the parent sets the content, so a repeated setContentView
     * rebinds the views and runs afterViews again.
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

    public static ImagePreviewActivity_.IntentBuilder_ intent(Context context) {
        return new ImagePreviewActivity_.IntentBuilder_(context);
    }

    public static ImagePreviewActivity_.IntentBuilder_ intent(Fragment fragment) {
        return new ImagePreviewActivity_.IntentBuilder_(fragment);
    }

    public static ImagePreviewActivity_.IntentBuilder_ intent(androidx.fragment.app.Fragment supportFragment) {
        return new ImagePreviewActivity_.IntentBuilder_(supportFragment);
    }

    @Override
    public <T> T getBean(Class<T> beanClass) {
        // Returns null when nothing was stored under that exact class.
        return (T) beans_.get(beanClass);
    }

    @Override
    public <T> void putBean(Class<T> beanClass, T bean) {
        beans_.put(beanClass, bean);
    }

    @Override
    public void onViewChanged(HasViews hasViews) {
        // Stored in the parent's field because afterViews, clickRotation, the crop result and
        // clickSave all use it; a missing id leaves it null.
        ivPreview = hasViews.internalFindViewById(R.id.ivPreview);
        View view_btnRotation = hasViews.internalFindViewById(R.id.btnRotation);
        View view_btnCrop = hasViews.internalFindViewById(R.id.btnCrop);
        View view_btnSave = hasViews.internalFindViewById(R.id.btnSave);
        // A button missing from the layout gets no listener, and the parent's click methods are
        // reached only through these listeners.
        if (view_btnRotation != null) {
            view_btnRotation.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImagePreviewActivity_.this.clickRotation();
                }
            });
        }
        if (view_btnCrop != null) {
            view_btnCrop.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImagePreviewActivity_.this.clickCrop();
                }
            });
        }
        if (view_btnSave != null) {
            view_btnSave.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ImagePreviewActivity_.this.clickSave();
                }
            });
        }
        // The last step, taken after ivPreview is set, because afterViews calls setImageURI on it.
        afterViews();
    }

    /**
     * Builds the Intent for this subclass and remembers which kind of fragment, if any, should
     * receive the result.
     */
    public static class IntentBuilder_ extends ActivityIntentBuilder<ImagePreviewActivity_.IntentBuilder_> {
        private Fragment fragment_;
        private androidx.fragment.app.Fragment fragmentSupport_;

        public IntentBuilder_(Context context) {
            super(context, ImagePreviewActivity_.class);
        }

        public IntentBuilder_(Fragment fragment) {
            super(fragment.getActivity(), ImagePreviewActivity_.class);
            fragment_ = fragment;
        }

        public IntentBuilder_(androidx.fragment.app.Fragment fragment) {
            super(fragment.getActivity(), ImagePreviewActivity_.class);
            fragmentSupport_ = fragment;
        }

        @Override
        public PostActivityStarter startForResult(int requestCode) {
            if (fragmentSupport_ != null) {
                // No options are passed here, so any lastOptions set on the builder are not used
                // on this path.
                fragmentSupport_.startActivityForResult(intent, requestCode);
            } else {
                if (fragment_ != null) {
                    fragment_.startActivityForResult(intent, requestCode, lastOptions);
                } else {
                    if (context instanceof Activity) {
                        ActivityCompat.startActivityForResult(((Activity) context), intent, requestCode, lastOptions);
                    } else {
                        // With a non-Activity context the preview opens, but its saved path cannot
                        // come back, since startActivity delivers no result and requestCode is
                        // ignored.
                        context.startActivity(intent, lastOptions);
                    }
                }
            }
            return new PostActivityStarter(context);
        }

    }
}
