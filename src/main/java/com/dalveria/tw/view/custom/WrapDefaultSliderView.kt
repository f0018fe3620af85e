package com.dalveria.tw.view.custom

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import com.daimajia.slider.library.SliderTypes.DefaultSliderView
import com.dalveria.tw.R

/**
 * A DefaultSliderView whose picture is laid out with wrap_content height (layout_wrap_slider),
 * so a banner keeps its own proportions instead of being stretched to the slider.
 */
class WrapDefaultSliderView(context: Context?) : DefaultSliderView(context) {

    override fun getView(): View {
        val view = LayoutInflater.from(context).inflate(R.layout.layout_wrap_slider, null)
        val imageView = view.findViewById<ImageView>(R.id.imageViewSlider)
        bindEventAndShow(view, imageView)
        return view
    }
}
