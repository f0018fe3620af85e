/*
 * Exercises the shipping-order detail screen reached from the order lists. openRow logs in, moves
 * the lists' pager to a page, taps the row that shows a given name and returns the screen that
 * opens. The tests then drive its menu: edit swaps the content frame to the edit fragment, and
 * commit and delete are confirmed through dialogs found by their message in confirmLatestDialog. A
 * received order's row leads on to item and photo screens. The last test points the API host at an
 * unreachable path before editing, to check that the loading dialog closes when the load fails.
 */
package com.dalveria.tw.view.activity

import android.app.ProgressDialog
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.shows
import com.dalveria.tw.view.fragment.ShipOrderDetailFragment
import com.dalveria.tw.view.fragment.ShipOrderEditFragment
import com.dalveria.tw.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ShipOrderContentActivityTest : BackendAppTest() {

    /** Logs in, opens the order lists on [page] and taps the row that shows [name]; gives the screen it opens. */
    private fun openRow(page: Int, name: String): ShipOrderContentActivity {
        logIn()
        val main = open<MainActivity>(nextStarted())
        val pager = openOrderLists(main).requireView().findViewById<ViewPager>(R.id.viewPager)
        pager.currentItem = page
        // The row is captured inside the wait because list rows come from asynchronous loads.
        var row: View? = null
        waitFor {
            // Every child page of the pager is searched, not just the current one.
            val rows = (0 until pager.childCount).mapNotNull { pager.getChildAt(it).findViewById<RecyclerView>(R.id.recyclerView) }
            // Only rows laid out as RecyclerView children are seen, so a row scrolled off screen
            // would not be found.
            row = rows.flatMap { r -> (0 until r.childCount).map { r.getChildAt(it) } }.firstOrNull { shows(it, name) }
            row != null
        }
        // row is non-null here once the wait's condition has held.
        row!!.findViewById<View>(R.id.llRoot).performClick()
        return open(nextStarted())
    }

    /**
     * Gives the fragment in the content frame, which swaps between the detail and edit fragments.
     */
    private fun ShipOrderContentActivity.shown(): Fragment? = supportFragmentManager.findFragmentById(R.id.frameLayout)

    private fun ShipOrderContentActivity.confirmLatestDialog(message: Int) {
        // Waits until the newest dialog is showing and contains the message, because an earlier
        // dialog may still be the latest one; then presses its confirm button.
        waitFor { ShadowDialog.getLatestDialog()?.let { it.isShowing && shows(it.window!!.decorView, getString(message)) } == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
    }

    @Test
    fun aWaitingOrderIsEditedThenDeleted() {
        val content = openRow(0, "Sneakers")
        // The detail loads asynchronously, so the vendor text is polled before the ship number is
        // read.
        waitFor { content.findViewById<TextView>(R.id.textViewShipVendor)?.text?.toString() == "UPS" }
        assertEquals("1Z999AA10123456784", content.findViewById<TextView>(R.id.textViewShipNumber).text.toString())

        shadowOf(content).clickMenuItem(R.id.action_edit)
        // The carrier list comes after the form: until it has come, the order has no carrier to send.
        waitFor { content.shown() is ShipOrderEditFragment && content.findViewById<View>(R.id.buttonShippingCarrier)?.visibility == View.VISIBLE }
        // The new number must show up again in the detail after the commit, which the wait below
        // checks.
        content.findViewById<EditText>(R.id.editTextItemShipNumber).setText("1Z999AA10999999999")
        content.findViewById<View>(R.id.buttonEditCommit).performClick()
        content.confirmLatestDialog(R.string.common_str_update_done)
        // After the update is confirmed, the frame goes back to the detail fragment, which shows
        // the edited number.
        waitFor { content.shown() is ShipOrderDetailFragment &&
            content.findViewById<TextView>(R.id.textViewShipNumber)?.text?.toString() == "1Z999AA10999999999" }

        shadowOf(content).clickMenuItem(R.id.action_edit)
        // Waits for the edit form's root to be visible before delete is chosen from the menu.
        waitFor { content.shown() is ShipOrderEditFragment && content.findViewById<View>(R.id.viewRoot)?.visibility == View.VISIBLE }
        shadowOf(content).clickMenuItem(R.id.action_delete)
        // Two dialogs in order: the delete confirmation, then the done message. Confirming the
        // second one must finish the screen.
        content.confirmLatestDialog(R.string.common_str_dialog_confirm_delete)
        content.confirmLatestDialog(R.string.common_str_delete_done)
        assertTrue(content.isFinishing)
    }

    @Test
    fun aReceivedItemShowsItsDetailAndServicePhotos() {
        // Page 1 of the order lists holds the order that shows this item name.
        val content = openRow(1, "Matcha set")
        val items = content.findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { items != null && items.childCount > 0 }
        items.getChildAt(0).findViewById<View>(R.id.viewContent).performClick()
        val item = open<ItemContentActivity>(nextStarted())
        assertEquals("Matcha set", item.findViewById<TextView>(R.id.textViewItemName).text.toString())

        item.findViewById<View>(R.id.textViewTypeService).performClick()
        // The service tap shows a dialog whose pictures link opens the photo screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tvServiceShowPics).performClick()
        val pictures = open<SpecialServicePictureActivity>(nextStarted())
        assertEquals("1/1", pictures.findViewById<TextView>(R.id.textViewPictureCount).text.toString())
    }

    @Test
    fun anEditWhoseOrderFailsToLoadDoesNotStayBlocked() {
        val content = openRow(0, "Sneakers")
        waitFor { content.findViewById<TextView>(R.id.textViewShipVendor)?.text?.toString() == "UPS" }

        preferences.apiHost = backend.url() + "no-such-base/"   // the server can't be reached
        shadowOf(content).clickMenuItem(R.id.action_edit)
        waitFor { content.shown() is ShipOrderEditFragment }
        val loading = ShadowDialog.getLatestDialog()
        // Opening edit shows a progress dialog while the order loads. With the host unreachable
        // the load fails, and the dialog must still close.
        assertTrue(loading is ProgressDialog)
        waitFor { !loading.isShowing }
    }
}
