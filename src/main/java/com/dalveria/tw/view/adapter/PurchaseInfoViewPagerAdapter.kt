/*
 * Serves fragments and their tab titles by index to a FragmentStatePagerAdapter from two parallel
 * lists filled by addFrag.
 */
package com.dalveria.tw.view.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentStatePagerAdapter

class PurchaseInfoViewPagerAdapter(
    fm: FragmentManager
) : FragmentStatePagerAdapter(fm) {
    /**
     * fragments and titles must stay the same length. addFrag is the only place that adds to them.
     */
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()
    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence {
        return titles[position]
    }

    /**
     * Pages added after the adapter is attached need notifyDataSetChanged before the pager shows
     * them.
     */
    fun addFrag(fragment: Fragment, title: String) {
        fragments.add(fragment)
        titles.add(title)
    }

    // Forces every page to be recreated on notifyDataSetChanged
    override fun getItemPosition(`object`: Any): Int {
        return POSITION_NONE
    }
}
