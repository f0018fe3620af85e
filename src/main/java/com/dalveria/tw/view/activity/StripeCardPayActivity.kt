/*
 * Runs a card payment through Stripe and then reports it to the app's server. A click reads and
 * validates the card from the widget and turns it into a Stripe card source. When that source says
 * 3D Secure is required, the code builds a 3D Secure source and opens its redirect URL in a
 * browser. The returning deep link reaches onNewIntent, which accepts it only if its source id and
 * client secret match the stored redirectSource. Both paths end in processPayment with token set
 * to a source id, and success shows a dialog that returns RESULT_CODE_PAYMENT_DONE.
 */
package com.dalveria.tw.view.activity

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AlertDialog

import com.stripe.android.ApiResultCallback
import com.stripe.android.PaymentConfiguration
import com.stripe.android.Stripe
import com.stripe.android.model.Card
import com.stripe.android.model.Source
import com.stripe.android.model.SourceParams
import com.stripe.android.model.SourceTypeModel
import com.dalveria.tw.R
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository

import kotlinx.android.synthetic.main.activity_stripe_card_pay.*
import kotlinx.android.synthetic.main.dialog_success_v2.view.*

import org.koin.android.ext.android.inject

import timber.log.Timber

class StripeCardPayActivity : BaseActivity() {

  companion object {

    /**
     * Result code given to setResult once the user confirms the success dialog, so the launching
     * screen can tell that the payment finished.
     */
    const val RESULT_CODE_PAYMENT_DONE = 3652

    const val EXTRA_PRICE = "EXTRA_PRICE"
    const val EXTRA_COUPONS = "EXTRA_COUPONS"

    /** 通報 Id */
    const val EXTRA_INFORM_ID = "EXTRA_INFORM_ID"

    // 支付成功後 Stripe 回傳的參數
    /** Source 的 client secret */
    private const val QUERY_CLIENT_SECRET = "client_secret"

    /** 信用卡 ID */
    private const val QUERY_SOURCE_ID = "source"

  }

  /** 確認訂單金額 */
  private var price: String? = null
  /** 使用的優惠券 ID */
  private var coupons: Array<String>? = null
  /** 通報 ID */
  private var informId: String? = null
  /** Stripe 3DSecure */
  private var redirectSource: Source? = null

  /**
   * Koin resolves the repository on first use, which is processPayment.
   */
  private val serverApiRepository: ServerApiRepository by inject()

  /**
   * Built lazily from the publishable key in PaymentConfiguration, so that configuration must be
   * initialised before the first source is created.
   */
  private val stripe by lazy { Stripe(applicationContext, PaymentConfiguration.getInstance(applicationContext).publishableKey) }

  /**
   * Source id sent to the server as the payment token. It holds either the card source id or the
   * 3D Secure source id confirmed by the deep link.
   */
  private var token = ""

  private var alertDialog: AlertDialog? = null

  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    setContentView(R.layout.activity_stripe_card_pay)

    Timber.d("onCreate()")
    intent.let {
      price = it.getStringExtra(EXTRA_PRICE)
      coupons = it.getStringArrayExtra(EXTRA_COUPONS)
      informId = it.getStringExtra(EXTRA_INFORM_ID)

      Timber.d("price: $price, coupons: ${coupons?.joinToString()}, informId: $informId")
    }

