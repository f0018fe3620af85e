/*
 * Tests the order lists with a parcel carried to the shipped state by direct repository calls.
 * shipTheUsaParcel calls the server through the app's ServerApiRepository, taken from Koin, and
 * calls backOffice on the backend between steps. It informs shipping for the us01 order, saves an
 * address, fills in the box details, reads the final total, and pays it while the test billing
 * accepts every charge. The first test then works through the shipped row's tracking, receipt
 * confirmation, rating and unboxing submission. The second checks that a failed reload hides the
 * spinner.
 */
package com.dalveria.tw.view.fragment

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.enumeration.OrderType
import com.dalveria.tw.enumeration.TransportType
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.view.activity.MainActivity
import com.dalveria.tw.view.activity.PackageTrackingActivity
import com.dalveria.tw.view.activity.RatingActivity
import com.dalveria.tw.call
import com.dalveria.tw.waitFor
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class OrderListFragmentTest : BackendAppTest() {

    /** Calls the server as the app does (setup that other screens do) and gives the answer's data. */
    private fun callJson(block: (() -> OnCallServerListener) -> Unit) = JSONObject(call(block))

    /** The USA parcel arrives, is informed tax-included, billed, paid (the test plays the card service) and shipped. */
    private fun shipTheUsaParcel() {
        // The same repository instance the app uses, from the global Koin container.
        val repository = GlobalContext.get().get<ServerApiRepository>()
        // After backOffice, the ship-inform list must hold an order whose warehouse_code is us01.
        backend.backOffice()
        val list = callJson { repository.getMemberSiteOrderList(OrderType.SHIPMENT_INFORM, it) }.getJSONObject("data").getJSONArray("list")
        val order = (0 until list.length()).map { list.getJSONObject(it) }.first { it.getString("warehouse_code") == "us01" }
        // Informs shipping of that one order with tax-included transport. The returned
        // inform_ship_id keys the later price and payment calls.
        val inform = callJson { repository.informShip(JSONArray().put(order.getString("ship_order_id")), "0", "8", TransportType.INCLUDE_TAX, "", it) }
            .getJSONObject("data").getString("inform_ship_id")
        callJson { repository.updateAddressInfo("", "Lin", "Taiwan", "8", "", "", "", "", "", "100", "1 Road", "0912345678", it) }
        // The first address in the list is taken as the one just saved.
        val address = callJson { repository.getAddressInfoGetList(true, it) }.getJSONArray("data").getJSONObject(0).getString("memberaddress_id")
        backend.backOffice()
        val info = callJson { repository.getPriceOrderDetail(inform, it) }.getJSONObject("data").getJSONObject("info")
        // The box update names the first package of the priced order and binds it to the saved
        // address.
        val box = JSONObject().put("package_num", info.getJSONArray("package").getJSONObject(0).getString("package_num"))
            .put("address_id", address).put("ship_short_code", "tax").put("personal_id", "A123456789")
        callJson { repository.updateBoxInfo(JSONArray().put(box), it) }
        // The total is read again after the box update, and its final value is the amount paid.
        val total = callJson { repository.getPriceOrderDetail(inform, it) }.getJSONObject("data").getJSONObject("info")
            .getJSONObject("total").getString("final").toDouble()
        // The billing handler returns true for every charge, so the payment succeeds.
        backend.billing { _, _ -> true }
        // The amount is sent in hundredths. A final of 123.45 becomes 12345; rounding turns a
        // product such as 12344.999 into the right whole number.
        callJson { repository.paymentProcess("src_test", Math.round(total * 100).toString(), inform, arrayOf(), it) }
        backend.backOffice()
    }

    @Test
    fun aShippedParcelIsTrackedConfirmedRatedAndItsUnboxingSent() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        shipTheUsaParcel()
        val lists = openOrderLists(main)
        // Page 3 of the pager is expected to hold the shipped list, which is found below by its
        // SHIPPED type argument.
        lists.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = 3
        waitFor {
            lists.childFragmentManager.fragments.any {
                it.view != null && it.arguments?.getSerializable(OrderListFragment.ARGUMENTS_ORDER_TYPE) == OrderType.SHIPPED
            }
        }
        val shipped = lists.childFragmentManager.fragments
            .first { it.arguments?.getSerializable(OrderListFragment.ARGUMENTS_ORDER_TYPE) == OrderType.SHIPPED }
        val rows = shipped.requireView().findViewById<RecyclerView>(R.id.recyclerView)
        fun row(): View? = rows.getChildAt(0)
        // The row's llType6Function bar must be visible before its buttons are used.
        waitFor { rows.visibility == View.VISIBLE && row()?.findViewById<View>(R.id.llType6Function)?.visibility == View.VISIBLE }

        row()!!.findViewById<View>(R.id.tvDeliverStatus).performClick()
        val tracking = open<PackageTrackingActivity>(nextStarted())
        val steps = tracking.findViewById<RecyclerView>(R.id.recyclerViewTracking)
        waitFor { (steps.adapter?.itemCount ?: 0) > 0 }

        row()!!.findViewById<View>(R.id.tvConfirmReceived).performClick()
        // Confirming receipt must open the rating screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        val rating = open<RatingActivity>(nextStarted())
        rating.findViewById<ImageView>(R.id.imageViewRating3).performClick()
        rating.findViewById<EditText>(R.id.editTextComment).setText("Fast and well packed")
        rating.findViewById<View>(R.id.buttonRating).performClick()
        waitFor { rating.isFinishing }

        // After rating, the unboxing button must become visible and enabled.
        waitFor { row()?.findViewById<View>(R.id.tvUnboxing)?.let { it.visibility == View.VISIBLE && it.isEnabled } == true }
        row()!!.findViewById<View>(R.id.tvUnboxing).performClick()
        val join = ShadowDialog.getLatestDialog()
        join.findViewById<EditText>(R.id.etUnboxingLink).setText("https://video.example/unboxing/1")
        join.findViewById<View>(R.id.btnConfirm).performClick()
        // Sending the link must show the review toast, then disable the button and set its text to
        // the not-passed status.
        waitFor { ShadowToast.getTextOfLatestToast() == "Your unboxing record was sent for review" }
        waitFor { row()?.findViewById<View>(R.id.tvUnboxing)?.isEnabled == false }
        assertEquals(main.getString(R.string.unboxing_status_not_pass),
            (row()!!.findViewById<View>(R.id.tvUnboxing) as android.widget.TextView).text.toString())
        assertTrue(!join.isShowing)
    }

    @Test
    fun aReloadThatFailsStopsTheSpinner() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        val lists = openOrderLists(main).childFragmentManager
        waitFor { lists.fragments.any { it is OrderListFragment && it.view != null } }
        val list = lists.fragments.filterIsInstance<OrderListFragment>().first { it.view != null }
        val spinner = list.requireView().findViewById<View>(R.id.progressBar)
        // The first load must finish before the failing reload, so the spinner turning visible
        // again comes from refresh.
        waitFor { spinner.visibility == View.GONE }

        preferences.apiHost = backend.url() + "no-such-base/"   // the server can't be reached
        list.refresh()   // as a pull-to-refresh does
        // refresh shows the spinner at once, before the request fails.
        assertEquals(View.VISIBLE, spinner.visibility)
        waitFor { spinner.visibility == View.GONE }
    }
}
