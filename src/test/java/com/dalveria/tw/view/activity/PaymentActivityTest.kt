/*
 * Drives PaymentActivity end to end against the test backend. billedInvoice logs in and informs
 * the order of one warehouse through the repository, running back-office passes before and after.
 * openInvoice reaches the invoice the way a member does and returns its controller, so tests can
 * pause, resume or recreate it. The tests cover a jp01 invoice given address, delivery and
 * insurance and then failed through SoftBank; a us01 invoice declined by card and failed through
 * Alipay; and a saved customs price. The failed-payment tests confirm through the server that the
 * invoice holds no paid_info.
 */
package com.dalveria.tw.view.activity

import android.app.Activity
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.enumeration.OrderType
import com.dalveria.tw.enumeration.TransportType
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.shows
import com.dalveria.tw.view.fragment.FeeDetailFragment
import com.dalveria.tw.view.fragment.PaymentCustomsFragment
import com.dalveria.tw.call
import com.dalveria.tw.waitFor
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.util.Calendar
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.fakes.RoboMenuItem
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PaymentActivityTest : BackendAppTest() {

    /**
     * Looked up in Koin's global container on every access, so it resolves against whatever the
     * running app has registered when the call is made.
     */
    private val repository get() = GlobalContext.get().get<ServerApiRepository>()

    /** Calls the server as the app does and gives the answer (setup that other screens do). */
    private fun find(regex: String, text: String) = Regex(regex).find(text)!!.groupValues[1]

    /** Logs in, informs the shipment of the order in [warehouse] and lets the warehouse bill it. */
    private fun billedInvoice(warehouse: String): MainActivity {
        logIn()
        val main = open<MainActivity>(nextStarted())
        // This pass runs before the order list is read, and the second pass below runs after the
        // shipment is informed and given an address.
        backend.backOffice()
        val orders = call { repository.getMemberSiteOrderList(OrderType.SHIPMENT_INFORM, it) }
        val list = JSONObject(orders).getJSONObject("data").getJSONArray("list")
        val order = (0 until list.length()).map { list.getJSONObject(it) }
            .first { it.getString("warehouse_code") == warehouse }.getString("ship_order_id")
        // Informs just the chosen order, and updateAddressInfo then sets the recipient the tests
        // later look for ("Lin").
        call { repository.informShip(JSONArray().put(order), "0", "8", TransportType.DIRECT, "", it) }
        call { repository.updateAddressInfo("", "Lin", "Taiwan", "8", "", "No. 1 Road", "LIN", "", "", "100", "1 Road", "0912345678", it) }
        backend.backOffice()
        return main
    }

    /** Opens the invoice as a member does: order list, "payment" tab, the row's pay button. */
    private fun openInvoice(main: MainActivity): ActivityController<PaymentActivity> {
        val lists = openOrderLists(main)
        // Waits until the pager has an adapter; setting currentItem earlier would find no pages to
        // select.
        waitFor { lists.view?.findViewById<ViewPager>(R.id.viewPager)?.adapter != null }
        // Assumes the pager's pages are in the same order as OrderType, so the enum's ordinal is
        // the payment tab's index.
        lists.requireView().findViewById<ViewPager>(R.id.viewPager).currentItem = OrderType.PAYMENT.ordinal
        var pay: View? = null
        waitFor {
            // Several page fragments can exist at once; only the resumed one with userVisibleHint
            // is the page shown, and its first row's pay button is used when visible.
            pay = lists.childFragmentManager.fragments.filter { it.isResumed && it.userVisibleHint }
                .mapNotNull { it.view?.findViewById<RecyclerView>(R.id.recyclerView)?.getChildAt(0)?.findViewById<View>(R.id.tvPay) }
                .firstOrNull { it.visibility == View.VISIBLE }
            pay != null
        }
        pay!!.performClick()
        // setup() creates, starts and resumes the activity; the controller is returned so tests
        // can drive its lifecycle.
        val payment = Robolectric.buildActivity(PaymentActivity::class.java, nextStarted()).setup()
        waitFor { payment.get().findViewById<View>(R.id.scrollView)?.visibility == View.VISIBLE }
        return payment
    }

    /**
     * Assumes the latest dialog after tapping pay is the confirmation AlertDialog, and confirms it
     * with its positive button.
     */
    private fun PaymentActivity.confirmPay() {
        findViewById<View>(R.id.buttonPayment).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    /** The next screen [activity] started for a result that fits [match] (earlier ones are passed over). */
    private fun startedForResult(activity: Activity, match: (Intent) -> Boolean): ShadowActivity.IntentForResult {
        var found: ShadowActivity.IntentForResult? = null
        // Each poll takes one entry from Robolectric's queue; an entry that does not match is
        // dropped, so the next poll looks at the following one.
        waitFor { found = shadowOf(activity).nextStartedActivityForResult?.takeIf { match(it.intent) }; found != null }
        return found!!
    }

    /**
     * Runs everything queued on the main looper, such as fragment commits, before the test goes
     * on.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    @Test
    fun theInvoiceGetsAddressDeliveryAndInsuranceAndSoftBankLeavesItUnpaid() {
        val screen = openInvoice(billedInvoice("jp01"))
        val payment = screen.get()

        // Address and delivery.
        payment.findViewById<View>(R.id.tvChooseDeliver).performClick()
        // Built as a controller rather than opened so the same screen can be recreated below.
        val addressScreen = Robolectric.buildActivity(PaymentAddressActivity::class.java, nextStarted()).setup()
        var address = addressScreen.get()
        val rows = address.findViewById<RecyclerView>(R.id.recyclerView)
        // Rows appear once the member's address list has loaded.
        waitFor { rows.childCount > 0 }
        rows.getChildAt(0).performClick()
        address.findViewById<View>(R.id.buttonNext).performClick()
        waitFor { (address.findViewById<ViewGroup>(R.id.llDeliverWays)?.childCount ?: 0) > 0 }
        // Recreated (as on rotation), the screen stays on the delivery step.
        address = addressScreen.recreate().get()
        // The recreated activity rebuilds its views, so the test waits again for the delivery
        // options.
        waitFor { (address.findViewById<ViewGroup>(R.id.llDeliverWays)?.childCount ?: 0) > 0 }
        // A Saturday picked for EMS is refused once SAL, which excludes Saturdays, is chosen instead.
        address.findViewById<ViewGroup>(R.id.llDeliverWays).getChildAt(0).performClick()
        // Adds at least one day, so the date is the next Saturday after today; if today is a
        // Saturday, it is seven days ahead.
        val saturday = Calendar.getInstance().apply { do { add(Calendar.DATE, 1) } while (get(Calendar.DAY_OF_WEEK) != Calendar.SATURDAY) }
        address.findViewById<View>(R.id.textViewChooseDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // Calendar's month is 0-based, as updateDate expects, so it is passed as is.
            updateDate(saturday[Calendar.YEAR], saturday[Calendar.MONTH], saturday[Calendar.DAY_OF_MONTH])
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        address.findViewById<ViewGroup>(R.id.llDeliverWays).getChildAt(1).performClick()
        address.findViewById<View>(R.id.buttonConfirm).performClick()
        assertTrue(shows(ShadowDialog.getLatestDialog().window!!.decorView, address.getString(R.string.payment_deliver_date_sunday)))
        // Closes the refusal dialog before the first option is picked again.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        // The first option is picked again, insurance is turned on and the choice confirmed; the
        // screen finishing shows the server accepted it.
        address.findViewById<ViewGroup>(R.id.llDeliverWays).getChildAt(0).performClick()
        address.findViewById<View>(R.id.buttonInsurance).performClick()
        address.findViewById<View>(R.id.buttonConfirm).performClick()
        waitFor { address.isFinishing }

        // Back on the invoice, it is loaded again with what was chosen.
        screen.pause().resume()
        waitFor { payment.findViewById<View>(R.id.scrollView).visibility == View.VISIBLE }
        val root = payment.window.decorView
        assertTrue(shows(root, "Lin"))
        // The expected line is built from the same format string with the "yes" text, so it does
        // not depend on the language.
        assertTrue(shows(root, String.format(payment.getString(R.string.payment_selected_insurance), payment.getString(R.string.common_str_yes))))
        // The pay button is expected to be enabled once address and delivery are set.
        assertTrue(payment.findViewById<View>(R.id.buttonPayment).isEnabled)

        // Fee detail, and back.
        payment.findViewById<View>(R.id.viewCheckDetail).performClick()
        idle()
        // The fee detail is shown in layout_container_payment over the invoice.
        assertTrue(payment.supportFragmentManager.findFragmentById(R.id.layout_container_payment) is FeeDetailFragment)
        payment.onBackPressed()
        waitFor { payment.findViewById<View>(R.id.scrollView)?.visibility == View.VISIBLE }

        // SoftBank: the page posts the order to the payment service, which sends it to the error address.
        payment.confirmPay()
        // Passes over any other activity the invoice started for a result until the SoftBank web
        // screen appears.
        val forResult = startedForResult(payment) { it.component?.className == SoftBankPayWebActivity::class.java.name }
        val web = open<SoftBankPayWebActivity>(forResult.intent)
        val webView = web.findViewById<WebView>(R.id.webView)
        // The payment page was given to the WebView as data, so its HTML is read back from the
        // shadow.
        val page = shadowOf(webView).lastLoadDataWithBaseURL.data
        // Rebuilds the browser's form post: each hidden input's value has &amp; turned back into &
        // and is then URL-encoded in UTF-8, e.g. "a&amp;b" becomes "a%26b", with pairs joined by
        // &.
        val form = Regex("<input name=\"(\\w+)\" type=\"hidden\" value=\"(.*?)\" />").findAll(page)
            .joinToString("&") { it.groupValues[1] + "=" + URLEncoder.encode(it.groupValues[2].replace("&amp;", "&"), "UTF-8") }
        val answer = post(find("action=\"(.*?)\"", page), form)
        // The link in the service's answer is handed to onPageStarted as if the WebView had
        // navigated there; the web screen is expected to finish on it.
        shadowOf(webView).webViewClient.onPageStarted(webView, find("href=\"(.*?)\"", answer), null)
        assertTrue(web.isFinishing)
        // Robolectric delivers no result by itself, so the web screen's result code is handed to
        // the invoice along with the request intent.
        shadowOf(payment).receiveResult(forResult.intent, shadowOf(web).resultCode, null)
        idle()
        assertTrue(shows(ShadowDialog.getLatestDialog().window!!.decorView, payment.getString(R.string.payment_soft_bank_failed)))
        assertFalse(payment.isFinishing)
        // The invoice is checked on the server: it still has no paid_info after the failed
        // payment. The extra is read by its literal key name.
        assertFalse(call { repository.getPriceOrderDetail(payment.intent.getStringExtra("EXTRA_WMS_INFORM_SHIP_ID")!!, it) }.contains("paid_info"))
    }

    @Test
    fun aDeclinedCardAndAFailedAlipayLeaveTheInvoiceOpen() {
        val main = billedInvoice("us01")
        // Address and delivery as the address step sends them.
        val informId = find("\"inform_ship_id\":\"(\\w+)", call { repository.getMemberSiteOrderList(OrderType.PAYMENT, it) })
        val invoice = call { repository.getPriceOrderDetail(informId, it) }
        val addressId = find("\"memberaddress_id\":\"(\\w+)", call { repository.getAddressInfoGetList(false, it) })
        call {
            // Sets the box info the way the address step would, here with ups delivery and no
            // insurance, so the invoice opens ready to pay.
            repository.updateBoxInfo(JSONArray().put(JSONObject().put("package_num", find("\"package_num\":\"(\\w+)", invoice))
                .put("address_id", addressId).put("ship_short_code", "ups").put("enabled_insurance", "0").put("hope_ship_date", "")), it)
        }
        val payment = openInvoice(main).get()

        // Pay method: card. The server accepts the amount; the card stand-in declines.
        payment.findViewById<View>(R.id.textViewSelectPayment).performClick()
        // Item 0 of the payment-method list is the card.
        ShadowDialog.getLatestDialog().let { (it as AlertDialog).listView.performItemClick(null, 0, 0) }
        payment.confirmPay()
        val card = open<StripeCardPayActivity>(startedForResult(payment) { it.component?.className == StripeCardPayActivity::class.java.name }.intent)
        // The card widget's first three children are taken as number, expiry and CVC fields, in
        // that order.
        card.findViewById<ViewGroup>(R.id.cardMultilineWidget).let {
            (it.getChildAt(0) as EditText).setText("4242424242424242")
            (it.getChildAt(1) as EditText).setText("12/30")
            (it.getChildAt(2) as EditText).setText("123")
        }
        card.findViewById<View>(R.id.buttonStripePay).performClick()
        // The toast text comes from the card service's decline; the card screen stays open for
        // another try.
        waitFor { ShadowToast.getTextOfLatestToast() == "Your card was declined." }
        assertFalse(card.isFinishing)

        // Pay method: Alipay. The stand-in's redirect comes back with a source that failed.
        payment.findViewById<View>(R.id.textViewSelectPayment).performClick()
        // Item 1 of the payment-method list is Alipay.
        ShadowDialog.getLatestDialog().let { (it as AlertDialog).listView.performItemClick(null, 1, 1) }
        payment.confirmPay()
        val aliRequest = startedForResult(payment) { it.component?.className == StripeAliPayActivity::class.java.name }.intent
        val aliPay = Robolectric.buildActivity(StripeAliPayActivity::class.java, aliRequest).setup()
        val ali = aliPay.get()
        // The Alipay screen opens a browser with ACTION_VIEW; the test does not load that page but
        // sends its data URI back to the screen through newIntent as the redirect.
        val browser = startedForResult(ali) { it.action == Intent.ACTION_VIEW }.intent
        aliPay.newIntent(Intent(Intent.ACTION_VIEW, browser.data))
        waitFor { ShadowDialog.getLatestDialog()?.let { shows(it.window!!.decorView, ali.getString(R.string.payment_soft_bank_failed)) } == true }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnConfirm).performClick()
        assertTrue(ali.isFinishing)
        // The failed source ends the Alipay screen with RESULT_CANCELED, which is passed on to the
        // invoice below.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(ali).resultCode)
        shadowOf(payment).receiveResult(aliRequest, shadowOf(ali).resultCode, null)
        assertFalse(payment.isFinishing)
        assertFalse(call { repository.getPriceOrderDetail(informId, it) }.contains("paid_info"))
    }

    @Test
    fun aTypedCustomsPriceIsSavedAsTyped() {
        val payment = openInvoice(billedInvoice("us01")).get()
        payment.findViewById<View>(R.id.llShippingDetail).performClick()
        idle()
        val customs = payment.supportFragmentManager.findFragmentById(R.id.layout_container_payment) as PaymentCustomsFragment
        customs.requireView().findViewById<EditText>(R.id.etItemCustoms).setText("19.99")
        // Triggers the save action directly with a RoboMenuItem instead of through a toolbar menu.
        customs.onOptionsItemSelected(RoboMenuItem(R.id.action_save))
        val informId = payment.intent.getStringExtra("EXTRA_WMS_INFORM_SHIP_ID")!!
        // The fragment is removed once saving is done, so the server is read only after that.
        waitFor { !customs.isAdded }
        // The stored value must be the exact text "19.99", neither rounded nor reformatted.
        assertTrue(call { repository.getPriceOrderDetail(informId, it) }.contains("\"item_customs\":\"19.99\""))
    }

    /** The browser's part: posts the form and gives the page the payment service answers. */
    private fun post(url: String, form: String): String {
        // Opens a plain HTTP connection to the form's action address.
        val connection = URL(url).openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
        // The form is already URL-encoded ASCII, so the platform default charset from toByteArray
        // does not change it.
        connection.outputStream.use { it.write(form.toByteArray()) }
        // Reads the whole answer as a string; with an error status, inputStream throws and the
        // test fails.
        return connection.inputStream.use { String(it.readBytes()) }
    }
}
