package com.dalveria.tw.view.activity

import android.content.ContentResolver
import android.net.Uri
import android.widget.ImageView
import com.dalveria.tw.R
import com.dalveria.tw.stopApp
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class ImagePreviewActivityTest {

    @After
    fun tearDown() = stopApp()

    @Test
    fun theManifestResolvesThePreviewAndItShowsTheImageItIsGiven() {
        val app = RuntimeEnvironment.getApplication()
        // An image the app holds (a file: URI would need java.io opened to Robolectric's file descriptors).
        val image = Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${app.packageName}/${R.drawable.cn_id}")
        val intent = ImagePreviewActivity_.intent(app).get().putExtra(ImagePreviewActivity.PARAMS_IMAGEURI, image.toString())
        assertNotNull(app.packageManager.resolveActivity(intent, 0))

        val preview = Robolectric.buildActivity(ImagePreviewActivity_::class.java, intent).setup().get()
        val shown = preview.findViewById<ImageView>(R.id.ivPreview).drawable
        assertNotNull(shown)
        assertSame(preview.getDrawable(R.drawable.cn_id)!!.constantState, shown.constantState)
    }
}
