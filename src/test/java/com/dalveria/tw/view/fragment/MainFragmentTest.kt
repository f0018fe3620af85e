package com.dalveria.tw.view.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.AppJobTest
import com.dalveria.tw.R
import com.dalveria.tw.view.activity.AnnounceActivity
import com.dalveria.tw.view.activity.MainActivity
import com.dalveria.tw.view.activity.ShowWebActivity
import com.dalveria.tw.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MainFragmentTest : AppJobTest() {

    @Test
    fun homeShowsTheServersContentAndItsLinksOpenThePages() {
        val main = open<MainActivity>(launch().first())
        fun list(id: Int) = main.findViewById<RecyclerView>(id)
        val lists = listOf(R.id.recyclerAnnounce, R.id.recyclerViewTopSales, R.id.recyclerViewStores,
            R.id.recyclerViewRating, R.id.recyclerViewUnboxing)
        waitFor { lists.all { (list(it).adapter?.itemCount ?: 0) > 0 && list(it).childCount > 0 } }
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.sliderLayoutBanner).visibility)

        list(R.id.recyclerViewStores).getChildAt(0).performClick()
        val store = nextStarted()
        assertEquals(ShowWebActivity::class.java.name, store.component!!.className)
        assertFalse(store.getStringExtra("url").isNullOrEmpty())

        list(R.id.recyclerAnnounce).getChildAt(0).performClick()
        assertEquals(AnnounceActivity::class.java.name, nextStarted().component!!.className)
    }
}
