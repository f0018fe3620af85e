package com.dalveria.tw.view.activity

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.canhub.cropper.CropImageActivity
import com.dalveria.tw.AppJobTest
import com.dalveria.tw.R
import com.dalveria.tw.shows
import com.dalveria.tw.view.fragment.MemberManagementFragment
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyMessageActivityTest : AppJobTest() {

    @Test
    fun theMemberReadsSendsTextAndAPictureAndViewsIt() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        val memberCenter = main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_mem_center)
        main.onNavigationItemSelected(memberCenter)
        waitFor { main.findViewById<View>(R.id.textViewMessageCount)?.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.viewMyMessage).performClick()
        val chat = open<MyMessageActivity>(nextStarted())
        val list = chat.findViewById<RecyclerView>(R.id.recyclerView)
        // The service's welcome message.
        waitFor { list.adapter!!.itemCount == 1 && list.childCount == 1 }

        chat.findViewById<TextView>(R.id.editTextMessage).text = "Where is my parcel?"
        chat.findViewById<View>(R.id.imageViewSubmit).performClick()
        waitFor { list.adapter!!.itemCount == 2 && shows(list, "Where is my parcel?") }

        chat.findViewById<View>(R.id.imageViewChoicePicture).performClick()
        cropAPicture(chat)
        var picture: View? = null
        waitFor { list.adapter!!.itemCount == 3 && findShown(list, R.id.imageViewContent).also { picture = it } != null }
        picture!!.performClick()
        val browse = nextStarted()
        assertEquals(PictureBrowseActivity::class.java.name, browse.component!!.className)
        assertFalse(preferences.base64ByJpg.isEmpty())
        open<PictureBrowseActivity>(browse)

        // Reading the messages marked them all read: the member center shows no unread count.
        main.onNavigationItemSelected(memberCenter)
        waitFor { main.supportFragmentManager.findFragmentById(R.id.flContent).let { it is MemberManagementFragment && it.isResumed } }
        waitFor { main.findViewById<View>(R.id.textViewMessageCount).visibility == View.GONE }
    }
}

private fun findShown(root: View, id: Int): View? =
    if (root.id == id && root.isShown) root
    else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findShown(g.getChildAt(it), id) } }

/** Answers the cropper stand-in [host] started with a picked picture, cropped as it comes. */
private fun cropAPicture(host: Activity) {
    val request = shadowOf(host).nextStartedActivityForResult
    assertEquals(CropImageActivity::class.java.name, request.intent.component!!.className)
    val crop = Robolectric.buildActivity(CropImageActivity::class.java, request.intent).setup().get()
    val file = File(host.cacheDir, "picked.png")
    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.GREEN) }
        .compress(Bitmap.CompressFormat.PNG, 100, file.outputStream())
    val pick = shadowOf(crop).nextStartedActivityForResult
    shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)))
    (findText(crop.window.decorView, crop.getString(android.R.string.ok)) as Button).performClick()
    shadowOf(host).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
}

private fun findText(root: View, text: String): View? =
    if (root is TextView && root.text.toString() == text) root
    else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findText(g.getChildAt(it), text) } }
