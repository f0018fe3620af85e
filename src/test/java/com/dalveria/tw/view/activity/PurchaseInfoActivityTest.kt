/*
 * Opens home without logging in, follows its unboxing "more" link to PurchaseInfoActivity, and
 * checks the two tab titles and that each page lists one article. Tapping the unboxing article
 * starts ShowWebActivity with its title and backend URL, and the one tag chip starts the tag's
 * page.
 */
package com.dalveria.tw.view.activity

import android.view.View
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.shows
import com.dalveria.tw.view.fragment.PurchaseInfoLatestFragment
import com.dalveria.tw.view.fragment.PurchaseInfoUnboxingFragment
import com.dalveria.tw.waitFor
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PurchaseInfoActivityTest : BackendAppTest() {

    @Test
    fun homesMoreLinkOpensTheLatestAndUnboxingTabsWhoseArticlesAndTagsOpenTheirPages() {
        // Opens the first intent from launch() as MainActivity, with no member logged in.
        val main = open<MainActivity>(launch().first())
        main.findViewById<View>(R.id.textViewUnboxingMore).performClick()
        val info = open<PurchaseInfoActivity>(nextStarted())

        val tabs = info.findViewById<TabLayout>(R.id.tabLayout)
        assertEquals(listOf(info.getString(R.string.purchase_info_latest), info.getString(R.string.purchase_info_unboxing)),
            (0 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() })
        // The tab pages are child fragments of the fragment in R.id.container, so they are found
        // through its child fragment manager.
        val pages = info.supportFragmentManager.findFragmentById(R.id.container)!!.childFragmentManager
        // Returns null until the page of that class exists and has a view, which is why the wait
        // below treats null as zero rows.
        fun list(page: Class<out Fragment>) =
            pages.fragments.firstOrNull { page.isInstance(it) }?.view?.findViewById<RecyclerView>(R.id.recyclerView)
        // Waits until both tab pages have been created and each list holds exactly one row.
        waitFor { (list(PurchaseInfoLatestFragment::class.java)?.childCount ?: 0) == 1 && (list(PurchaseInfoUnboxingFragment::class.java)?.childCount ?: 0) == 1 }
        assertTrue(shows(list(PurchaseInfoLatestFragment::class.java)!!, "Spring campaign"))

        val unboxing = list(PurchaseInfoUnboxingFragment::class.java)!!.getChildAt(0)
        assertTrue(shows(unboxing, "Unboxing: Japanese snacks"))
        unboxing.findViewById<View>(R.id.llRoot).performClick()
        val article = nextStarted()
        assertEquals(ShowWebActivity::class.java.name, article.component!!.className)
        assertEquals("Unboxing: Japanese snacks", article.getStringExtra("title"))
        // The URL is the backend's base address joined with the article path.
        assertEquals(backend.url() + "web/article/3", article.getStringExtra("url"))

        // Only the secondary tag is a chip, and it opens the tag's page.
        val chips = unboxing.findViewById<android.view.ViewGroup>(R.id.fblTags)
        // Exactly one chip is shown for the article.
        assertEquals(1, chips.childCount)
        chips.getChildAt(0).findViewById<View>(R.id.tvTag).performClick()
        assertEquals(backend.url() + "web/tag/food", nextStarted().getStringExtra("url"))
    }
}
