/*
 * Tests Main's home page. The first test waits until all five server-fed lists have items and
 * laid-out rows, then checks that a store opens the web page and an announcement opens the
 * announcement screen. The second test replaces the announcements with two parsed from JSON and
 * checks their order and how their dates are shown.
 */
package com.dalveria.tw.view.fragment

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.AnnounceEntity
import com.dalveria.tw.view.activity.AnnounceActivity
import com.dalveria.tw.view.activity.MainActivity
import com.dalveria.tw.view.activity.ShowWebActivity
import com.dalveria.tw.view.adapter.ShortAnnounceRecyclerViewAdapter
import com.dalveria.tw.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest : BackendAppTest() {

    @Test
    fun homeShowsTheServersContentAndItsLinksOpenThePages() {
        val main = open<MainActivity>(launch().first())
        fun list(id: Int) = main.findViewById<RecyclerView>(id)
        val lists = listOf(R.id.recyclerAnnounce, R.id.recyclerViewTopSales, R.id.recyclerViewStores,
            R.id.recyclerViewRating, R.id.recyclerViewUnboxing)
        // Both the adapter count and the laid-out children are checked, because rows appear only
        // after the data arrives.
        waitFor { lists.all { (list(it).adapter?.itemCount ?: 0) > 0 && list(it).childCount > 0 } }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.sliderLayoutBanner).visibility)

        list(R.id.recyclerViewStores).getChildAt(0).performClick()
        val store = nextStarted()
        assertEquals(ShowWebActivity::class.java.name, store.component!!.className)
        assertFalse(store.getStringExtra("url").isNullOrEmpty())

        list(R.id.recyclerAnnounce).getChildAt(0).performClick()
        assertEquals(AnnounceActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun anAnnouncementDatedInAnotherFormatIsListedLastWithNoDate() {
        val main = open<MainActivity>(launch().first())
        val list = main.findViewById<RecyclerView>(R.id.recyclerAnnounce)
        // Waits for the three loaded announcements before replacing them, so a late load cannot
        // overwrite the replacement.
        waitFor { list.childCount == 3 }
        // One date uses slashes and the other the dash-and-time form; the slash-dated one comes
        // first in the data.
        val notices = AnnounceEntity(JSONObject().put("result", 1).put("data", JSONArray()
            .put(JSONObject().put("id", "5").put("title", "Moved").put("createdAt", "2024/04/25"))
            .put(JSONObject().put("id", "4").put("title", "Opened").put("createdAt", "2024-04-22 09:00:00"))).toString())
        (list.adapter as ShortAnnounceRecyclerViewAdapter).setAnnounceItems(notices.announceItems)
        waitFor { list.childCount == 2 }
        fun row(i: Int, id: Int) = list.getChildAt(i).findViewById<TextView>(id).text.toString()
        // The dash-dated entry is listed first, with its date rewritten as 2024.04.22. The
        // slash-dated one moves last with an empty date.
        assertEquals(listOf("Opened", "2024.04.22"), listOf(row(0, R.id.tvShortAnnounceTitle), row(0, R.id.tvShortAnnounceDate)))
        assertEquals(listOf("Moved", ""), listOf(row(1, R.id.tvShortAnnounceTitle), row(1, R.id.tvShortAnnounceDate)))
    }
}
