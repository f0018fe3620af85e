/*
 * Follows one order through the shipment-inform flow and back. The logged-in member selects the
 * "Matcha set" order on the second tab and informs it to the destination picked in a bottom sheet.
 * The member then opens the informed row's detail and cancels the inform. Each child activity is
 * opened by hand, and its result code is passed to the main activity with receiveResult.
 */
package com.dalveria.tw.view.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.shows
import com.dalveria.tw.view.fragment.AreaBottomSheetDialogFragment
import com.dalveria.tw.view.fragment.OrderListShipmentInformFragment
import com.dalveria.tw.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class InformShipActivityTest : BackendAppTest() {

    @Test
    fun aReceivedOrderIsInformedToTaiwanThenTheInformIsCancelled() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        val lists = openOrderLists(main)
        lists.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 1
        // first throws if the pager has not yet created this child fragment.
        val informs = lists.childFragmentManager.fragments.filterIsInstance<OrderListShipmentInformFragment>().first()
        val rows = informs.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        // This is a function rather than a value, because the first child changes whenever the
        // list is reloaded.
        fun row(): View? = rows.getChildAt(0)
        waitFor { rows.visibility == View.VISIBLE && row()?.let { shows(it, "Matcha set") } == true }

        row()!!.findViewById<View>(R.id.tvSelect).performClick()
        assertEquals(View.VISIBLE, informs.requireView().findViewById<View>(R.id.viewSelectedInfo).visibility)
        informs.requireView().findViewById<View>(R.id.buttonDoInformShip).performClick()
        val request = nextStarted()
        val inform = open<InformShipActivity>(request)
        waitFor { inform.findViewById<ViewGroup>(R.id.viewItems).childCount == 1 }
        // The inform button stays disabled until a destination has been chosen.
        assertFalse(inform.findViewById<View>(R.id.buttonInformShip).isEnabled)

        // A tap before the country list has arrived fetches it again; one after it opens the sheet.
        waitFor {
            // Each pass that finds no built sheet taps the field again and yields false, so the
            // wait goes on. Once the sheet's view exists, no further tap is made.
            inform.supportFragmentManager.fragments.any { it is AreaBottomSheetDialogFragment && it.view != null } ||
                run { inform.findViewById<View>(R.id.textViewSelectCountry).performClick(); false }
        }
        val sheet = inform.supportFragmentManager.fragments.first { it is AreaBottomSheetDialogFragment }
        val countries = sheet.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        waitFor { countries.childCount > 1 }
        countries.getChildAt(1).findViewById<View>(R.id.linearLayoutArea).performClick()
        assertEquals("8", inform.findViewById<TextView>(R.id.textViewSelectCountry).tag)
        // The field's tag records the picked entry, and only after that is the inform button
        // enabled.
        assertTrue(inform.findViewById<View>(R.id.buttonInformShip).isEnabled)
        inform.findViewById<View>(R.id.buttonInformShip).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMsg)?.text?.contains("JP") == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(inform.isFinishing)
        // The activities were opened by hand, so the result code set by the finishing activity is
        // handed to the main activity here.
        shadowOf(main).receiveResult(request, shadowOf(inform).resultCode, null)

        // The list reloads with the informed shipment, whose detail can cancel it.
        waitFor { row()?.findViewById<View>(R.id.tvInformedTime) != null && rows.visibility == View.VISIBLE }
        row()!!.findViewById<View>(R.id.llRoot).performClick()
        val detailRequest = nextStarted()
        val detail = open<InformDetailActivity>(detailRequest)
        waitFor { detail.findViewById<TextView>(R.id.textViewShipLocation).text.toString() == "Taiwan" }
        detail.findViewById<View>(R.id.buttonShipCancel).performClick()
        // The first confirm accepts the cancel question, and the second closes the done dialog and
        // finishes the detail.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        waitFor { ShadowDialog.getLatestDialog()?.findViewById<TextView>(R.id.tvMsg)?.text == detail.getString(R.string.ship_informed_detail_cancel_done) }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(detail.isFinishing)
        shadowOf(main).receiveResult(detailRequest, shadowOf(detail).resultCode, null)
        // Once cancelled, the order is back among the uninformed ones and shows its select control
        // again.
        waitFor { row()?.findViewById<View>(R.id.tvSelect)?.visibility == View.VISIBLE && rows.visibility == View.VISIBLE }
    }
}
