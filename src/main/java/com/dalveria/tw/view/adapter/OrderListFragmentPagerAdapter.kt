/*
 * Supplies tab pages to a FragmentPagerAdapter from parallel lists filled by addFrag. Index i of
 * fragments, titles and showDots describes one tab. getTabView inflates a custom tab showing the
 * title and an optional dot, and remembers each view it inflates. setTabView later toggles the dot
 * on a remembered view. Every addFrag call should come before getCount and the tab views are used.
 */
package com.dalveria.tw.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter

import com.dalveria.tw.R

class OrderListFragmentPagerAdapter(
    fragmentManager: FragmentManager,
    private val context: Context
) : FragmentPagerAdapter(fragmentManager) {

    /**
     * Fragments, titles and showDots grow together in addFrag, so one index addresses all three.
     */
    private val fragments: MutableList<Fragment> = ArrayList()
    private val titles: MutableList<String> = ArrayList()
    private val showDots: MutableList<Boolean> = ArrayList()
    /**
     * Views appear in the order getTabView is called, not by position; they line up with tabs only
     * if that method is called once per position, starting at 0.
     */
    private val views: MutableList<View> = ArrayList()

    /**
     * Inflates custom_tab with no parent, sets its title and rounded_corner dot, and shows the dot
     * only if the flag given to addFrag was true.
     */
    fun getTabView(position: Int): View {
        val view = LayoutInflater.from(context).inflate(R.layout.custom_tab, null)
        val textViewTitle = view.findViewById<TextView>(R.id.tabContent)
        textViewTitle.text = titles[position]
        val imageViewDot = view.findViewById<ImageView>(R.id.imgDot)
        imageViewDot.setImageResource(R.drawable.rounded_corner)
        imageViewDot.visibility = if (showDots[position]) View.VISIBLE else View.GONE

        // Each call appends, so a second call for position 0 becomes views[1] and setTabView(1, …)
        // would then change that view.
        views.add(view)
        return view
    }

    /**
     * Changes only the stored view's dot visibility; showDots keeps the flag from addFrag, so a
     * tab view inflated later still uses that first value.
     */
    fun setTabView(position: Int, isShowDot: Boolean) {
        val view = views[position].findViewById<ImageView>(R.id.imgDot)
        view.setImageResource(R.drawable.rounded_corner)
        view.visibility = if (isShowDot) View.VISIBLE else View.GONE
    }

    override fun getItem(position: Int): Fragment {
        return fragments[position]
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getPageTitle(position: Int): CharSequence? {
        return titles[position]
    }

    /**
     * Appends to all three lists at once; entries are never removed, so duplicates become extra
     * pages.
     */
    fun addFrag(fragment: Fragment, title: String, isShowDot: Boolean) {
        fragments.add(fragment)
        titles.add(title)
        showDots.add(isShowDot)
    }
}
