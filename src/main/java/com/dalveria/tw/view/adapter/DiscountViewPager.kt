/*
 * Supplies a ViewPager2 with one SortDiscountFragment per DiscountSortType constant, and the page
 * at each position receives the constant with that ordinal.
 */
package com.dalveria.tw.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

import com.dalveria.tw.enumeration.DiscountSortType
import com.dalveria.tw.view.fragment.SortDiscountFragment

class DiscountViewPager(fragmentActivity: FragmentActivity) : FragmentStateAdapter(fragmentActivity) {
    override fun getItemCount(): Int {
        return DiscountSortType.values().size
    }

    override fun createFragment(position: Int): Fragment = SortDiscountFragment(DiscountSortType.values()[position])
}
