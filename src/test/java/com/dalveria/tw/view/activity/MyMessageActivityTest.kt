/*
 * Runs the member's message screen from the member center, where an unread count shows. The list
 * opens with the welcome message. A text and then a cropped picture are sent, so the item count
 * grows from 1 to 3. The picture opens in the browse screen, and back in the member center the
 * unread count is gone.
 */
package com.dalveria.tw.view.activity

import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.cropAPicture
import com.dalveria.tw.R
import com.dalveria.tw.findText
import com.dalveria.tw.shows
import com.dalveria.tw.view.fragment.MemberManagementFragment
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MyMessageActivityTest : BackendAppTest() {

    @Test
    fun theMemberReadsSendsTextAndAPictureAndViewsIt() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        val memberCenter = main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_mem_center)
        main.onNavigationItemSelected(memberCenter)
        // The unread count must be visible before the message screen is opened.
        waitFor { main.findViewById<View>(R.id.textViewMessageCount)?.visibility == View.VISIBLE }
        main.findViewById<View>(R.id.viewMyMessage).performClick()
        val chat = open<MyMessageActivity>(nextStarted())
        val list = chat.findViewById<RecyclerView>(R.id.recyclerView)
        // The service's welcome message (the empty list, too, shows one row: its no-data row).
        waitFor { list.adapter!!.itemCount == 1 && list.childCount == 1 && findText(list) { it.startsWith("Welcome to Dalveria!") } != null }

        chat.findViewById<TextView>(R.id.editTextMessage).text = "Where is my parcel?"
        chat.findViewById<View>(R.id.imageViewSubmit).performClick()
        waitFor { list.adapter!!.itemCount == 2 && shows(list, "Where is my parcel?") }

        chat.findViewById<View>(R.id.imageViewChoicePicture).performClick()
        cropAPicture(chat, Color.GREEN)
        var picture: View? = null
        // The picture row is found by its shown image view, captured inside the wait so it can be
        // tapped after.
        waitFor { list.adapter!!.itemCount == 3 && findShown(list, R.id.imageViewContent).also { picture = it } != null }
        picture!!.performClick()
        val browse = nextStarted()
        assertEquals(PictureBrowseActivity::class.java.name, browse.component!!.className)
        // Besides starting the browse screen, the tap leaves a base64 JPEG in preferences.
        assertFalse(preferences.base64ByJpg.isEmpty())
        open<PictureBrowseActivity>(browse)

        // Reading the messages marked them all read: the member center shows no unread count.
        main.onNavigationItemSelected(memberCenter)
        // The member center must be resumed again, so the count is read from its fresh view.
        waitFor { main.supportFragmentManager.findFragmentById(R.id.flContent).let { it is MemberManagementFragment && it.isResumed } }
        waitFor { main.findViewById<View>(R.id.textViewMessageCount).visibility == View.GONE }
    }
}

/**
 * Searches depth-first and returns the first view that has the id and is shown, skipping hidden
 * matches.
 */
private fun findShown(root: View, id: Int): View? =
    if (root.id == id && root.isShown) root
    else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findShown(g.getChildAt(it), id) } }
