/*
 * Exercises the order-record screens against the test backend from BackendAppTest. paidShipment
 * brings a jp01 order through informing, address entry, back-office billing, box info and payment
 * by calling ServerApiRepository directly. The first test then opens MainActivity's member center,
 * goes into OrderRecordActivity, and from its only row into PaymentDetailActivity and its two
 * fragments. Each test must call logIn and open MainActivity from the started intent before
 * anything else, because the repository calls and screens depend on that session. The second test
 * checks that a detail screen destroyed before its server reply only closes its waiting dialog.
 */
package com.dalveria.tw.view.activity

import android.content.Intent
import android.os.Looper
import android.view.Menu
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity
import com.dalveria.tw.enumeration.OrderType
import com.dalveria.tw.enumeration.TransportType
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.shows
import com.dalveria.tw.view.fragment.FeeDetailFragment
import com.dalveria.tw.view.fragment.MemberManagementFragment
import com.dalveria.tw.view.fragment.PaymentCustomsFragment
import com.dalveria.tw.call
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import java.util.Locale
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenu
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class OrderRecordActivityTest : BackendAppTest() {

    /**
     * Looked up in Koin's global container on every access, so it resolves against whatever the
     * running app has registered when the call is made.
     */
    private val repository get() = GlobalContext.get().get<ServerApiRepository>()

    /** Calls the server as the app does and gives the answer (setup that other screens do). */
    private fun rows(orderType: OrderType): List<JSONObject> {
        // Expects a body shaped as {"data":{"list":[...]}}; if either key is missing, a
        // JSONException is thrown and the test fails.
        val list = JSONObject(call { repository.getMemberSiteOrderList(orderType, it) }).getJSONObject("data").getJSONArray("list")
        // Copies the JSONArray into a Kotlin list so callers can use first; an empty array gives
        // an empty list, and the caller's first then throws NoSuchElementException.
        return (0 until list.length()).map { list.getJSONObject(it) }
    }

    /** A shipment from Japan informed, billed, given address and delivery, and paid (the billing
     * service's part, which its stand-in never does, is taken by the test). Returns its inform id. */
    private fun paidShipment(): String {
        // Takes the first shipment-inform row from warehouse jp01; the backend data must hold such
        // an order or first throws.
        val order = rows(OrderType.SHIPMENT_INFORM).first { it.getString("warehouse_code") == "jp01" }.getString("ship_order_id")
        call { repository.informShip(JSONArray().put(order), "0", "8", TransportType.DIRECT, "", it) }
        call { repository.updateAddressInfo("", "Lin", "Taiwan", "8", "", "No. 1 Road", "LIN", "", "", "100", "1 Road", "0912345678", it) }
        // The PAYMENT list is read only after this step, and its first row is taken as the
        // shipment just informed.
        backend.backOffice()
        val informId = rows(OrderType.PAYMENT).first().getString("inform_ship_id")
        val invoice = PriceOrderDetailEntity(call { repository.getPriceOrderDetail(informId, it) })
        // Takes the first memberaddress_id made of word characters in the raw answer; the !! fails
        // the test if the member has no address.
        val addressId = Regex("\"memberaddress_id\":\"(\\w+)").find(call { repository.getAddressInfoGetList(false, it) })!!.groupValues[1]
        call {
            // Links the invoice's first package to that address with ems delivery, no insurance
            // and no hoped-for date.
            repository.updateBoxInfo(JSONArray().put(JSONObject().put("package_num", invoice.packageInfos[0].packageNumber)
                .put("address_id", addressId).put("ship_short_code", "ems").put("enabled_insurance", "0").put("hope_ship_date", "")), it)
        }
        // The invoice is read again after the box update, so the total includes the chosen
        // delivery.
        val total = PriceOrderDetailEntity(call { repository.getPriceOrderDetail(informId, it) }).totalInfo.totalFinal.toDouble()
        backend.billing { _, _ -> true }
        // The amount is sent in hundredths with no decimals, e.g. a total of 1234.5 gives 123450.0
        // and "%.0f" gives "123450"; Locale.US keeps the digits ASCII.
        call { repository.paymentProcess("src_test_paid", String.format(Locale.US, "%.0f", total * 100), informId, arrayOf(""), it) }
        return informId
    }

    @Test
    fun aPaidShipmentIsListedAndItsDetailShowsFeesAndReadOnlyCustoms() {
        logIn()
        // Opens the intent that logIn left as the next started activity.
        val main = open<MainActivity>(nextStarted())
        val informId = paidShipment()

        // Calls the navigation listener directly instead of opening the drawer and tapping the
        // item.
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_mem_center))
        waitFor { main.supportFragmentManager.findFragmentById(R.id.flContent) is MemberManagementFragment }
        main.findViewById<View>(R.id.viewOrderRecord).performClick()
        val records = open<OrderRecordActivity>(nextStarted())
        val list = records.findViewById<RecyclerView>(R.id.recyclerView)
        // The empty list shows one "no data" row until the records come.
        waitFor { shows(list, informId) }
        // After loading, the list holds exactly one row, the only paid shipment, which replaces
        // the "no data" row.
        assertEquals(1, list.childCount)

        list.getChildAt(0).performClick()
        val detailIntent = nextStarted()
        // The flag is true because the shipment came from warehouse jp01.
        assertTrue(detailIntent.getBooleanExtra(PaymentDetailActivity.EXTRA_PACKAGE_IS_JP, false))
        val detail = open<PaymentDetailActivity>(detailIntent)
        // The scroll view turning visible is the sign that the detail has loaded.
        waitFor { detail.findViewById<View>(R.id.scrollView)?.visibility == View.VISIBLE }

        detail.findViewById<View>(R.id.llCheckDetail).performClick()
        // Runs the queued fragment transaction so the container holds the new fragment before it
        // is read.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(detail.supportFragmentManager.findFragmentById(R.id.fragmentContainer) is FeeDetailFragment)
        // Back pops the fee fragment, and the detail's scroll view shows again.
        detail.onBackPressed()
        waitFor { detail.findViewById<View>(R.id.scrollView)?.visibility == View.VISIBLE }

        detail.findViewById<View>(R.id.llShippingDetail).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val customs = detail.supportFragmentManager.findFragmentById(R.id.fragmentContainer) as PaymentCustomsFragment
        assertTrue(shows(customs.requireView(), "Matcha set"))
        // An empty RoboMenu shows whether the customs fragment adds any items; zero items means it
        // offers no save action and is read-only.
        val menu: Menu = RoboMenu(detail)
        customs.onCreateOptionsMenu(menu, detail.menuInflater)
        assertEquals(0, menu.size())
    }

    @Test
    fun aDetailLeftBeforeTheServerRefusesItDoesNotCrash() {
        logIn()
        open<MainActivity>(nextStarted())
        // The intent is built by hand with an inform id that the server does not know.
        val intent = Intent(RuntimeEnvironment.getApplication(), PaymentDetailActivity::class.java)
            .putExtra(PaymentDetailActivity.EXTRA_INFORM_ID, "JP000000")
        // The activity is created and started but not resumed; the waiting dialog is already up
        // after these steps.
        val detail = Robolectric.buildActivity(PaymentDetailActivity::class.java, intent).create().start()
        // The dialog is captured now because it is the wait message whose closing is awaited
        // below.
        val waiting = ShadowDialog.getLatestDialog()
        // The screen is stopped and destroyed before the reply arrives; if the late callback
        // touches the dead screen, the exception fails the test.
        detail.stop().destroy()
        // The server's "not found" comes after the screen is gone; it only closes the wait message.
        waitFor { !waiting.isShowing }
    }
}
