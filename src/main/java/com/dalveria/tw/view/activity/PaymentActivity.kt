/*
 * Hosts a payment flow in one container layout, swapping between a confirm page, a fee detail page
 * and a customs page as the fragments call back through their listener interfaces. The isJP flag
 * and shipment id are read from the launching intent once in onCreate, and then passed into every
 * fragment's arguments and the address screen's extras. Card and Alipay payments open separate
 * Stripe activities for a result. When one of them returns its expected result code, this activity
 * sets its own result and finishes. Warning messages reuse a single dialog reference.
 */
package com.dalveria.tw.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity
import com.dalveria.tw.enumeration.PaymentType
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.fragment.FeeDetailFragment
import com.dalveria.tw.view.fragment.PaymentConfirmFragment
import com.dalveria.tw.view.fragment.PaymentCustomsFragment
import timber.log.Timber

class PaymentActivity : BaseActivity(),
    PaymentConfirmFragment.OnPaymentConfirmListener,
    FeeDetailFragment.OnFeeDetailFragmentListener,
    PaymentCustomsFragment.OnFragmentPaymentCustomsListener {

    /**
     * False when the launching intent has no EXTRA_IS_JP; sent to every fragment as
     * ARGUMENTS_IS_JP and to the address screen as EXTRA_PACKAGE_IS_JP.
     */
    private var isJP = false
    /**
     * Null when the extra is absent, in which case onCreate adds no confirm page.
     */
    private var wmsInformShipId: String? = null
    /**
     * Holds only the most recently shown warning dialog, so a new warning can close the old one
     * and finish can close the last one.
     */
    private var alertDialog: AlertDialog? = null

    companion object {
        const val EXTRA_IS_JP = "EXTRA_IS_JP"
        const val EXTRA_WMS_INFORM_SHIP_ID = "EXTRA_WMS_INFORM_SHIP_ID"

        /**
         * Lets onActivityResult tell which Stripe activity returned.
         */
        private const val REQUEST_CODE_STRIPE_CARD_PAY_ACTIVITY = 4000
        private const val REQUEST_CODE_STRIPE_AIY_PAY_ACTIVITY = 4001

        /**
         * Result code handed back to whoever started this activity, set in paymentDone.
         */
        private const val INT_PAYMENT_DONE = 0x171

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment)
        Timber.d("onCreate()")

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        isJP = intent.getBooleanExtra(EXTRA_IS_JP, false)
        wmsInformShipId = intent.getStringExtra(EXTRA_WMS_INFORM_SHIP_ID)

        Timber.d("isJP: $isJP, wmsInformShipId: $wmsInformShipId")

        // Start with the confirm page when a shipment id was passed in; a recreated activity
        // keeps the pages it restored.
        if (wmsInformShipId != null && savedInstanceState == null) {
            val fragment = PaymentConfirmFragment()
            val args = Bundle()
            args.putBoolean("ARGUMENTS_IS_JP", isJP)

            args.putString("ARGUMENTS_WMS_INFORM_SHIP_ID", wmsInformShipId)

            fragment.arguments = args

            // The confirm page is not put on the back stack, so pages later pushed by toFragment
            // pop back to it. commitAllowingStateLoss commits even after state is saved instead of
            // throwing.
            supportFragmentManager.beginTransaction()
                .replace(R.id.layout_container_payment, fragment, "")
                .commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // Sends the Up arrow through onBackPressed so it pops fragment pages the same way the
            // back key does.
            onBackPressed()
            return true
        } else {
            return super.onOptionsItemSelected(item)
        }
    }

    override fun finish() {
        super.finish()
        // Closes any open warning dialog so it does not outlive the finishing activity.
        alertDialog?.dismiss()
    }

    override fun setActivityTitle(title: String) {
        setTitle(title)
    }

    override fun showWarningMsg(msg: String) {
        // Shows nothing once the activity is closing.
        if (isFinishing) {
            return
        }
        progressDialog.dismiss()

        val warningMsgDialogView = View.inflate(this, R.layout.dialog_warning_msg, null)

        val builder = AlertDialog.Builder(this)

        val tvWarnMsg: TextView = warningMsgDialogView.findViewById(R.id.tvWarnMsg)
        tvWarnMsg.text = msg

        // Not cancelable, so the confirm button is the only way to close it.
        builder.setCancelable(false)

        warningMsgDialogView.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            alertDialog!!.dismiss()
        }

        builder.setView(warningMsgDialogView)

        // Closes the previous dialog before its reference is overwritten; otherwise it would stay
        // on screen with nothing left to dismiss it.
        alertDialog?.dismiss()
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("requestCode: $requestCode, resultCode: $resultCode")

        // Each request code pairs with its own result code. Any other pair is ignored, for example
        // the card activity returning 5000, and the user stays on the current page.
        if (requestCode == REQUEST_CODE_STRIPE_CARD_PAY_ACTIVITY && resultCode == 3652) {
            paymentDone()
        } else if (requestCode == REQUEST_CODE_STRIPE_AIY_PAY_ACTIVITY && resultCode == 5000) {
            paymentDone()
        }
    }

    override fun toStripePayment(
        paymentType: PaymentType,
        price: String,
        informId: String,
        coupon: Array<String>
    ) {
        // Both branches send the same three extras; only the target activity and the request code
        // differ.
        when (paymentType) {
            PaymentType.CREDIT_CARD -> {
                val intent = Intent(this, StripeCardPayActivity::class.java)
                val bundle = Bundle()
                bundle.putString("EXTRA_PRICE", price)
                bundle.putStringArray("EXTRA_COUPONS", coupon)
                bundle.putString("EXTRA_INFORM_ID", informId)

                intent.putExtras(bundle)
                startActivityForResult(intent, REQUEST_CODE_STRIPE_CARD_PAY_ACTIVITY)
            }
            PaymentType.ALIPAY -> {
                val intent = Intent(this, StripeAliPayActivity::class.java)
                val bundle = Bundle()
                bundle.putString("EXTRA_PRICE", price)
                bundle.putStringArray("EXTRA_COUPONS", coupon)
                bundle.putString("EXTRA_INFORM_ID", informId)

                intent.putExtras(bundle)
                startActivityForResult(intent, REQUEST_CODE_STRIPE_AIY_PAY_ACTIVITY)
            }
            else -> {
            }
        }
    }

    override fun toFeeDetail(
        priceOrderDetailEntity: PriceOrderDetailEntity,
        hasSelectedTransportCoupon: Boolean,
        hasSelectedServiceCoupon: Boolean
    ) {
        // Receives the order detail as a serialized argument along with both coupon flags, and is
        // pushed onto the back stack so back returns to the previous page.
        val fragment = FeeDetailFragment()

        val args = Bundle()
        args.putBoolean("ARGUMENTS_IS_JP", isJP)
        args.putSerializable("ARGUMENTS_PRICE_ORDER_DETAIL_ENTITY", priceOrderDetailEntity)
        args.putBoolean("ARGUMENTS_HAS_SELECTED_TRANSPORT_COUPON", hasSelectedTransportCoupon)
        args.putBoolean("ARGUMENTS_HAS_SELECTED_SERVICE_COUPON", hasSelectedServiceCoupon)

        fragment.arguments = args

        toFragment(fragment)
    }

    override fun toSelectedAddressActivity(
        isIncludeTax: Boolean,
        packageIds: ArrayList<String>,
        clickPackageId: String
    ) {
        // The shipment id goes out as EXTRA_INFORM_ID and is null if none was passed in.
        UtilityTools.changeActivity(this, PaymentAddressActivity::class.java, Bundle().apply {
            putBoolean("EXTRA_PACKAGE_IS_JP", isJP)
            putBoolean("EXTRA_IS_INCLUDE_TAX", isIncludeTax)
            putString("EXTRA_INFORM_ID", wmsInformShipId)
            putStringArrayList("EXTRA_PACKAGE_ID_LIST", packageIds)
        })
    }

    private fun paymentDone() {
        setResult(INT_PAYMENT_DONE)
        finish()
    }

    override fun toPaymentCustom(packageInfo: PriceOrderDetailEntity.PackageInfo, canEdit: Boolean) {
        val fragment = PaymentCustomsFragment()

        val args = Bundle()

        args.putSerializable("ARGUMENTS_PACKAGE_INFO", packageInfo)
        args.putBoolean("ARGUMENTS_CAN_EDIT", canEdit)
        args.putBoolean("ARGUMENTS_IS_JP", isJP)

        fragment.arguments = args

        toFragment(fragment)
    }

    /**
     * Every page opened from a callback replaces the same container as the confirm page, using
     * slide animations. Because each replacement gets a back stack entry, back reverses it with
     * pop_enter and pop_exit.
     */
    private fun toFragment(fragment: Fragment) {
        val transaction = supportFragmentManager.beginTransaction()
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.pop_enter, R.anim.pop_exit)
        transaction.replace(R.id.layout_container_payment, fragment)
        transaction.addToBackStack(null)
        transaction.commitAllowingStateLoss()
    }
}
