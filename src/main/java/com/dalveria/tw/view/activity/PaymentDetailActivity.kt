/*
 * Hosts a payment detail screen and the fee and customs screens it leads to, all in one fragment
 * container. onCreate reads the JP flag and inform id from the intent and stores them in fields.
 * On first creation only, it places a PaymentDetailFragment built from those two values. The
 * fragments call back through three listener interfaces. toFeeDetail and toPaymentCustom build
 * argument bundles and push a new fragment through toFragment, which puts it on the back stack so
 * Back returns to the previous screen. isJP is read with non-null assertions in every bundle, so
 * it must be set in onCreate before any callback runs.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity
import com.dalveria.tw.view.fragment.FeeDetailFragment
import com.dalveria.tw.view.fragment.PaymentCustomsFragment
import com.dalveria.tw.view.fragment.PaymentDetailFragment
import timber.log.Timber

class PaymentDetailActivity : BaseActivity() , PaymentDetailFragment.OnFragmentPaymentDetailListener
    , FeeDetailFragment.OnFeeDetailFragmentListener
    , PaymentCustomsFragment.OnFragmentPaymentCustomsListener
{

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_detail)
        Timber.d("onCreate()")

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // getBooleanExtra falls back to false when the extra is absent, so isJP is never null
        // after this line.
        isJP = intent.getBooleanExtra(EXTRA_PACKAGE_IS_JP, false)

        informId = intent.getStringExtra(EXTRA_INFORM_ID)
        Timber.d("isJP: $isJP, informId: $informId")

        // After recreation the fragment manager restores the fragments and back stack, so placing
        // the first fragment again would add a duplicate. If the inform id extra is missing, no
        // fragment is placed and the container stays empty.
        if (savedInstanceState == null) informId?.let {

            val arguments = Bundle().apply {
                putString("ARGUMENTS_INFORM_ID", it)
                putBoolean("ARGUMENTS_IS_JP", isJP!!)
            }

            val paymentDetailFragment = PaymentDetailFragment().apply {
                this.arguments = arguments
            }

            // Uses no back stack entry, so this fragment is the root and Back from it leaves the
            // activity. commitAllowingStateLoss still commits after state is saved, at the risk of
            // the change being lost on restore.
            supportFragmentManager
                .beginTransaction()
                .replace(R.id.fragmentContainer, paymentDetailFragment, "")
                .commitAllowingStateLoss()
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Sends the Up arrow to onBackPressed, so it pops pushed fragments first and finishes the
        // activity only from the root fragment.
        return if (item.itemId == android.R.id.home) {
            onBackPressed()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }

    override fun setActivityTitle(title: String) {
        setTitle(title)
    }

    private var alertDialog: AlertDialog? = null

    // Skips the dialog while the activity is finishing, so no dialog opens on a window being torn
    // down. Any progress dialog from the base class is dismissed first so the two do not overlap.
    override fun showWarningMsg(msg: String) {
        if (!isFinishing) {
            progressDialog.dismiss()
            val dialogView = View.inflate(this, R.layout.dialog_warning_msg, null)
            val builder = AlertDialog.Builder(this)

            dialogView.findViewById<TextView>(R.id.tvWarnMsg).text = msg

            // Back and outside taps do not close the dialog, so the confirm button is the only way
            // to dismiss it.
            builder.setCancelable(false)
            // The listener reads its own dialog only when clicked, which is after the assignment
            // below. Each call replaces the field with the newest dialog.
            lateinit var dialog: AlertDialog
            dialogView.findViewById<Button>(R.id.btnConfirm)
                .setOnClickListener { dialog.dismiss() }

            builder.setView(dialogView)
            dialog = builder.create()
            alertDialog = dialog
            alertDialog!!.show()
        }
    }

    // Both coupon flags are always false on this path, so the fee screen opens with no coupon
    // selected.
    override fun toFeeDetail(priceOrderDetailEntity: PriceOrderDetailEntity) {
        val arguments = Bundle().apply {
            putBoolean("ARGUMENTS_IS_JP", isJP!!)
            putSerializable("ARGUMENTS_PRICE_ORDER_DETAIL_ENTITY", priceOrderDetailEntity)
            putBoolean("ARGUMENTS_HAS_SELECTED_TRANSPORT_COUPON", false)
            putBoolean("ARGUMENTS_HAS_SELECTED_SERVICE_COUPON", false)
        }
        val feeDetailFragment = FeeDetailFragment().apply {
            this.arguments = arguments
        }
        toFragment(feeDetailFragment)
    }

    // The editing flag is always false here, so the customs screen opens for viewing only.
    override fun toPaymentCustom(packageInfo: PriceOrderDetailEntity.PackageInfo) {
        val arguments = Bundle().apply {
            putSerializable("ARGUMENTS_PACKAGE_INFO", packageInfo)
            putBoolean("ARGUMENTS_CAN_EDIT", false)
            putBoolean("ARGUMENTS_IS_JP", isJP!!)
        }

        val paymentCustomsFragment = PaymentCustomsFragment().apply {
            this.arguments = arguments
        }
        toFragment(paymentCustomsFragment)
    }

    // The first two animations play when the fragment is pushed, and the last two play when the
    // back stack pops it. addToBackStack(null) is what lets Back undo the replace.
    private fun toFragment(fragment: Fragment) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        fragmentTransaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.pop_enter, R.anim.pop_exit)
        fragmentTransaction.replace(R.id.fragmentContainer, fragment)
        fragmentTransaction.addToBackStack(null)
        fragmentTransaction.commitAllowingStateLoss()
    }

    // Both fields are set in onCreate from the intent, which survives recreation, so they are not
    // saved in the instance state.
    private var isJP: Boolean? = null
    private var informId: String? = null

    companion object {
        const val EXTRA_PACKAGE_IS_JP = "EXTRA_PACKAGE_IS_JP"
        const val EXTRA_INFORM_ID = "EXTRA_INFORM_ID"
    }
}
