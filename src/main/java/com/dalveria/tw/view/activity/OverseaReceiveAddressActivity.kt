/*
 * Shows a titled screen with an up arrow that hosts one TransAddressFragment in R.id.container.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.view.MenuItem
import com.dalveria.tw.R
import com.dalveria.tw.view.fragment.TransAddressFragment
import timber.log.Timber

/**
 * 海外收件人資料: the member's overseas (Japan / USA) warehouse receiving addresses, opened from the
 * member center. It hosts TransAddressFragment the same way RegisterSuccessfulActivity does.
 */
class OverseaReceiveAddressActivity : BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_oversea_receive_address)
        Timber.d("onCreate()")

        setTitle(R.string.common_str_oversea_receive_address)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // The fragment is added only on first creation; on recreation the fragment manager
        // restores the earlier one, and replacing it would drop its saved state.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction().replace(R.id.container, TransAddressFragment()).commit()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The action bar's up arrow returns like the back button rather than navigating to a
            // parent screen.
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
