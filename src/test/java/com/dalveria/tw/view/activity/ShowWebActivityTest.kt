package com.dalveria.tw.view.activity

import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.shows
import com.dalveria.tw.view.fragment.TransferAddressJapanFragment
import com.dalveria.tw.view.fragment.TransferAddressUsaFragment
import com.dalveria.tw.view.fragment.TransportBottomSheetDialogFragment
import com.dalveria.tw.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu

@RunWith(RobolectricTestRunner::class)
class ShowWebActivityTest : BackendAppTest() {

    @Test
    fun aMemberReadingAStorePageOpensTheWarehouseAddressesOverIt() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        val stores = main.findViewById<RecyclerView>(R.id.recyclerViewStores)
        waitFor { stores.childCount > 0 }
        stores.getChildAt(0).performClick()
        val intent = nextStarted()
        val web = open<ShowWebActivity>(intent)
        assertEquals(intent.getStringExtra(ShowWebActivity.ACTION_URL), shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        val menu = RoboMenu(web)
        web.onCreateOptionsMenu(menu)
        web.onOptionsItemSelected(menu.findItem(R.id.action_address))
        var dialog: ShowWebActivity.TransferDialog? = null
        waitFor {
            dialog = web.supportFragmentManager.findFragmentByTag("FragmentDialog") as? ShowWebActivity.TransferDialog
            dialog?.childFragmentManager?.findFragmentById(R.id.rlContainer)?.view != null
        }
        val box = dialog!!.requireView()
        assertTrue(dialog!!.childFragmentManager.findFragmentById(R.id.rlContainer) is TransferAddressJapanFragment)
        assertEquals(web.getString(R.string.transport_japan), box.findViewById<TextView>(R.id.tvTransportName).text.toString())

        box.findViewById<View>(R.id.rlTransportType).performClick()
        var rows: RecyclerView? = null
        waitFor {
            rows = dialog!!.childFragmentManager.fragments.filterIsInstance<TransportBottomSheetDialogFragment>().firstOrNull()
                ?.view?.findViewById(R.id.recyclerView)
            (rows?.childCount ?: 0) == 2
        }
        (0 until 2).map { rows!!.getChildAt(it) }.first { shows(it, web.getString(R.string.transport_usa)) }
            .findViewById<View>(R.id.linearLayoutArea).performClick()
        waitFor { dialog!!.childFragmentManager.findFragmentById(R.id.rlContainer) is TransferAddressUsaFragment }
        assertEquals(web.getString(R.string.transport_usa), box.findViewById<TextView>(R.id.tvTransportName).text.toString())
        assertTrue(shows(box, "+1-503-000-0000"))
    }
}
