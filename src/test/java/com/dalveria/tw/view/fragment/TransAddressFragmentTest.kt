/*
 * Runs one Robolectric test of the home page's transfer address after a log-in: it checks that the
 * Japan address carries the member's DV code, switches to the USA address through the transport
 * sheet, and checks that tapping the phone number copies it to the clipboard.
 */
package com.dalveria.tw.view.fragment

import android.content.ClipboardManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.shows
import com.dalveria.tw.view.activity.MainActivity
import com.dalveria.tw.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class TransAddressFragmentTest : BackendAppTest() {

    @Test
    fun homeShowsTheMembersJapanAddressTheSheetSwitchesToUsaAndAFieldIsCopied() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        // Gives "" when the view is not found or has no text, so the waits below can poll before
        // the layout exists without a null failure.
        fun text(id: Int) = main.findViewById<TextView>(id)?.text?.toString() ?: ""
        waitFor { text(R.id.tvTransferJPName).isNotEmpty() }
        assertEquals(main.getString(R.string.transport_japan), text(R.id.textViewTransportName))
        // The address itself is passed as the assertion message, so a mismatch shows what was
        // actually displayed.
        assertTrue(text(R.id.textViewAddress), text(R.id.textViewAddress).matches(Regex("2-1-1 Futamata.* DV\\d+")))
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.buttonAuth).visibility)

        main.findViewById<View>(R.id.constraintLayoutTransportType).performClick()
        var sheet: TransportBottomSheetDialogFragment? = null
        // The sheet is looked up again on every poll, and the wait holds until its list has laid
        // out both rows; the !! on the next line relies on that.
        waitFor {
            sheet = main.supportFragmentManager.fragments.filterIsInstance<TransportBottomSheetDialogFragment>().firstOrNull()
            (sheet?.view?.findViewById<RecyclerView>(R.id.recyclerView)?.childCount ?: 0) == 2
        }
        val rows = sheet!!.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        (0 until 2).map { rows.getChildAt(it) }.first { shows(it, main.getString(R.string.transport_usa)) }
            .findViewById<View>(R.id.linearLayoutArea).performClick()

        // The texts below are read only once the container holds the USA fragment, so they cannot
        // come from the Japan page.
        waitFor { main.supportFragmentManager.findFragmentById(R.id.rlContainer) is TransferAddressUsaFragment }
        assertEquals(main.getString(R.string.transport_usa), text(R.id.textViewTransportName))
        assertTrue(text(R.id.textViewTransferName), text(R.id.textViewTransferName).matches(Regex(".+ DV\\d+")))
        main.findViewById<View>(R.id.textViewBuyPhone).performClick()
        // primaryClip is non-null only if the click copied something; the !! turns a missing copy
        // into a failure here.
        val clip = main.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals("+1-503-000-0000", clip.getItemAt(0).text.toString())
    }
}
