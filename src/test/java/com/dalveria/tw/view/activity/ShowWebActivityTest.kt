/*
 * Tests the store web page and the warehouse-address dialog it opens. storePage logs in and taps
 * the first store on home. transportSheet opens the address dialog through the page's options
 * menu, checks that it starts on the Japan address, and opens the transport bottom sheet, waiting
 * until it lists two rows. addresses finds the dialog by its tag and waits until the fragment in
 * its container has a view, so it also works after the activity is recreated. The tests check
 * switching to the USA address, and that a rotation keeps the dialog but not the open sheet.
 */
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

    /** A store page, opened from home by a member. */
    private fun storePage(): ShowWebActivity {
        logIn()
        val main = open<MainActivity>(nextStarted())
        val stores = main.findViewById<RecyclerView>(R.id.recyclerViewStores)
        waitFor { stores.childCount > 0 }
        stores.getChildAt(0).performClick()
        return open(nextStarted())
    }

    /** The warehouse addresses over [web], once their first page shows. */
    private fun addresses(web: ShowWebActivity): ShowWebActivity.TransferDialog {
        var dialog: ShowWebActivity.TransferDialog? = null
        waitFor {
            // The dialog is looked up by the tag "FragmentDialog"; the rotation test expects it
            // under the same tag after recreation.
            dialog = web.supportFragmentManager.findFragmentByTag("FragmentDialog") as? ShowWebActivity.TransferDialog
            dialog?.childFragmentManager?.findFragmentById(R.id.rlContainer)?.view != null
        }
        return dialog!!
    }

    /** Opens the addresses from [web]'s menu, then their transport sheet; gives the dialog and the sheet's rows. */
    private fun transportSheet(web: ShowWebActivity): Pair<ShowWebActivity.TransferDialog, RecyclerView> {
        // The page's menu is built into a RoboMenu, and its address item is selected by calling
        // the activity's menu callbacks directly.
        val menu = RoboMenu(web)
        web.onCreateOptionsMenu(menu)
        web.onOptionsItemSelected(menu.findItem(R.id.action_address))
        val dialog = addresses(web)
        assertTrue(dialog.childFragmentManager.findFragmentById(R.id.rlContainer) is TransferAddressJapanFragment)
        assertEquals(web.getString(R.string.transport_japan), dialog.requireView().findViewById<TextView>(R.id.tvTransportName).text.toString())

        dialog.requireView().findViewById<View>(R.id.rlTransportType).performClick()
        var rows: RecyclerView? = null
        // Polls until the sheet's list shows exactly two rows; the test below picks the USA row
        // from them.
        waitFor {
            rows = dialog.childFragmentManager.fragments.filterIsInstance<TransportBottomSheetDialogFragment>().firstOrNull()
                ?.view?.findViewById(R.id.recyclerView)
            (rows?.childCount ?: 0) == 2
        }
        return dialog to rows!!
    }

    @Test
    fun aMemberReadingAStorePageOpensTheWarehouseAddressesOverIt() {
        val web = storePage()
        // The page's WebView must have loaded the URL that the page was started with.
        assertEquals(web.intent.getStringExtra(ShowWebActivity.ACTION_URL), shadowOf(web.findViewById<WebView>(R.id.webView)).lastLoadedUrl)

        val (dialog, rows) = transportSheet(web)
        // The USA row is found among the two. Clicking its area must swap the container to the USA
        // fragment and rename the header.
        val box = dialog.requireView()
        (0 until 2).map { rows.getChildAt(it) }.first { shows(it, web.getString(R.string.transport_usa)) }
            .findViewById<View>(R.id.linearLayoutArea).performClick()
        waitFor { dialog.childFragmentManager.findFragmentById(R.id.rlContainer) is TransferAddressUsaFragment }
        assertEquals(web.getString(R.string.transport_usa), box.findViewById<TextView>(R.id.tvTransportName).text.toString())
        // The phone text is only checked to appear somewhere in the dialog.
        assertTrue(shows(box, "+1-503-000-0000"))
    }

    @Test
    fun theAddressesStayWhenTheStorePageIsRotatedAndTheirOpenSheetCloses() {
        transportSheet(storePage())
        // Recreates the last opened activity, here the store page, as a rotation does.
        opened.recreate()
        val dialog = addresses(opened.get() as ShowWebActivity)
        val address = dialog.childFragmentManager.findFragmentById(R.id.rlContainer)!!.requireView().findViewById<TextView>(R.id.textViewAddress)
        // The address must match the pattern, ending in DV and digits; the text itself is the
        // failure message.
        assertTrue(address.text.toString(), address.text.matches(Regex("2-1-1 Futamata.* DV\\d+")))
        // The sheet that was open before the rotation must not come back.
        assertTrue(dialog.childFragmentManager.fragments.none { it is TransportBottomSheetDialogFragment })
    }
}
