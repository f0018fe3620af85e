// Stand-in for daimajia's AndroidImageSlider BaseSliderView, written from the app's callers
// (MainFragment, view.custom.WrapDefaultSliderView): one slide of a SliderLayout, an image from a
// URL, a placeholder, the Fit scale type, a Bundle of extras and a click listener. A subclass builds the slide's view in getView() and hands its image view to
// bindEventAndShow.
package com.daimajia.slider.library.SliderTypes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public abstract class BaseSliderView {

    public enum ScaleType { Fit }

    public interface OnSliderClickListener {
        void onSliderClick(BaseSliderView slider);
    }

    protected Context mContext;
    private Bundle mBundle;
    private String mUrl;
    private int mEmptyPlaceHolderRes;
    private OnSliderClickListener mOnSliderClickListener;

    protected BaseSliderView(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    /** Shown while the image loads and when there is none. */
    public BaseSliderView empty(int resId) {
        mEmptyPlaceHolderRes = resId;
        return this;
    }

    public BaseSliderView image(String url) {
        mUrl = url;
        return this;
    }

    /** Fit, the only type, is what every slide shows. */
    public BaseSliderView setScaleType(ScaleType type) {
        return this;
    }

    public BaseSliderView bundle(Bundle bundle) {
        mBundle = bundle;
        return this;
    }

    public Bundle getBundle() {
        return mBundle;
    }

    public BaseSliderView setOnSliderClickListener(OnSliderClickListener listener) {
        mOnSliderClickListener = listener;
        return this;
    }

    /** The view of this slide, shown by the SliderLayout. */
    public abstract View getView();

    /** Makes a click on v report this slide, and loads the image into targetImageView. */
    protected void bindEventAndShow(View v, ImageView targetImageView) {
        v.setOnClickListener(view -> {
            if (mOnSliderClickListener != null) {
                mOnSliderClickListener.onSliderClick(BaseSliderView.this);
            }
        });
        if (targetImageView == null) {
            return;
        }
        targetImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        if (mUrl == null || mUrl.isEmpty()) {
            if (mEmptyPlaceHolderRes != 0) {
                targetImageView.setImageResource(mEmptyPlaceHolderRes);
            }
            return;
        }
        RequestBuilder<Drawable> request = Glide.with(targetImageView).load(mUrl);
        if (mEmptyPlaceHolderRes != 0) {
            request = request.placeholder(mEmptyPlaceHolderRes).error(mEmptyPlaceHolderRes);
        }
        request.into(targetImageView);
    }
}
