/*
 * Hosts a shipping order's detail and edit fragments in one container. onCreate reads the order id
 * and the hide-menu flag from the intent extras, then places the detail fragment with both values.
 * The detail fragment later calls toEditFragment, which swaps in the edit fragment and adds it to
 * the back stack. The edit fragment drives the activity through goBack, setActTitle and
 * finishActivity.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.view.MenuItem

import com.dalveria.tw.R
import com.dalveria.tw.view.fragment.ShipOrderDetailFragment
import com.dalveria.tw.view.fragment.ShipOrderEditFragment

import kotlinx.android.synthetic.main.activity_ship_order_content.*

import timber.log.Timber

class ShipOrderContentActivity : BaseActivity(),
    ShipOrderEditFragment.OnShipOrderEditFragmentListener,
    ShipOrderDetailFragment.OnFragmentInteractionListener {


    /**
     * This is set only in onCreate, and only when the intent has extras. toEditFragment reads it,
     * so it must be set before then.
     */
    private lateinit var orderId: String
    private var isHideMenu = false

    companion object {
        const val ACTION_ORDER_ID = "ACTION_ORDER_ID"
        const val ACTION_IS_HIDE_MENU = "ACTION_IS_HIDE_MENU"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ship_order_content)
        Timber.d("onCreate()")

        setTitle(R.string.common_str_item_info)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        intent.extras?.let { bundle ->
            orderId = bundle.getString(ACTION_ORDER_ID)!!
            isHideMenu = bundle.getBoolean(ACTION_IS_HIDE_MENU)
            Timber.d("orderId: $orderId, isHideMenu: $isHideMenu")
            supportFragmentManager.beginTransaction()
                .apply {
                    replace(frameLayout.id, ShipOrderDetailFragment().apply {
                        arguments = Bundle().apply {
                            putString(ACTION_ORDER_ID, orderId)
                            putBoolean(ACTION_IS_HIDE_MENU, isHideMenu)
                        }
                    }, "")
                    commitAllowingStateLoss()
                }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    /*******************************
     * interface to ShipOrderDetailFragment
     *******************************/
    override fun toEditFragment(itemId: String) {
        supportFragmentManager.beginTransaction()
            .apply {
                replace(frameLayout.id, ShipOrderEditFragment().apply {
                    arguments = Bundle().apply {
                        // The edit fragment gets the id under its own key rather than
                        // ACTION_ORDER_ID, and it gets no hide-menu flag.
                        putString("ARGUMENTS_ORDER_ID", orderId)
                    }
                })
                // This lets the user return to the detail view: goBack calls onBackPressed, which
                // pops this entry.
                addToBackStack(null)
                commitAllowingStateLoss()
            }
    }

    override fun showMsg(msg: String) {
        super.showMsg(msg)
    }


    /*******************************
     * interface of ShipOrderEditFragment to activity
     *******************************/

    override fun goBack() = onBackPressed()

    override fun setActTitle(resourceId: Int) = setTitle(resourceId)

    override fun finishActivity() = finish()

}
