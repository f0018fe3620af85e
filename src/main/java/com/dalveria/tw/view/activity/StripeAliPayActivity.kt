/*
 * Runs one AliPay payment through Stripe Sources. On start it reads the price, coupons and inform
 * id from the launching intent, creates an AliPay source for the member and opens the source's
 * redirect URL in a browser. When the browser comes back through a deep link, onNewIntent checks
 * the link against the stored source, fetches it again, and either sends its id to the server's
 * payment process or shows a failure dialog. The source field is shared by these callbacks, so
 * initViews must have stored it before onNewIntent or onActivityResult can use it. Each outcome
 * dialog closes the activity, and only the success dialog sets RESULT_CODE_PAYMENT_DONE.
 */
package com.dalveria.tw.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.Source
import com.stripe.android.model.SourceParams
import com.dalveria.tw.R
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * A view class shows to the user is that it connect to the AliPay payment gateway.
 */
class StripeAliPayActivity : BaseActivity() {

    /**
     * Injected lazily through Koin; sends the chargeable source id to the server.
     */
    private val serverApiRepository: ServerApiRepository by inject()
    /**
     * Supplies the member name and email that the source is created with.
     */
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()
    /**
     * Built on first use from the publishable key held by PaymentConfiguration.
     */
    private val stripe: Stripe by lazy {
        Stripe(applicationContext, PaymentConfiguration.getInstance(applicationContext).publishableKey)
    }
    /**
     * Set by initViews. onNewIntent compares the return link against it, and onActivityResult
     * fetches it again.
     */
    private var source: Source? = null
    /**
     * getSource parses this with toLong, so "1500" becomes 1500L, while a value like "15.00"
     * throws NumberFormatException.
     */
    private var price: String? = null
    /**
     * processPayment unwraps this with !!, so the payment step needs the coupons extra to be
     * present, even if the array is empty.
     */
    private var coupons: Array<String>? = null
    private var informId: String? = null
    /**
     * Holds whichever outcome dialog is showing, so that dialog's button can dismiss it.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * 點擊確定按鈕
     */
    private val onDialogListener = object : View.OnClickListener {

        override fun onClick(view: View) {
            // Only the success dialog uses this listener, so only a payment the server took reports
            // RESULT_CODE_PAYMENT_DONE to the caller.
            setResult(RESULT_CODE_PAYMENT_DONE)
            alertDialog!!.dismiss()
            finish()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_stripe_ali_pay)
        Timber.d("onCreate()")
        // 設定標題與返回按鈕
        title = getString(R.string.payment_order_confirm)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        intent.run {
            price = getStringExtra(EXTRA_PRICE)
            coupons = getStringArrayExtra(EXTRA_COUPONS)
            informId = getStringExtra(EXTRA_INFORM_ID)
            Timber.d("price: $price, coupons: ${coupons?.joinToString()}, informId: $informId")
        }
        // Without both extras no source is created and the browser is never opened.
        if (price != null && informId != null) {
            initViews()
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        Timber.d("onNewIntent()")
        // Stores the deep link so that later calls to getIntent return it instead of the original
        // launch intent.
        setIntent(intent)
        intent.data?.let { uri: Uri ->
            uri.query?.let {
                val clientSecret: String? = uri.getQueryParameter(QUERY_CLIENT_SECRET)
                val sourceId: String? = uri.getQueryParameter(QUERY_SOURCE_ID)
                if (clientSecret != null && sourceId != null) {
                    // Only a link carrying this activity's own source id and client secret
                    // continues the flow. The !! assumes initViews has already stored the source.
                    if (clientSecret == source!!.clientSecret && sourceId == source!!.id) {
                        Timber.d("sourceId: $sourceId, id: ${source!!.id}")
                        // The Stripe fetch blocks, so it runs on an IO coroutine.
                        CoroutineScope(Dispatchers.IO).launch {
                            getSource(sourceId, clientSecret)?.let { source: Source ->
                                Timber.d("source id: ${source.id}, status: ${source.status}")
                                // Chargeable means the customer approved the payment in AliPay.
                                // Any other status, such as failed or canceled, leads to the
                                // failure dialog.
                                if (source.status == Source.Status.Chargeable) {
                                    processPayment(source.id!!)
                                } else {
                                    // Dialogs must be built on the main thread, so the call
                                    // switches back from IO.
                                    launch(Dispatchers.Main) {
                                        Timber.e("Payment error!")
                                        showPaymentFailureDialog()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    /**
     * 記錄按下的鍵碼後交由預設處理
     *
     * @param keyCode   鍵碼
     * @param event     按鍵事件
     * @return          預設處理的結果
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        Timber.d("keyCode: $keyCode")
        return super.onKeyDown(keyCode, event)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("requestCode: $requestCode, resultCode: $resultCode")
        when (requestCode) {
            // Runs when the browser started by initViews returns.
            REQUEST_CODE_BROWSER -> {
                source?.let { source: Source ->
                    CoroutineScope(Dispatchers.IO).launch {
                        // Fetches the source again to read its current status rather than the
                        // status it had at creation.
                        getSource(source.id!!, source.clientSecret!!)?.let {
                            Timber.d("source id: ${it.id}, status: ${it.status}")
                            // 來源仍為待處理狀態時，結束此頁面
                            if (it.status == Source.Status.Pending) {
                                Timber.d("Does not do payment flow.")
                                finish()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 回應 Appbar 上選單(左上角)
     *
     * @param item 選項按鈕物件
     * @return true：此函數已處理好，不再往事件傳遞
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                onBackPressed()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    /**
     * Shows progress, creates the source on IO, then hands its redirect URL to a browser. The
     * progress dialog is dismissed on the main thread only after the source exists.
     */
    private fun initViews() {
        progressDialog.show()
        CoroutineScope(Dispatchers.IO).launch {
            source = getSource()
            source?.let { source: Source ->
                val sourceId: String? = source.id
                // An AliPay source carries a redirect, and the customer approves the payment at
                // its URL.
                val redirect: Source.Redirect = source.redirect!!
                Timber.d("source id: $sourceId, url: ${redirect.url}")
                val url: String? = redirect.url
                val intent = Intent(Intent.ACTION_VIEW)
                intent.data = Uri.parse(url)
                // Started for a result so that onActivityResult can check the source status when
                // the browser closes.
                startActivityForResult(intent, REQUEST_CODE_BROWSER)
                launch(Dispatchers.Main) {
                    progressDialog.dismiss()
                }
            }
        }
    }

    /**
     * Wraps the blocking createSourceSynchronous in a suspend call. It runs in its own IO
     * coroutine and resumes the continuation with the result, which may be null.
     */
    private suspend fun getSource(): Source? = suspendCoroutine { continuation: Continuation<Source?> ->
        val memberName: String = dalveriaSharedPreferencesRepository.memberName
        val memberEmail: String = dalveriaSharedPreferencesRepository.memberEmail
        // Passes the amount, currency, owner name and email, and the return URL that the browser
        // is sent back to after approval.
        val sourceParams = SourceParams.createAlipaySingleUseParams(price!!.toLong(), "USD", memberName, memberEmail, "dalveria://alipay")
        CoroutineScope(Dispatchers.IO).launch {
            continuation.resume(stripe.createSourceSynchronous(sourceParams))
        }
    }

    /**
     * Wraps retrieveSourceSynchronous in the same way. The client secret lets the publishable key
     * read this one source.
     */
    private suspend fun getSource(sourceId: String, clientSecret: String): Source? = suspendCoroutine { continuation: Continuation<Source?> ->
        CoroutineScope(Dispatchers.IO).launch {
            continuation.resume(stripe.retrieveSourceSynchronous(sourceId, clientSecret))
        }
    }

    /**
     * Called from an IO coroutine, so showing the progress dialog is posted to the main thread.
     */
    private fun processPayment(sourceId: String) {
        CoroutineScope(Dispatchers.Main).launch {
            progressDialog.show()
        }
        // The trailing lambda returns the listener that receives the server's answer.
        serverApiRepository.paymentProcess(sourceId, price!!, informId!!, coupons!!) {
            object : OnCallServerListener {

                override fun onSuccessful(response: String) {
                    progressDialog.dismiss()
                    showPaymentSuccessfulDialog()
                }

                /**
                 * A failure reported by the server shows the same dialog as a source that was not
                 * chargeable.
                 */
                override fun onFailed(message: String, statusCode: StatusCode) {
                    progressDialog.dismiss()
                    showPaymentFailureDialog()
                }

                /**
                 * An error closes the page with no result and shows a generic system error
                 * message.
                 */
                override fun onError() {
                    progressDialog.dismiss()
                    finish()
                    showMsg(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     * 顯示付款成功
     */
    private fun showPaymentSuccessfulDialog() {
        // Skips the dialog when the activity is already closing, because showing it on a finishing
        // activity's window would fail.
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)
            val view: View = View.inflate(builder.context, R.layout.dialog_success_v2, null)
            (view.findViewById<TextView>(R.id.tvMsg)).setText(R.string.payment_done)
            view.findViewById<Button>(R.id.btnConfirm).setOnClickListener(onDialogListener)
            builder.setView(view)
            // Not cancelable, so the confirm button is the only way out, and that button also
            // finishes the activity.
            builder.setCancelable(false)
            alertDialog = builder.create()
            alertDialog!!.show()
        }
    }

    /**
     * 顯示付款失敗
     */
    private fun showPaymentFailureDialog() {
        if (!isFinishing) {
            val builder = AlertDialog.Builder(this)
            val view = View.inflate(builder.context, R.layout.dialog_warning_msg, null)
            view.findViewById<TextView>(R.id.tvWarnMsg).setText(R.string.payment_soft_bank_failed)
            // Closes without a result, so the caller stays on its unpaid invoice.
            view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
                alertDialog!!.dismiss()
                finish()
            }
            builder.setView(view)
            builder.setCancelable(false)
            alertDialog = builder.create()
            alertDialog!!.show()
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to recognise the return from the browser.
         */
        private const val REQUEST_CODE_BROWSER = 100
        const val EXTRA_PRICE = "EXTRA_PRICE"
        const val EXTRA_COUPONS = "EXTRA_COUPONS"
        const val EXTRA_INFORM_ID = "EXTRA_INFORM_ID"
        /**
         * Query parameter names that Stripe appends to the return URL; onNewIntent reads them
         * back.
         */
        private const val QUERY_CLIENT_SECRET = "client_secret"
        private const val QUERY_SOURCE_ID = "source"
        /**
         * Returned to the caller only from the success dialog's confirm button.
         */
        const val RESULT_CODE_PAYMENT_DONE = 5000
    }
}
