/*
 * Shows a single picture full screen, sliding the window in from the bottom edge. The view model
 * exposes an observable Base64 string. The activity observes it, decodes each value to bytes and
 * has Glide load them into the image view. The view model is also registered for the activity's
 * lifecycle events. The close icon acts as Back.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.transition.Slide
import android.view.Gravity
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.lifecycle.Observer
import com.bumptech.glide.Glide
import com.dalveria.tw.R
import com.dalveria.tw.extension.base64DecodeToByteArray
import com.dalveria.tw.viewmodel.PictureBrowseViewModel
import kotlin.LazyThreadSafetyMode
import org.koin.androidx.viewmodel.ext.android.getViewModel
import timber.log.Timber

class PictureBrowseActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_picture_browse)
        Timber.d("onCreate()")

        initView()
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    /**
     * Resolves the view model on first access in initView, not when the activity object is
     * constructed.
     */
    private val pictureBrowseViewModelLazy = lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
        getViewModel<PictureBrowseViewModel>()
    }

    private val pictureBrowseViewModel: PictureBrowseViewModel by pictureBrowseViewModelLazy

    private fun initView() {
        setupWindowAnimations()

        findViewById<AppCompatImageView>(R.id.imageViewClose).setOnClickListener(onClickListener)

        pictureBrowseViewModel.run {
            base64ByJpg.observe(this@PictureBrowseActivity, base64ByJpgObserver)
            // Inside run, `this` is the view model, so the view model itself receives this
            // activity's lifecycle events.
            lifecycle.addObserver(this)
        }
    }

    private fun setupWindowAnimations() {
        val slide = Slide().apply {
            slideEdge = Gravity.BOTTOM
        }
        window.enterTransition = slide
    }


    /**
     * Every emitted string is decoded again and loaded again. Glide.with(this) ties the request to
     * this activity's lifecycle.
     */
    private val base64ByJpgObserver = Observer<String> {
        Glide.with(this)
            .load(it.base64DecodeToByteArray())
            .into(findViewById<AppCompatImageView>(R.id.imageView))
    }

    /**
     * Compares the clicked view to the close icon by identity. Clicks on any other view do
     * nothing.
     */
    private val onClickListener =View.OnClickListener { view ->
        when (view) {
            findViewById<AppCompatImageView>(R.id.imageViewClose) -> {
                onBackPressed()
            }
            else -> {
            }
        }
    }
}
