package com.dalveria.tw.view.activity

import android.os.Bundle
import android.view.MenuItem
import com.dalveria.tw.R
import com.dalveria.tw.view.fragment.PurchaseInfoMainFragment
import timber.log.Timber

/**
 * Purchase info and unboxing articles, opened from the home page's "more" link. It hosts
 * PurchaseInfoMainFragment, whose tabs show the latest and the unboxing articles.
 */
class PurchaseInfoActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_purchase_info)
        Timber.d("onCreate()")

        setTitle(R.string.page_purchase_info)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, PurchaseInfoMainFragment()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }
}
