package com.dalveria.tw.view.activity

import android.content.ContentResolver
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.view.View
import android.widget.Button
import android.widget.ImageView
import com.canhub.cropper.CropImageActivity
import com.dalveria.tw.R
import com.dalveria.tw.find
import com.dalveria.tw.stopApp
import java.io.File
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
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
        assertSame(preview.getDrawable(R.drawable.cn_id)!!.constantState, shown.constantState)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun cropShowsTheCropOfAPictureOfOurOwn() {
        val app = RuntimeEnvironment.getApplication()
        val picture = File(app.cacheDir, "picture.png")
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
            .compress(Bitmap.CompressFormat.PNG, 100, picture.outputStream())
        val intent = ImagePreviewActivity_.intent(app).get().putExtra(ImagePreviewActivity.PARAMS_IMAGEURI, Uri.fromFile(picture).toString())
        val preview = Robolectric.buildActivity(ImagePreviewActivity_::class.java, intent).setup().get()

        preview.findViewById<View>(R.id.btnCrop).performClick()
        val request = shadowOf(preview).nextStartedActivityForResult
        val crop = Robolectric.buildActivity(CropImageActivity::class.java, request.intent).setup().get()
        assertNull(shadowOf(crop).nextStartedActivityForResult)
        (find(crop.window.decorView, crop.getString(android.R.string.ok)) as Button).performClick()
        shadowOf(preview).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)

        // The cropper's window starts on the centre 80% of the picture.
        val shown = (preview.findViewById<ImageView>(R.id.ivPreview).drawable as BitmapDrawable).bitmap
        assertEquals(32 to 24, shown.width to shown.height)
    }
}
