/*
 * Opens a payment page for an order passed in the intent by turning its fields and detail rows
 * into hidden inputs of a self-submitting HTML form, which the WebView loads so the POST to
 * payment_link_url runs when the page renders. The WebViewClient then follows navigation.
 * onPageStarted matches each URL against a fixed success redirect and the order's cancel and error
 * URLs, sets a result code and finishes. shouldOverrideUrlLoading finishes on http(s) URLs
 * containing success_url or cancel_url. The client callbacks dereference softBankOrder with !!,
 * and the only page load happens inside initViews after the order is read, so they run with it
 * set.
 */
package com.dalveria.tw.view.activity

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.graphics.PorterDuff
import android.os.Bundle
import android.text.TextUtils
import android.view.MenuItem
import android.view.View
import android.webkit.URLUtil
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.softbank.SoftBankOrder

import kotlinx.android.synthetic.main.activity_soft_bank_pay_web.*

import timber.log.Timber

class SoftBankPayWebActivity : BaseActivity() {

    /**
     * Read from the intent in initViews; null when the extra is missing, and then no page is ever
     * loaded.
     */
    private var softBankOrder: SoftBankOrder? = null

    companion object {

        /**
         * DONE is set only when SOFT_BANK_SUCCESS_URL starts loading and FAILED only for
         * error_url; cancel paths finish without calling setResult, so the caller gets the
         * activity's default result.
         */
        const val RESULT_CODE_PAYMENT_DONE = 3801
        const val RESULT_CODE_PAYMENT_FAILED = 3800

        const val EXTRA_SOFT_BANK_ORDER = "EXTRA_SOFT_BANK_ORDER"

        /**
         * Compared by exact equality in onPageStarted, not by substring.
         */
        private const val SOFT_BANK_SUCCESS_URL = "softbank://url-redirect/success"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_soft_bank_pay_web)
        Timber.d("onCreate()")
        // Must come after setContentView because initViews reaches the views through synthetic
        // properties.
        initViews()
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun initViews() {
        // set action bar with back button
        setTitle(R.string.app_name)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // initial progress bar color
        progressBar.indeterminateDrawable
            .setColorFilter(
                ContextCompat.getColor(this, R.color.colorPrimary),
                PorterDuff.Mode.SRC_IN
            )

        // initial web view
        webView.settings.javaScriptEnabled = true
        // JavaScript stays enabled for the body onload handler that submits the generated form.
        webView.settings.setSupportZoom(true)
        webView.settings.builtInZoomControls = true
        webView.settings.displayZoomControls = false
        webView.settings.useWideViewPort = true
        webView.settings.loadWithOverviewMode = true
        // Attached before postDataToSoftBank loads the form so that the navigations coming back
        // from the payment site reach this client.
        webView.webViewClient = webViewClient

        // The nullable cast turns a missing extra into null rather than an exception; an extra of
        // another type would still throw ClassCastException.
        softBankOrder = intent.getSerializableExtra(EXTRA_SOFT_BANK_ORDER) as SoftBankOrder?
        Timber.d("softBankOrder: $softBankOrder")

        // Keys are the posted form field names; mapOf keeps insertion order, so the hidden inputs
        // are written in exactly this order, with amount converted to text.
        softBankOrder?.let { softBankOrder ->
            val mapParams = mapOf(
                "pay_method" to softBankOrder.pay_method,
                "merchant_id" to softBankOrder.merchant_id,
                "service_id" to softBankOrder.service_id,
                "cust_code" to softBankOrder.cust_code,
                "sps_cust_no" to softBankOrder.sps_cust_no,
                "sps_payment_no" to softBankOrder.sps_payment_no,
                "order_id" to softBankOrder.order_id,
                "item_id" to softBankOrder.item_id,
                "pay_item_id" to softBankOrder.pay_item_id,
                "item_name" to softBankOrder.item_name,
                "tax" to softBankOrder.tax,
                "amount" to softBankOrder.amount.toString(),
                "pay_type" to softBankOrder.pay_type,
                "auto_charge_type" to softBankOrder.auto_charge_type,
                "service_type" to softBankOrder.service_type,
                "div_settele" to softBankOrder.div_settele,
                "last_charge_month" to softBankOrder.last_charge_month,
                "camp_type" to softBankOrder.camp_type,
                "tracking_id" to softBankOrder.tracking_id,
                "terminal_type" to softBankOrder.terminal_type,
                "success_url" to softBankOrder.success_url,
                "cancel_url" to softBankOrder.cancel_url,
                "error_url" to softBankOrder.error_url,
                "pagecon_url" to softBankOrder.pagecon_url,
                "free1" to softBankOrder.free1,
                "free2" to softBankOrder.free2,
                "free3" to softBankOrder.free3,
                "free_csv" to softBankOrder.free_csv,
                "request_date" to softBankOrder.request_date,
                "limit_second" to softBankOrder.limit_second,
                "hashkey" to softBankOrder.hashkey,
                "sps_hashcode" to softBankOrder.sps_hashcode
            )
            // The progress bar is shown at once and hidden again by onPageFinished.
            postDataToSoftBank(softBankOrder, mapParams.entries)
            progressBar.visibility = View.VISIBLE
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The toolbar's up arrow behaves like the back key.
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Builds a page whose body onload submits form1, so the POST runs as soon as loadDataWithBaseURL renders
     * it. Every name and value goes through htmlAttr, so a quote or ampersand can't break out of
     * an attribute.
     */
    private fun postDataToSoftBank(softBankOrder: SoftBankOrder, postData: Collection<Map.Entry<String, String>>) {
        val stringBuilder = StringBuilder()
        stringBuilder.append("<html><head></head>")
        stringBuilder.append("<body onload=form1.submit()>")
        stringBuilder.append(
            String.format(
                "<form id=\"form1\" action=\"%s\" method=\"%s\">",
                htmlAttr(softBankOrder.payment_link_url), "post"
            )
        )

        // data
        postData.forEach { data ->
            val name = data.key
            val value = data.value
            stringBuilder.append(String.format("<input name=\"%s\" type=\"hidden\" value=\"%s\" />", htmlAttr(name), htmlAttr(value)))
        }

        // detail
        softBankOrder.orderDetail.forEach { orderDetail ->
            stringBuilder.append(String.format("<input name=\"dtl_rowno\" type=\"hidden\" value=\"%s\" />", htmlAttr(orderDetail.dtl_rowno)))
            // Each detail row repeats the same dtl_* names, so the form posts them as repeated
            // fields in row order; a null field is sent as the text "null" because htmlAttr calls
            // toString.
            stringBuilder.append(String.format("<input name=\"dtl_item_id\" type=\"hidden\" value=\"%s\" />", htmlAttr(orderDetail.dtl_item_id)))
            stringBuilder.append(String.format("<input name=\"dtl_item_name\" type=\"hidden\" value=\"%s\" />", htmlAttr(orderDetail.dtl_item_name)))
            stringBuilder.append(String.format("<input name=\"dtl_item_count\" type=\"hidden\" value=\"%s\" />", htmlAttr(orderDetail.dtl_item_count)))
            stringBuilder.append(String.format("<input name=\"dtl_tax\" type=\"hidden\" value=\"%s\" />", htmlAttr(orderDetail.dtl_tax)))
            stringBuilder.append(String.format("<input name=\"dtl_amount\" type=\"hidden\" value=\"%s\" />", htmlAttr(orderDetail.dtl_amount)))
            stringBuilder.append(String.format("<input name=\"dtl_free1\" type=\"hidden\" value=\"%s\" />", htmlAttr(orderDetail.dtl_free1)))
            stringBuilder.append(String.format("<input name=\"dtl_free2\" type=\"hidden\" value=\"%s\" />", htmlAttr(orderDetail.dtl_free2)))
            stringBuilder.append(String.format("<input name=\"dtl_free3\" type=\"hidden\" value=\"%s\" />", htmlAttr(orderDetail.dtl_free3)))
        }

        stringBuilder.append("</form></body></html>")
        Timber.d("stringBuilder: %s", stringBuilder.toString())

        // The page is passed as a string with UTF-8 encoding, so non-ASCII item names survive into
        // the form values.
        webView.loadDataWithBaseURL(null, stringBuilder.toString(), "text/html", "UTF-8", null)
    }

    /**
     * Escapes <, >, &, ' and ". For example, a"b&c becomes a&quot;b&amp;c.
     */
    private fun htmlAttr(value: Any?): String = TextUtils.htmlEncode(value.toString())

    /**
     * Property initialisers run when the activity is constructed, so this client already exists
     * when initViews assigns it.
     */
    private val webViewClient = object : WebViewClient() {

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            super.onPageStarted(view, url, favicon)

            // Shown on every navigation and hidden in onPageFinished, so it tracks each page in
            // the payment flow.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE

            Timber.d("url: $url, success_url: ${softBankOrder!!.success_url}, cancel_url: ${softBankOrder!!.cancel_url}, error_url: ${softBankOrder!!.error_url}")
            // The first matching branch wins; if an order's cancel_url equals its error_url, the
            // cancel branch runs and no failure code is set. URLs matching none of the branches
            // just keep loading.
            when (url) {
                SOFT_BANK_SUCCESS_URL -> {
                    findViewById<WebView>(R.id.webView).visibility = View.INVISIBLE
                    setResult(RESULT_CODE_PAYMENT_DONE)
                    finish()
                }
                // Unlike the other two branches, this one finishes without setting a result.
                softBankOrder!!.cancel_url -> {
                    findViewById<WebView>(R.id.webView).visibility = View.INVISIBLE
                    finish()
                }
                softBankOrder!!.error_url -> {
                    findViewById<WebView>(R.id.webView).visibility = View.INVISIBLE
                    setResult(RESULT_CODE_PAYMENT_FAILED)
                    finish()
                }
            }
        }

        // Returning true stops the WebView from loading http(s) URLs that contain the order's
        // success_url or cancel_url as a substring, and closes the activity with no result, as a
        // cancel does: only SOFT_BANK_SUCCESS_URL in onPageStarted reports a payment. Every other
        // URL, error_url included, loads normally and reaches onPageStarted.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Timber.d("url: $url")
            var flag = false
            // Uses contains, so for example success_url followed by a query string still matches;
            // both checks run, and a URL containing both values calls finish twice.
            if (URLUtil.isNetworkUrl(url) && url.contains(softBankOrder!!.success_url)) {
                flag = true
                finish()
            }
            if (URLUtil.isNetworkUrl(url) && url.contains(softBankOrder!!.cancel_url)) {
                flag = true
                finish()
            }
            return flag
        }

        override fun onPageFinished(view: WebView, url: String) {
            super.onPageFinished(view, url)
            Timber.d("url: $url")

            // Hidden after each finished page, matching the show in onPageStarted.
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        }
    }
}
