/*
 * Shows discounts as swipeable pages from DiscountViewPager, with one tab for each page.
 * initActionBar sets the title and the up arrow. initViewPager sets the adapter and then links the
 * tab bar to the pager, giving each tab a custom view whose title comes from the discount_type
 * string array at that page's index.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.TextView

import androidx.viewpager2.widget.ViewPager2

import com.google.android.material.tabs.TabLayout
import com.google.android.material.tabs.TabLayoutMediator
import com.dalveria.tw.R
import com.dalveria.tw.view.adapter.DiscountViewPager

import timber.log.Timber

class DiscountActivity : BaseActivity() {
  // region LifeCycle
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_discount)

    Timber.d("onCreate()")

    initActionBar()
    initViewPager()
  }

  override fun onOptionsItemSelected(item: MenuItem) =
      when (item.itemId) {
        android.R.id.home -> {
          onBackPressed()

          true
        }
        else -> {
          super.onOptionsItemSelected(item)
        }
      }

  override fun onDestroy() {
    Timber.d("onDestroy()")
    super.onDestroy()
  }
  // endregion

  private fun initActionBar() {
    setTitle(R.string.common_str_discount)

    supportActionBar?.setDisplayHomeAsUpEnabled(true)
  }

  private fun initViewPager() {
    val adapter = DiscountViewPager(this)
    // The adapter must be set before attach, because TabLayoutMediator needs the pager's adapter
    // to create the tabs.
    findViewById<ViewPager2>(R.id.viewPager).apply { this.adapter = adapter }

    TabLayoutMediator(
            findViewById(R.id.tabLayout),
            findViewById(R.id.viewPager)) { tab: TabLayout.Tab, index: Int ->
              val customView: View =
                  LayoutInflater.from(this@DiscountActivity)
                      .inflate(R.layout.item_table_discount_sort, tab.parent, false)
              customView.findViewById<TextView>(R.id.textViewTitle).apply {
                // The string array needs an entry for every page the adapter reports; if it is
                // shorter, configuring the extra tab throws.
                text = resources.getStringArray(R.array.discount_type)[index]
              }

              tab.customView = customView
            }
        .attach()
  }
}
