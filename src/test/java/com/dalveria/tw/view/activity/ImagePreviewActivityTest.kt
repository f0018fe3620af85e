/*
 * Starts the image preview through its generated intent builder, passing the image URI as a string
 * extra. One test checks that the manifest resolves that intent and that the shown drawable comes
 * from the app's own resource. The other test crops a generated picture under native graphics and
 * checks the size of the result. The class does not extend the backend test base, and it calls
 * stopApp in its own teardown.
 */
package com.dalveria.tw.view.activity

import android.content.ContentResolver
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.ImageView
import com.dalveria.tw.R
import com.dalveria.tw.aPicture
import com.dalveria.tw.crop
import com.dalveria.tw.stopApp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
class ImagePreviewActivityTest {

    @After
    fun tearDown() = stopApp()

    @Test
    fun theManifestResolvesThePreviewAndItShowsTheImageItIsGiven() {
        val app = RuntimeEnvironment.getApplication()
        // An image the app holds.
        val image = Uri.parse("${ContentResolver.SCHEME_ANDROID_RESOURCE}://${app.packageName}/${R.drawable.cn_id}")
        val intent = ImagePreviewActivity_.intent(app).get().putExtra(ImagePreviewActivity.PARAMS_IMAGEURI, image.toString())
        assertNotNull(app.packageManager.resolveActivity(intent, 0))

        val preview = Robolectric.buildActivity(ImagePreviewActivity_::class.java, intent).setup().get()
        val shown = preview.findViewById<ImageView>(R.id.ivPreview).drawable
        assertNotNull(shown)
        // A shared constant state shows the view holds a drawable loaded from that same resource,
        // not just a similar image.
        assertSame(preview.getDrawable(R.drawable.cn_id)!!.constantState, shown.constantState)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cropShowsTheCropOfAPictureOfOurOwn() {
        val app = RuntimeEnvironment.getApplication()
        val picture = aPicture(app, Color.GREEN)
        val intent = ImagePreviewActivity_.intent(app).get().putExtra(ImagePreviewActivity.PARAMS_IMAGEURI, Uri.fromFile(picture).toString())
        val preview = Robolectric.buildActivity(ImagePreviewActivity_::class.java, intent).setup().get()

        preview.findViewById<View>(R.id.btnCrop).performClick()
        crop(preview)

        // The cropper's window starts on the centre 80% of the picture.
        val shown = (preview.findViewById<ImageView>(R.id.ivPreview).drawable as BitmapDrawable).bitmap
        // Each side is 80% of the picture's side, e.g. 40 × 0.8 = 32 and 30 × 0.8 = 24 for a 40 by
        // 30 picture.
        assertEquals(32 to 24, shown.width to shown.height)
    }
}
