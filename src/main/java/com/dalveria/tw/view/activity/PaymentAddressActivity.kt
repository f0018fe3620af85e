/*
 * Runs a two-step checkout screen: the user first picks an address in PaymentAddressFragment, then
 * picks a delivery way in PaymentDeliverFragment, and the chosen shipping info is then sent to the
 * server. Intent extras supply the inform id and package ids. toChooseDeliver stores the address
 * and requests shipment fees, and a non-empty fee list pushes the deliver fragment.
 * afterChooseDeliverWay then builds one JSON object per package and posts them, and success
 * finishes the activity. The shared progressDialog is shown before each request and dismissed by
 * updateDone or showServerMsg. Failures in either request end in the single warning dialog.
 */
package com.dalveria.tw.view.activity

import android.app.ProgressDialog
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MultiShipmentFeeByWeightEntity
import com.dalveria.tw.data.remote.entity.PaymentAddressEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.view.fragment.PaymentAddressFragment
import com.dalveria.tw.view.fragment.PaymentDeliverFragment
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import timber.log.Timber

/**
 * Implements both fragments' listener interfaces, so each fragment reports its step back here and
 * the activity drives the transition.
 */
class PaymentAddressActivity: BaseActivity(),
        PaymentAddressFragment.OnFragmentInteractionListener, PaymentDeliverFragment.OnFragmentInteractionListener{

    private val serverApiRepository: ServerApiRepository by inject()

    /**
     * Nullable, but onCreate always sets it, defaulting to false; isJP() unwraps it with !!, so it
     * must not be read before onCreate.
     */
    private var isJP : Boolean? = null
    private var isIncludeTax : Boolean = false
    private var informId : String? = null
    private var packageIdList : ArrayList<String>? = null
    /**
     * Set in toChooseDeliver and restored from saved state; doUpdatePackageShipInfoV4 dereferences
     * it with !!, so the address step must come before the deliver step.
     */
    private var selectedAddress : PaymentAddressEntity.MemberAddress? = null
    /**
     * Holds the latest fee response and is handed whole to the deliver fragment in hasDeliverData.
     */
    internal var multiShipmentFeeByWeightEntity : MultiShipmentFeeByWeightEntity? = null

    /**
     * Keeps at most one warning dialog so it can be replaced or dismissed in onDestroy.
     */
    private var alertDialog : AlertDialog? = null

    companion object {
        const val EXTRA_PACKAGE_IS_JP = "EXTRA_PACKAGE_IS_JP"
        const val EXTRA_IS_INCLUDE_TAX = "EXTRA_IS_INCLUDE_TAX"
        const val EXTRA_INFORM_ID = "EXTRA_INFORM_ID"
        const val EXTRA_PACKAGE_ID_LIST = "EXTRA_PACKAGE_ID_LIST"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_payment_address)

        Timber.d("onCreate()")


        //init
        progressDialog = ProgressDialog(this).also {
            it.setMessage(getString(R.string.common_str_waiting))
        }

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        // Missing boolean extras become false, while informId and packageIdList stay null and make
        // the later !! calls throw.
        isJP = intent.getBooleanExtra(EXTRA_PACKAGE_IS_JP, false)
        isIncludeTax = intent.getBooleanExtra(EXTRA_IS_INCLUDE_TAX, false)
        informId = intent.getStringExtra(EXTRA_INFORM_ID)
        packageIdList = intent.getStringArrayListExtra(EXTRA_PACKAGE_ID_LIST)
        // Absent key or first launch yields null, so no address is preselected.
        selectedAddress = savedInstanceState?.getSerializable("selectedAddress") as PaymentAddressEntity.MemberAddress?


        Timber.d("isJP: $isJP, isIncludeTax: $isIncludeTax, informId: $informId, packageIdList:${packageIdList?.joinToString()}")

        val fragment = PaymentAddressFragment()
        fragment.also {
            val args = Bundle()
            args.putBoolean("ARGUMENTS_IS_INCLUDE_TAX",isIncludeTax)
            it.arguments = args
        }
        // On recreation the fragment manager restores the existing fragments, so the fresh
        // fragment built above is only added on first launch.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                    .replace(R.id.contentView, fragment, "")
                    .commitAllowingStateLoss()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // A restored deliver step still needs the address chosen before it.
        outState.putSerializable("selectedAddress", selectedAddress)
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")

        // Dismissing here keeps a still-open warning dialog from outliving the activity's window.
        if(alertDialog != null){
            alertDialog!!.dismiss()
        }

        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId

        // The up arrow acts as back, so on the deliver step it pops back to the address step.
        if (id == android.R.id.home) {
            onBackPressed()
            return true
        }

        return super.onOptionsItemSelected(item)
    }

    //從Address 到Deliver
    private fun toFragment(f : Fragment){
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        // The last two animations play when the back stack pops this transaction.
        fragmentTransaction.setCustomAnimations(
                R.anim.enter_from_right,
                R.anim.exit_to_left,
                R.anim.pop_enter,
                R.anim.pop_exit
        )
        fragmentTransaction.replace(R.id.contentView, f)
        // Without the back-stack entry, back would leave the activity instead of returning to
        // address selection.
        fragmentTransaction.addToBackStack(null)
        // Allows committing after state was saved, for example when a server callback arrives
        // late, at the cost of the transaction possibly not surviving recreation.
        fragmentTransaction.commitAllowingStateLoss()
    }

    override fun setActivityTitle(title: String) {
        setTitle(title)
    }

    /**
     * Called by the deliver fragment; the loading dialog opened here is closed by updateDone on
     * success or showServerMsg on failure.
     */
    override fun afterChooseDeliverWay(shipType: String, hasInsurance: Boolean, deliverDate: String, personalId : String){
        progressDialog.show()
        doUpdatePackageShipInfoV4(shipType, hasInsurance, deliverDate, personalId)
    }

    override fun getIsIncludeTax(): Boolean  = isIncludeTax

    override fun showDialog(msg: String) {
        showWarningMsg(msg)
    }

    override fun isJP(): Boolean = isJP!!

    /**
     * Empty when no address is selected yet or the address has no personalId.
     */
    override fun getPersonalId(): String = selectedAddress?.personalId ?: ""

    override fun showWarningMsg(msg: String) {
        // Skipped while finishing, since a dialog cannot be shown for an activity that is going
        // away.
        if (!isFinishing) {
            progressDialog.dismiss()

            val alertDialogView = View.inflate(this, R.layout.dialog_warning_msg, null)
            val tvWarnMsg = alertDialogView.findViewById<TextView>(R.id.tvWarnMsg)
            val btnConfirm = alertDialogView.findViewById<Button>(R.id.btnConfirm)

            btnConfirm.setOnClickListener {
                // The dialog is not cancelable, so this button is the only way to close it.
                alertDialog?.dismiss()
            }
            tvWarnMsg.text = msg
            val adb = AlertDialog.Builder(this).also {
                it.setCancelable(false)
                it.setView(alertDialogView)
            }
            // Closes any earlier warning so its reference is not lost when the field is
            // overwritten.
            alertDialog?.dismiss()
            alertDialog = adb.create().also { each ->
                each.show()
            }
        }
    }

    //選擇地址了，可以選配送方式了
    override fun toChooseDeliver(selectedAddress: PaymentAddressEntity.MemberAddress) {

        this.selectedAddress = selectedAddress
        //顯示Loading
        progressDialog.show()
        // The fee result decides whether the flow advances to the deliver step.
        getShipmentFeeByWeightV4(selectedAddress)
    }

    //Server 回來的配送資料
    private fun getShipmentFeeByWeightV4(selectedAddress : PaymentAddressEntity.MemberAddress){
        // Both values come from the intent extras and throw here if they were not supplied.
        serverApiRepository.getShipmentFeeByWeight(informId!!, selectedAddress.id, packageIdList!!){
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    multiShipmentFeeByWeightEntity = MultiShipmentFeeByWeightEntity(response)

                    // An empty fee list keeps the user on the address step and shows the server's
                    // message instead.
                    if(multiShipmentFeeByWeightEntity!!.listItems.size > 0){
                        hasDeliverData()
                    }else{
                        showServerMsg(multiShipmentFeeByWeightEntity!!.message)
                    }
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    showServerMsg(message)
                }

                override fun onError() {
                    showServerMsg(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     * Shared failure path for both server calls: stops the loading dialog, then shows the message.
     */
    internal fun showServerMsg(msg : String){
        if(progressDialog.isShowing){
            progressDialog.dismiss()
        }

        showWarningMsg(msg)
    }

    // ----- 配送 ------
    internal fun hasDeliverData(){
        if(!isFinishing){
            if(progressDialog.isShowing){
                progressDialog.dismiss()
            }

            val args = Bundle().also {
                // The whole fee entity travels to the deliver fragment as a Serializable argument.
                it.putSerializable("ARGUMENTS_SHIPMENT_FEE_WAY", multiShipmentFeeByWeightEntity as Serializable?)
            }
            val deliverFragment =
                PaymentDeliverFragment().also {
                    it.arguments = args
                }
            toFragment(deliverFragment)
        }
    }

    //更新訂單的配送資料
    private fun doUpdatePackageShipInfoV4(shipType: String, hasInsurance: Boolean, deliverDate: String, personalId: String) {
        try {
            val array = JSONArray()
            // Builds one object per package, all with the same address, ship type, insurance flag
            // and date; two package ids give two objects differing only in package_num.
            for (i in packageIdList!!.indices) {


                val each = JSONObject().also {

                    it.put("package_num", packageIdList!![i])
                    it.put("address_id", selectedAddress!!.id)
                    it.put("ship_short_code", shipType)
                    it.put("province_id", selectedAddress!!.province)
                    it.put("city_id", selectedAddress!!.cityId)
                    it.put("area_id", selectedAddress!!.areaId)
                    it.put("phone_number", selectedAddress!!.phone)
                    // identity_num is always sent, even when empty, while personal_id below is
                    // added only when non-empty.
                    it.put("identity_num", personalId)
                    it.put("address", selectedAddress!!.address)
                    it.put("eng_name", selectedAddress!!.englishName)
                    it.put("eng_address", selectedAddress!!.englishAddress)
                    // The server receives insurance as the string "1" or "0", not a boolean.
                    it.put("enabled_insurance", if(hasInsurance) "1" else "0")
                    // Each slash becomes a hyphen, so "a/b/c" is sent as "a-b-c".
                    it.put("hope_ship_date", deliverDate.replace("/","-"))

                    if(personalId.isNotEmpty()){
                        it.put("personal_id", personalId)
                    }
                }

                array.put(each)
            }

            // The whole array goes in one request, and success ends the activity through
            // updateDone.
            serverApiRepository.updateBoxInfo(array){
                object : OnCallServerListener {
                    override fun onSuccessful(response: String) {
                        updateDone()
                    }

                    override fun onFailed(message: String, statusCode: StatusCode) {
                        showServerMsg(message)
                    }

                    override fun onError() {
                        showServerMsg(getString(R.string.common_str_system_error))
                    }
                }
            }
        } catch (e: JSONException) {
            // A failed put still closes the loading dialog and reports a system error.
            Timber.e(e)
            showServerMsg(getString(R.string.common_str_system_error))
        }
    }

    /**
     * Ends the flow by closing the loading dialog and finishing, which returns to whatever started
     * this activity.
     */
    internal fun updateDone(){
        progressDialog.dismiss()
        finish()
    }
}
