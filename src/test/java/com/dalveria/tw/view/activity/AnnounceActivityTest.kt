/*
 * Launches the app to the main screen, taps the second notice on its home list, and checks that
 * the notice list opens with only that notice expanded and not refreshing, and that tapping a row
 * opens and closes its content.
 */
package com.dalveria.tw.view.activity

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnnounceActivityTest : BackendAppTest() {

    @Test
    fun aNoticeTappedOnHomeOpensTheListWithJustThatNoticeExpanded() {
        val main = open<MainActivity>(launch().first())
        val home = main.findViewById<RecyclerView>(R.id.recyclerAnnounce)
        // Waits for at least two rows, since the row at index 1 is tapped.
        waitFor { home.childCount > 1 }
        val tapped = home.getChildAt(1).findViewById<TextView>(R.id.tvShortAnnounceTitle).text.toString()
        home.getChildAt(1).performClick()

        val announce = open<AnnounceActivity>(nextStarted())
        val list = announce.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until three rows are laid out; the checks below read only those three.
        waitFor { list.childCount == 3 }
        val rows = (0 until 3).map { list.getChildAt(it) }
        fun View.expanded() = findViewById<View>(R.id.linearLayoutExpand).visibility == View.VISIBLE
        fun View.title() = findViewById<TextView>(R.id.textViewTitle).text.toString()
        // Exactly one row is open, and it carries the title of the notice tapped on the home list.
        assertEquals(listOf(tapped), rows.filter { it.expanded() }.map { it.title() })
        assertFalse(announce.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing)

        // A tap on a row opens or closes its content.
        val other = rows.first { !it.expanded() }
        other.findViewById<View>(R.id.linearLayoutItem).performClick()
        assert(other.expanded())
        other.findViewById<View>(R.id.linearLayoutItem).performClick()
        assertFalse(other.expanded())
    }
}
