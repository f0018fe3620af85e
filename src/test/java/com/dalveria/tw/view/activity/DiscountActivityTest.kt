/*
 * Checks the coupon screen opened from the member center. It checks that there are two tabs and
 * that the unused page lists the member's two coupons. It checks that the history page holds only
 * its no-data row, and that the list comes back after the activity is recreated. Every check
 * reaches a page through the page helper, which returns null until that page has been built.
 */
package com.dalveria.tw.view.activity

import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager2.widget.ViewPager2
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.view.fragment.SortDiscountFragment
import com.dalveria.tw.waitFor
import com.google.android.material.tabs.TabLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DiscountActivityTest : BackendAppTest() {

    /**
     * ViewPager2's FragmentStateAdapter tags each page fragment "f" plus its item id, which by
     * default is its position.
     */
    private fun DiscountActivity.page(index: Int): RecyclerView? = supportFragmentManager.findFragmentByTag("f$index")
        ?.let { it as SortDiscountFragment }?.view?.findViewById(R.id.recyclerView)

    @Test
    fun unusedCouponsAreAvailableAndTheHistoryHoldsNoneOfThem() {
        val coupons = openFromMemberCenter<DiscountActivity>(R.id.viewDiscount)
        assertEquals(2, coupons.findViewById<TabLayout>(R.id.tabLayout).tabCount)

        // The member's two welcome coupons are unused.
        waitFor { coupons.page(0)?.adapter?.itemCount == 2 && coupons.page(0)!!.childCount == 2 }
        // The wait saw two laid-out children and not just two adapter items, so getChildAt(0) is
        // bound here.
        assertEquals("Shipping fee", coupons.page(0)!!.getChildAt(0).findViewById<TextView>(R.id.textViewPrizeTypeName).text.toString())

        coupons.findViewById<ViewPager2>(R.id.viewPager).currentItem = 1
        // None is used or expired: the history shows its no-data row only.
        waitFor { coupons.page(1)?.let { !(it.parent as SwipeRefreshLayout).isRefreshing && it.childCount == 1 } == true }
        // The no-data row has no prize-type field, so null here means no coupon row was bound.
        assertNull(coupons.page(1)!!.findViewById(R.id.textViewPrizeTypeName))
    }

    @Test
    fun aRotatedScreenListsItsCouponsAgain() {
        openFromMemberCenter<DiscountActivity>(R.id.viewDiscount)
        // The pages are rebuilt from their saved state, through the empty constructor.
        opened.recreate()
        // The activity is read again from opened, since the old reference is to the instance that
        // recreate replaced.
        val coupons = opened.get() as DiscountActivity
        waitFor { coupons.page(0)?.adapter?.itemCount == 2 && coupons.page(0)!!.childCount == 2 }
    }
}
