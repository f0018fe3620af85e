/*
 * Shows the details of one inform-ship record whose id comes from the launching intent, and lets
 * the user cancel it. onCreate reads the extras, shows the progress dialog and starts the fetch.
 * On success the callback passes the parsed entity to setView, which fills the summary from the
 * first list item and adds one row per order. The cancel button opens a confirm dialog whose yes
 * button calls doCancelOrder. Success there shows a done dialog that sets INT_CANCEL_DONE as the
 * result and finishes. A single alertDialog field holds whichever dialog was created last, and
 * onDestroy dismisses it along with the progress dialog.
 */
package com.dalveria.tw.view.activity

import android.content.Context
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.ShipOrderDetailByInformShipStructEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools

import kotlinx.android.synthetic.main.activity_inform_detail.*

import org.koin.android.ext.android.inject

import timber.log.Timber

class InformDetailActivity : BaseActivity() {

    companion object {
        const val EXTRA_INFORM_SHIP_ID: String = "EXTRA_INFORM_SHIP_ID"
        const val EXTRA_IS_SHOW_CANCEL: String = "EXTRA_IS_SHOW_CANCEL"

        /**
         * Result code set just before finishing after a successful cancel, so the launching screen
         * can tell that a cancel happened.
         */
        const val INT_CANCEL_DONE: Int = 3652
    }

    /**
     * Stays null when the intent lacks the extra; onCreate then skips loading and wiring, and the
     * later `!!` uses depend on that guard.
     */
    private var informShipId: String? = null
    private var isShowCancel: Boolean = false

