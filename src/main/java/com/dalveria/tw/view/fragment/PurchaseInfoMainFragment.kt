/*
 * Hosts a two-page ViewPager with a TabLayout that shows the latest purchase info list and the
 * unboxing list as nested child fragments. The tabs are fixed at equal widths.
 */
package com.dalveria.tw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dalveria.tw.R
import com.dalveria.tw.view.adapter.PurchaseInfoViewPagerAdapter
import timber.log.Timber

class PurchaseInfoMainFragment : Fragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
    }

    override fun onCreateView(
            inflater: LayoutInflater, container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_order_list_main, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // childFragmentManager is used because the pages live inside this fragment. The order of
        // the addFrag calls sets the page order: Latest at position 0 and Unboxing at 1.
        val adapter = PurchaseInfoViewPagerAdapter(childFragmentManager)
        adapter.addFrag(PurchaseInfoLatestFragment(), getString(R.string.purchase_info_latest))
        adapter.addFrag(PurchaseInfoUnboxingFragment(), getString(R.string.purchase_info_unboxing))
        requireView().findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        // The pager's adapter is assigned first because setupWithViewPager builds the tabs from
        // that adapter.
        requireView().findViewById<TabLayout>(R.id.tabLayout).setupWithViewPager(requireView().findViewById<ViewPager>(R.id.viewPager))
        // MODE_FIXED spreads both tabs across the full width instead of letting them scroll.
        requireView().findViewById<TabLayout>(R.id.tabLayout).tabMode = TabLayout.MODE_FIXED
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }
}