    // Without both a price and an inform id, the pay button gets no listener, so a click does
    // nothing.
    if (this.price != null && this.informId != null) {

      title = getString(R.string.payment_order_confirm)
      supportActionBar?.setDisplayHomeAsUpEnabled(true)
      buttonStripePay.setOnClickListener(onClickListener)
    }
  }

  override fun onDestroy() {
    Timber.d("onDestroy()")
    super.onDestroy()
  }

  /**
   * Handles the deep link that carries the 3D Secure result. An intent with no query string is
   * ignored.
   */
  override fun onNewIntent(intent: Intent) {
    super.onNewIntent(intent)

    // 檢查是否為 3DSecure 信用卡驗證回來參數是否為正確
    this.intent = intent

    // Stripe 3D Secure 成功後回傳的參數：
    // https://hooks.stripe.com/redirect/authenticate/{source_id}?client_secret={client_secret}
    intent.data?.query ?: return

    val clientSecret: String? = intent.data?.getQueryParameter(QUERY_CLIENT_SECRET)
    val sourceId: String? = intent.data?.getQueryParameter(QUERY_SOURCE_ID)
    // Both query parameters must be present and equal to the id and client secret of the source
    // saved in get3DResource. Otherwise this logs and stops without paying.
    if (clientSecret == null || sourceId == null || clientSecret != redirectSource!!.clientSecret || sourceId != redirectSource!!.id) {

      Timber.e("Payment error!")
      return
    }

    Timber.d("sourceId: $sourceId, id: ${redirectSource!!.id}")

    // In this path the 3D Secure source id, not the card source id, becomes the token.
    this.token = sourceId

    processPayment()
  }

  override fun onOptionsItemSelected(item: MenuItem): Boolean {
    if (item.itemId == android.R.id.home) {
      onBackPressed()
      return true
    }
    return super.onOptionsItemSelected(item)
  }

  private val onClickListener = View.OnClickListener { view ->
    when (view) {
      buttonStripePay -> {

        // The widget gives null when its fields do not form a card, and this is handled before any
        // network work.
        val card = cardMultilineWidget.card

        if (card == null) {
          Toast.makeText(this, R.string.stripe_invalid_card_data, Toast.LENGTH_SHORT).show()
          return@OnClickListener
        }

        // The progress dialog stays up through the Stripe calls and the server call, and
        // paymentDone or showResultMessage dismisses it.
        progressDialog.show()
        getStripeToken(card)
      }
    }
  }

  /** 取得 Stripe token */
  private fun getStripeToken(card: Card) {

    Timber.d("cardExpMonth: ${card.expMonth}, cardExpYear: ${card.expYear}")

    // The order of checks decides the message. A card that fails validateCard gets the
    // invalid-data toast, and only a card that passes it reaches the CVC check.
    if (!card.validateCard()) {
      progressDialog.dismiss()
      Toast.makeText(this, R.string.stripe_invalid_card_data, Toast.LENGTH_SHORT).show()
      return
    }

    Timber.d("card brand: ${card.brand}")

    if (!card.validateCVC()) {
      progressDialog.dismiss()
      Toast.makeText(this, R.string.stripe_cvc_error, Toast.LENGTH_SHORT).show()
      return
    }

    val cardSourceParams = SourceParams.createCardParams(card)
    // On success the flow continues in checkIs3DCard. On failure it shows the exception message,
    // or the generic system error when the exception has none.
    stripe.createSource(cardSourceParams, null, null, object : ApiResultCallback<Source> {
      override fun onSuccess(cardSource: Source) {
        Timber.d(cardSource.type)
        checkIs3DCard(cardSource)
      }

      override fun onError(e: Exception) {
        Timber.e(e)
        showResultMessage(e.message ?: getString(R.string.common_str_system_error))
      }
    })
  }

  private fun checkIs3DCard(cardSource: Source) {
    /** 確認是否為 3D 信用卡 */

    val cardSourceTypeModel = cardSource.sourceTypeModel as SourceTypeModel.Card
    Timber.d("threeDSecureStatus: ${cardSourceTypeModel.threeDSecureStatus}")

    // Only Required goes through get3DResource. Every other status pays at once with the card
    // source id.
    when (cardSourceTypeModel.threeDSecureStatus) {

      SourceTypeModel.Card.ThreeDSecureStatus.Required -> {

        // 要進行 3D 信用卡驗證
        get3DResource(cardSourceId = cardSource.id!!)
        return
      }
      else -> {
      }
    }

    // 無 3D 卡
    this.token = cardSource.id!!
    processPayment()
  }

  /** 要求 token 進行 3D 信用卡驗證 */
  private fun get3DResource(cardSourceId: String) {

    // The amount comes from price, so price must hold an integer string: "1500" becomes 1500,
    // while "15.00" makes toLong throw. The currency is fixed to USD, and the return URL uses the
    // app's own scheme.
    val sourceParams = SourceParams.createThreeDSecureParams(
        price!!.toLong(),
        "USD",
        "dalveria://stripepay",
        cardSourceId)

    stripe.createSource(sourceParams, null, null, object : ApiResultCallback<Source> {

      override fun onSuccess(source: Source) {

        Timber.d("id: ${source.id}")

        /** 儲存 redirect object，後續會拿到 deeplink 回來並跟其值進行比較，成功才成功 */
        this@StripeCardPayActivity.redirectSource = source

        // 進行 3DSecure 網頁認證：
        // https://hooks.stripe.com/redirect/authenticate/{source_id}?client_secret={client_secret}

        source.redirect!!
            .let { Uri.parse(it.url) }
            .let { Intent(Intent.ACTION_VIEW, it) }
            .let { startActivity(it) }
      }

      override fun onError(error: Exception) {
        Timber.e(error)
        error.message?.let { showResultMessage(it) }
      }
    })
  }

  /** 通報付款流程 */
  private fun processPayment() {

    // Price, informId and coupons must all have been passed as extras. The listener built by the
    // lambda decides the outcome: success leads to paymentDone, a failure shows the server's
    // message, and an error shows the generic system error.
    serverApiRepository.paymentProcess(token = token, amount = price!!, wmsInformShipId = this.informId!!, couponIds = coupons!!
    ) {
      object : OnCallServerListener {
        override fun onSuccessful(result: String) {
          paymentDone()
        }

        override fun onFailed(msg: String, statusCode: StatusCode) {
          showResultMessage(msg)
        }

        override fun onError() {
          showResultMessage(getString(R.string.common_str_system_error))
        }
      }
    }
  }

  fun paymentDone() {

    // Each result handler checks isFinishing first, since callbacks can arrive after the screen
    // has started closing.
    if (isFinishing) {
      return
    }

    progressDialog.dismiss()

    showPaymentDialog()
  }

  fun showResultMessage(message: String) {
    if (isFinishing) {
      return
    }

    // The guard lets this run whether or not the progress dialog is still showing.
    if (progressDialog.isShowing) {
      progressDialog.dismiss()
    }

    showMsg(message)
  }

  private fun showPaymentDialog() {

    if (isFinishing) {
      return
    }

    // The layout is inflated without a parent and handed to the builder as the dialog's view.
    val view = View.inflate(this, R.layout.dialog_success_v2, null)
    view.tvMsg.setText(R.string.payment_done)
    view.btnConfirm.setOnClickListener(object : View.OnClickListener {
      override fun onClick(v: View?) {
        // The result is set before finish so that the caller receives RESULT_CODE_PAYMENT_DONE.
        // The dialog cannot be cancelled, so this button is its only way out.
        setResult(RESULT_CODE_PAYMENT_DONE)
        alertDialog!!.dismiss()
        finish()
      }
    })

    val builder = AlertDialog.Builder(this)
        .setView(view)
        .apply { setCancelable(false) }

    // Kept in a field so the confirm button's listener can dismiss it.
    alertDialog = builder.create()
    alertDialog!!.show()
  }
}