    private val serverApiRepository: ServerApiRepository by inject()
    /**
     * Each show* method overwrites this field, so the dismiss calls in dialog buttons and in
     * onDestroy act on the most recently created dialog only.
     */
    private var alertDialog: AlertDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inform_detail)
        Timber.d("onCreate()")
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.title_inform_detail)

        informShipId = intent.getStringExtra(EXTRA_INFORM_SHIP_ID)
        isShowCancel = intent.getBooleanExtra(EXTRA_IS_SHOW_CANCEL, false)
        Timber.d("informShipId: $informShipId, isShowCancel: $isShowCancel")

        if (informShipId != null) {
            textViewInformId.text = informShipId
            // The cancel button is shown only when the caller passed true; the extra defaults to
            // false.
            buttonShipCancel.visibility = if (isShowCancel) View.VISIBLE else View.GONE
            // Shown before the request starts; setView, showFailDialog and showDoneDialog dismiss
            // it when a result comes back.
            progressDialog.show()
            shipOrderDetailByInformShipStruct()
            buttonShipCancel.setOnClickListener(onClickListener)
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        alertDialog?.dismiss()
        progressDialog.dismiss()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Compares the clicked view with buttonShipCancel; any other view that uses this listener is
     * ignored.
     */
    private val onClickListener = View.OnClickListener {
        when (it) {
            buttonShipCancel -> showConfirmDialog()
        }
    }

    /**
     *  取得貨態訂單(By出貨號碼)
     */
    private fun shipOrderDetailByInformShipStruct() {
        // The trailing lambda returns the listener object that receives the result; `!!` relies on
        // onCreate having checked the id.
        serverApiRepository.getShipOrderDetailByInformShipStruct(informShipId!!) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    val entity = ShipOrderDetailByInformShipStructEntity(response)
                    setView(entity)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    showMsg(message)
                }

                override fun onError() {
                    // Transport or parse errors show a generic system-error text rather than a
                    // server message.
                    showFailDialog(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     *  更新畫面內容
     */
    private fun setView(entity: ShipOrderDetailByInformShipStructEntity) {
        // Skips all view updates when the response arrives after the activity has started
        // finishing.
        if (!isFinishing) {
            progressDialog.dismiss()

            // Only listItems[0] is read, so the response must hold at least one list item with at
            // least one order; an empty list throws here or below.
            textViewInformTime.text = UtilityTools.utcToLocalTime(entity.listItems[0].informTime)
            textViewShipLocation.text = entity.listItems[0].countryName
            // Visibility of the location row follows only the first order's isSkipReceive flag,
            // even when there are several orders.
            if(entity.listItems[0].orders[0].isSkipReceive){
                viewShipLocation.visibility = View.GONE
            } else{
                viewShipLocation.visibility = View.VISIBLE
            }

            if (entity.listItems[0].enableStrengthen) {
                textViewShipEnhance.setText(R.string.common_str_yes)
            } else {
                textViewShipEnhance.setText(R.string.common_str_no)
            }
            // A warehouse code containing the lowercase text "jp" selects color_005f95, and any
            // other code selects color_0087d3; each order row below follows the same rule.
            if (entity.listItems[0].warehouseCode.contains("jp")) {
                viewItemId.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_005f95
                    )
                )
            } else {
                viewItemId.setBackgroundColor(
                    ContextCompat.getColor(
                        this,
                        R.color.color_0087d3
                    )
                )
            }

            // An empty memo shows the placeholder string instead of a blank field.
            if (entity.listItems[0].informShipMemo.isEmpty()) {
                textViewShipNote.setText(R.string.coupon_choose_type_none)
            } else {
                textViewShipNote.text = entity.listItems[0].informShipMemo
            }

            // Clears earlier rows so that calling setView again does not duplicate the order list.
            viewItems.removeAllViews()

            // inflate view
            val count = entity.listItems[0].orders.size
            for (i in 0 until count) {
                // Inflated without a parent; the layout params are supplied later in addView.
                val view = View.inflate(this, R.layout.item_inform_product, null)
                val tvWarehouse = view.findViewById<TextView>(R.id.tvWarehouse)
                tvWarehouse.text = entity.listItems[0].orders[i].warehouseName
                if (entity.listItems[0].orders[i].warehouseCode.contains("jp")) {
                    tvWarehouse.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_005f95
                        )
                    )
                } else {
                    tvWarehouse.setTextColor(
                        ContextCompat.getColor(
                            this,
                            R.color.color_0087d3
                        )
                    )
                }
                val tvItemCount = view.findViewById<TextView>(R.id.tvItemCount)
                tvItemCount.text = entity.listItems[0].orders[i].totalItemsQty
                val tvOrderId = view.findViewById<TextView>(R.id.textViewShipOrderId)
                tvOrderId.text =
                    String.format(
                        getString(R.string.inform_ship_order_id),
                        entity.listItems[0].orders[i].shipOrderId
                    )
                val tvReceivedWeight = view.findViewById<TextView>(R.id.tvReceivedWeight)
                tvReceivedWeight.text =
                    String.format(
                        getString(R.string.inform_ship_weight_count),
                        entity.listItems[0].orders[i].totalItemsWeight
                    )
                val viewMask = view.findViewById<LinearLayout>(R.id.llRoot)
                // The Kotlin for-loop gives each iteration its own i, so each row opens its own
                // order. For example, tapping the second row sends orders[1].shipOrderId.
                viewMask.setOnClickListener {
                    val bundle = Bundle()
                    // Tells ShipOrderContentActivity to hide its menu when it is opened from this
                    // screen.
                    bundle.putBoolean("ACTION_IS_HIDE_MENU", true)
                    bundle.putString("ACTION_ORDER_ID", entity.listItems[0].orders[i].shipOrderId)
                    UtilityTools.changeActivity(this, ShipOrderContentActivity::class.java, bundle)
                }
                val layoutParam =
                    LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                // setMargins takes pixels, so rows get 20 px above and below regardless of screen
                // density.
                layoutParam.setMargins(0, 20, 0, 20)

                viewItems.addView(view, layoutParam)
            }
        }
    }

    /**
     *  取消出貨
     */
    private fun doCancelOrder() {
        // The confirm button has already shown the progress dialog; the callbacks below replace it
        // with a done or fail dialog.
        serverApiRepository.cancelInformShipV4(informShipId!!) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    showDoneDialog()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    showFailDialog(message)
                }

                override fun onError() {
                    showFailDialog(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     *  送出成功提示框
     */
    private fun showDoneDialog() {
        if (!isFinishing) {
            progressDialog.dismiss()
            val view = View.inflate(this, R.layout.dialog_success_v2, null)
            val builder = AlertDialog.Builder(this)
            view.findViewById<TextView>(R.id.tvMsg).setText(R.string.ship_informed_detail_cancel_done)
            val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
            btnConfirm.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // Sets the result before finish so the caller receives INT_CANCEL_DONE.
                    setResult(INT_CANCEL_DONE)
                    alertDialog!!.dismiss()
                    finish()
                }
            })
            // Not cancelable, so only the confirm button closes it, which makes setResult and
            // finish run.
            builder.setCancelable(false)
            builder.setView(view)
            alertDialog = builder.create()
            alertDialog!!.show()
        }
    }

    /**
     *  錯誤訊息提示框
     */
    private fun showFailDialog(msg: String) {
        // Same finishing guard as setView; the dialog only informs, and closing it leaves the user
        // on this screen.
        if (!isFinishing) {
            progressDialog.dismiss()
            val view = View.inflate(this, R.layout.dialog_warning_msg, null)
            val builder = AlertDialog.Builder(this)
            val tvWarnMsg = view.findViewById<TextView>(R.id.tvWarnMsg)
            tvWarnMsg.text = msg
            val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
            btnConfirm.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    alertDialog!!.dismiss()
                }
            })
            builder.setCancelable(false)
            builder.setView(view)
            alertDialog = builder.create()
            alertDialog!!.show()
        }
    }

    /**
     *  取消出貨，確認提示框
     */
    private fun showConfirmDialog() {
        // Unlike the done and fail dialogs, this one is cancelable by default, so back or an
        // outside tap closes it without cancelling the shipment.
        val view = View.inflate(this, R.layout.dialog_warning_confirm, null)
        val builder = AlertDialog.Builder(this)
        // The format string receives the shipment id, so the user sees which shipment will be
        // cancelled.
        view.findViewById<TextView>(R.id.tvWarnMsg).text =
            String.format(getString(R.string.ship_informed_detail_cancel_confirm), informShipId)

        val btnCancel = view.findViewById<Button>(R.id.btnCancel)
        btnCancel.setText(R.string.common_str_no)
        btnCancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                alertDialog!!.dismiss()
            }
        })
        val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
        btnConfirm.setText(R.string.common_str_yes)
        btnConfirm.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // The progress dialog is shown before the request so that the done or fail dialog
                // can dismiss it when the response arrives.
                progressDialog.show()
                doCancelOrder()
                alertDialog!!.dismiss()
            }
        })
        builder.setView(view)
        alertDialog = builder.create()
        alertDialog!!.show()
    }
}
