/*
 * Shows each item of a package passed in through the arguments as an inflated row with its price,
 * quantity, customs value and tax details. When editing is allowed, it lets the user type a
 * per-unit customs value for each item. onViewCreated reads the arguments and calls initViews,
 * which builds the rows and attaches a text watcher that cleans the input, stores it in
 * inputCustoms at the item's index and refreshes that row's total. The Save menu item is offered
 * only when editable and the transport is not CBE; it checks inputCustoms, then
 * doUpdatePackageShipInfo sends one JSON object per item to the repository while a progress dialog
 * blocks the screen. The host activity must implement the listener interface, which receives the
 * title, warning messages and the back action after a successful update.
 */
package com.dalveria.tw.view.fragment

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.enumeration.TransportType
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.SpecialServicePictureActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.math.RoundingMode
import java.text.DecimalFormat
import java.util.Locale

/**
 * 填寫海關報關頁面
 */
class PaymentCustomsFragment : Fragment() {
    /**
     * Host activity cast in onAttach and cleared in onDetach, so every call goes through ?. and is
     * skipped once detached.
     */
    private var onFragmentPaymentCustomsListener : OnFragmentPaymentCustomsListener? = null
    /**
     * Created in onViewCreated as non-cancelable; shown before the save request and dismissed
     * again by showServerMsg or updateDone.
     */
    private var progressDialog : ProgressDialog? = null
    /**
     * Kept as a field so the confirm button inside the dialog view can dismiss the dialog that
     * showServiceDialog creates after wiring that button.
     */
    private var alertDialog : AlertDialog? = null
    /**
     * Resolved lazily through Koin on first use, which here is the save request.
     */
    private val serverApiRepository by inject<ServerApiRepository>()

    /**
     * Package read from the arguments; when it is absent, initViews is never called and no item
     * rows are built.
     */
    private var packageInfo : PriceOrderDetailEntity.PackageInfo? = null
    /**
     * When true the customs values are editable EditTexts and the Save item can appear; when false
     * they are shown read-only.
     */
    private var canEdit : Boolean = false
    /**
     * Chooses the JP currency string, integer-only input and JP price formatting; when false the
     * US format with two decimals is used.
     */
    private var isJP : Boolean = false
    /**
     * Format string with one placeholder, set at the start of initViews; the currency!! uses below
     * rely on that order.
     */
    private var currency : String? = null
    /**
     * Customs value per item, indexed like packageInfo.items; filled only when canEdit,
     * overwritten by each row's watcher and sent as the price field on save. When canEdit is false
     * it stays empty, so checkCustoms returns true.
     */
    private val inputCustoms = ArrayList<String>()

    /**
     * Callbacks the host activity must provide; onAttach rejects any context that does not
     * implement them.
     */
    interface OnFragmentPaymentCustomsListener{
        //設置標題
        fun setActivityTitle(title : String)
        //顯示伺服器訊息
        fun showWarningMsg(msg : String)
        //執行返回的動作
        fun onBackPressed()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws a RuntimeException so a host without the callbacks is found at attach time rather
        // than at the first callback.
        if (context is OnFragmentPaymentCustomsListener) {
            onFragmentPaymentCustomsListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_payment_customs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        onFragmentPaymentCustomsListener?.setActivityTitle(getString(R.string.package_content_and_customs))
        // Needed so onCreateOptionsMenu is called and the Save item can be added.
        setHasOptionsMenu(true)
        progressDialog = ProgressDialog(context).apply {
            setCancelable(false)
            setMessage(getString(R.string.common_str_waiting))
        }
        // Missing flags default to false, giving a read-only US layout.
        arguments?.let {
            packageInfo = it.getSerializable(ARGUMENTS_PACKAGE_INFO) as PriceOrderDetailEntity.PackageInfo?
            canEdit = it.getBoolean(ARGUMENTS_CAN_EDIT, false)
            isJP = it.getBoolean(ARGUMENTS_IS_JP, false)
        }
        Timber.d("packageInfo: $packageInfo, canEdit: $canEdit, isJP: $isJP")
        // Rows are built only when a package was passed in.
        packageInfo?.let { initViews() }
    }

    private fun initViews(){
        currency = if (isJP) getString(R.string.common_currency_jp_v2)
                    else getString(R.string.common_currency_us_v2)
        // One row per item is inflated and appended to llItems; index keys into inputCustoms and
        // gives the item number label as index + 1.
        packageInfo?.items?.forEachIndexed { index, data ->
            val itemView = View.inflate(context, R.layout.item_package_item_customs, null)
            itemView.findViewById<TextView>(R.id.tvItemCount).text = String.format(getString(R.string.package_item_count), index + 1)
            itemView.findViewById<TextView>(R.id.tvItemService).let {
                // The service link appears only for items that have special services and opens
                // showServiceDialog for this index.
                if (data.spServices.isEmpty()) {
                    it.visibility = View.GONE
                }else {
                    it.visibility = View.VISIBLE
                    it.setOnClickListener {
                        showServiceDialog(index)
                    }
                }
            }
            itemView.findViewById<TextView>(R.id.tvItemName).text = data.name
            itemView.findViewById<TextView>(R.id.tvItemPrice).text = String.format(currency!!, UtilityTools.formattedPrice(data.price, isJP))
            itemView.findViewById<TextView>(R.id.tvItemQuantity).text = data.qty
            val tvCustomTitle = itemView.findViewById<TextView>(R.id.tvCustomTitle)
            val tvTotalCustoms = itemView.findViewById<TextView>(R.id.tvTotalCustoms)
            tvTotalCustoms.text = String.format(currency!!, UtilityTools.formattedPrice(data.totalCustom.toString(), isJP))
            val tvItemCustoms = itemView.findViewById<TextView>(R.id.tvItemCustoms)
            tvItemCustoms.text = String.format(currency!!, UtilityTools.formattedPrice(data.customs, isJP))
            val etItemCustoms = itemView.findViewById<EditText>(R.id.etItemCustoms)
            if (canEdit) {
                etItemCustoms.setText(data.customs)
                // Seeds the list in item order so the watcher below can overwrite position index;
                // add(index, …) works because items are visited from 0 upward.
                inputCustoms.add(index, data.customs)
                if (isJP) {
                    //是日版的情況 限定輸入為正整數
                    tvCustomTitle.setText(R.string.payment_done_single_customs_jp)
                    // Digits only and at most seven characters, so no decimal point or sign can be
                    // typed.
                    etItemCustoms.inputType = InputType.TYPE_CLASS_NUMBER
                    etItemCustoms.removeTextChangedListener(UtilityTools.getUSDPriceTextWatcher(etItemCustoms))
                    etItemCustoms.filters = arrayOf(InputFilter.LengthFilter(7))
                }
                else {
                    //是美版的情況 限定小數點後2位
                    tvCustomTitle.setText(R.string.payment_done_single_customs_us)
                    etItemCustoms.inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
                }
                etItemCustoms.addTextChangedListener(object : TextWatcher {
                    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                        Timber.d("$s, $start, $before, $count")
                    }
                    // Each setText below runs this watcher again with the corrected text, so every
                    // correction is checked once more before a value is stored.
                    override fun afterTextChanged(s: Editable) {
                        Timber.d("$s")
                        val str: String = s.toString()
                        if (!isJP) {
                            val n: Int = str.length
                            var result: String = str
                            // Cuts extra decimals: for 1.234, n - 1 - indexOf(".") is 5 - 1 - 1 =
                            // 3 > 2, so the text becomes 1.23 and the cursor moves to its end.
                            if (str.contains(".") && n-1-str.indexOf(".") > 2) {
                                result = str.subSequence(0, str.indexOf(".") + 3) as String
                                etItemCustoms.setText(result)
                                etItemCustoms.setSelection(result.length)
                            }
                            // A lone point becomes 0. so the value can still be parsed as a
                            // number.
                            if (str == ".") {
                                etItemCustoms.setText("0.")
                                etItemCustoms.setSelection(2)
                                return
                            }
                            // A leading zero not followed by a point is reduced to 0: typing 05
                            // leaves just 0.
                            if (str.startsWith("0") && n > 1) {
                                val lastCharacter: String = str.substring(1, 2)
                                if (lastCharacter != ".") {
                                    etItemCustoms.setText(result.subSequence(0, 1))
                                    etItemCustoms.setSelection(1)
                                    return
                                }
                            }

                            // 不能输入两个点
                            if (n - str.replace(".", "").length > 1) {
                                // Points are counted as the length lost by removing them: 1.. has
                                // 3 - 1 = 2 points, so the last character is dropped and 1.
                                // remains.
                                etItemCustoms.setText(result.subSequence(0, n - 1))
                                etItemCustoms.setSelection(result.length - 1)
                                return
                            }
                        }
                        // The stored value is truncated, not rounded, to two decimals and printed
                        // without trailing zeros: 1.239 is stored as 1.23 and 5.10 as 5.1.
                        if (s.toString().isNotEmpty()) {
                            val str = DecimalFormat("##.##").format(
                                s.toString().toDouble().toBigDecimal().setScale(2, RoundingMode.DOWN)
                            )
                            inputCustoms[index] = str
                            Timber.d("str: %s", str)
                            // Row total is quantity times the typed value, e.g. a quantity of 3
                            // and 1.23 gives 3.69; the JP branch passes the raw double text, the
                            // US branch first fixes it to two decimals with the default locale.
                            val itemTotalCustoms = packageInfo!!.items[index].qty.toDouble() * s.toString().toDouble()
                            if (isJP) {
                                tvTotalCustoms.text = String.format(currency!!,
                                    UtilityTools.formattedPrice(itemTotalCustoms.toString(), isJP))
                            }
                            else {
                                tvTotalCustoms.text = String.format(currency!!,
                                    UtilityTools.formattedPrice(String.format(Locale.getDefault(),"%.02f",itemTotalCustoms), isJP))
                            }

                        }else {
                            // Empty input is stored as 0, which checkCustoms later treats as not
                            // filled.
                            inputCustoms[index] = "0"
                            tvTotalCustoms.text = String.format(currency!!,"0")
                        }

                    }
                    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) { }
                })

            }else {
                // Read-only mode hides the editor and shows the customs value as plain text.
                etItemCustoms.visibility = View.GONE
                tvItemCustoms.visibility = View.VISIBLE
                tvCustomTitle.setText(R.string.payment_done_single_customs)
            }
            itemView.findViewById<TextView>(R.id.tvCustomRecognizedPrice)
                .text = String.format(currency!!, UtilityTools.formattedPrice(data.custom_recognized_price, isJP))
            // The tax rate is shown as a percentage by moving the decimal point two places: a rate
            // of 0.15 becomes 15.0.
            itemView.findViewById<TextView>(R.id.tvCBETax).text =
                String.format(getString(R.string.fee_detail_cbe_format), data.mix_tax_rate.toDouble().toBigDecimal().movePointRight(2).toDouble().toString(), UtilityTools.formattedPrice(data.tax_price, isJP))
            val llEditCustoms = itemView.findViewById<LinearLayout>(R.id.llEditCustoms)
            val llCBEBlock = itemView.findViewById<LinearLayout>(R.id.llCBEBlock)
            // CBE transport shows the tax block instead of the customs editor; onCreateOptionsMenu
            // uses the same check to leave out Save.
            when (packageInfo!!.shipShortCode.lowercase()) {
                TransportType.CBE.value -> {
                    llEditCustoms.visibility = View.GONE
                    llCBEBlock.visibility = View.VISIBLE
                }else -> {
                llEditCustoms.visibility = View.VISIBLE
                llCBEBlock.visibility = View.GONE
                }
            }
            val layoutParams = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            // Margins are raw pixels, 20 above and below each row.
            layoutParams.setMargins(0, 20, 0, 20)
            // Uses the fragment's root view, which exists here because initViews runs from
            // onViewCreated.
            view!!.findViewById<LinearLayout>(R.id.llItems).addView(itemView, layoutParams)

        }
    }
    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        onFragmentPaymentCustomsListener = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // packageInfo is dereferenced only when canEdit is true, so an editable screen needs a
        // package in its arguments.
        if (canEdit && packageInfo!!.shipShortCode.lowercase() != TransportType.CBE.value) {
            inflater.inflate(R.menu.menu_save_text, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.action_save) {
            // Saving goes ahead only when every stored value passes checkCustoms; otherwise the
            // host shows a warning and nothing is sent.
            if (checkCustoms()) {
                UtilityTools.hideKeyboard(requireActivity())
                progressDialog!!.show()

                doUpdatePackageShipInfo()
            }
            else {
                onFragmentPaymentCustomsListener?.showWarningMsg(getString(R.string.payment_customs_not_fill))
            }
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * 確認關稅是否已經填入
     */
    private fun checkCustoms() : Boolean{
        inputCustoms.forEach {
            if (it.toDouble() <= 0) {
                return false
            }
        }
        return true
    }

    /**
     * 更新包裹運送資訊
     */
    private fun doUpdatePackageShipInfo(){
        // Builds one object per item with package number, received id, item id and the stored
        // customs value as price, in item order.
        val updatePriceArray = JSONArray()
        try {
            packageInfo!!.let { itemInfo ->
                for (index in itemInfo.items.indices) {
                    val updateItem = JSONObject()
                    updateItem.put("package_num", itemInfo.packageNumber)
                    updateItem.put("received_id", itemInfo.items[index].wmsReceivedId)
                    updateItem.put("item_id", itemInfo.items[index].id)
                    updateItem.put("price", inputCustoms[index])
                    updatePriceArray.put(updateItem)
                }
            }
        }catch (e: JSONException){
            // Logs the error and hands a system error message to the host, dismissing the progress
            // dialog.
            Timber.e(e)
            showServerMsg(getString(R.string.common_str_system_error))
        }
        // The block supplies a listener that routes success to updateDone and failures or errors
        // to showServerMsg; both dismiss the progress dialog.
        serverApiRepository.updateBoxCustomPriceV4(updatePriceArray){
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    //更新報關資訊成功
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
    }

    /**
     * 顯示伺服器回應訊息
     */
    private fun showServerMsg(message : String){
        // Dismisses the dialog shown in onOptionsItemSelected before passing the message to the
        // host.
        progressDialog!!.dismiss()
        onFragmentPaymentCustomsListener?.showWarningMsg(message)
    }

    /**
     * 更新報關資訊完成
     */
    private fun updateDone(){
        progressDialog!!.dismiss()
        // Leaves the screen through the host once the server has accepted the update.
        onFragmentPaymentCustomsListener?.onBackPressed()
    }

    /**
     * 顯示特殊服務內容
     */
    private fun showServiceDialog(index : Int){
        // Lists the special services of the item at index, one inflated row each, inside a dialog
        // whose confirm button closes it.
        val view = View.inflate(context, R.layout.dialog_list_data, null)
        val builder = AlertDialog.Builder(requireContext())
        val llList = view.findViewById<LinearLayout>(R.id.llList)
        packageInfo!!.let {
            val totalSpService = it.items[index].spServices
            for (i in totalSpService.indices) {
                val serviceView = View.inflate(context, R.layout.item_special_service_data, null)
                serviceView.findViewById<TextView>(R.id.tvServiceName).text = totalSpService[i].spName
                val tvServicePrice = serviceView.findViewById<TextView>(R.id.tvServicePrice)
                if (isJP) {
                    tvServicePrice.text = String.format(getString(R.string.common_currency_jp_v2) , UtilityTools.formattedPrice(totalSpService[i].price, isJP))
                }
                else {
                    tvServicePrice.text = String.format(getString(R.string.common_currency_us_v2) , UtilityTools.formattedPrice(totalSpService[i].price, isJP))
                }
                val tvServiceStatus = serviceView.findViewById<TextView>(R.id.tvServiceStatus)
                val imgStatus = serviceView.findViewById<ImageView>(R.id.imgStatus)
                // Status is compared as text: 0 and 1 get their own icon, colour and label, the
                // literal string null hides the icon with the default label, and any other value
                // uses the confirm icon with the default label.
                when (totalSpService[i].status) {
                    "0" -> {
                        imgStatus.setImageResource(R.drawable.icon_m_web_s_error)
                        tvServiceStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358))
                        tvServiceStatus.setText(R.string.service_status_0)
                    }
                    "1" -> {
                        imgStatus.setImageResource(R.drawable.icon_m_web_s_pay_confirm)
                        tvServiceStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                        tvServiceStatus.setText(R.string.service_status_1)
                    }
                    "null" -> {
                        imgStatus.visibility = View.GONE
                        tvServiceStatus.setText(R.string.service_status_default)
                    }
                    else -> {
                        imgStatus.setImageResource(R.drawable.icon_m_web_s_pay_confirm)
                        tvServiceStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                        tvServiceStatus.setText(R.string.service_status_default)
                    }
                }
                val tvServiceShowPics = serviceView.findViewById<TextView>(R.id.tvServiceShowPics)
                // When a service has pictures, its status is replaced by a link that passes the
                // picture list to SpecialServicePictureActivity.
                if (totalSpService[i].picsList.isNotEmpty()) {
                    tvServiceStatus.visibility = View.GONE
                    imgStatus.visibility = View.GONE
                    tvServiceShowPics.visibility = View.VISIBLE
                    val picsList = totalSpService[i].picsList
                    tvServiceShowPics.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putStringArrayList("ACTION_PICTURE_URL_LIST", picsList)
                        UtilityTools.changeActivity(requireContext(), SpecialServicePictureActivity::class.java, bundle)
                    }
                }
                // The divider under the last row is hidden.
                if (i == totalSpService.size - 1) serviceView.findViewById<View>(R.id.vBottomLine).visibility = View.GONE
                llList.addView(serviceView)
            }
        }
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            //按下確認
            alertDialog!!.dismiss()
        }
        builder.setView(view)
        // Stored before show so the confirm listener set above can reach it.
        alertDialog = builder.create()
        alertDialog!!.show()
    }


    /**
     * Argument keys read in onViewCreated.
     */
    companion object {
        // Arguments
        const val ARGUMENTS_PACKAGE_INFO = "ARGUMENTS_PACKAGE_INFO"
        //是否可以編輯
        const val ARGUMENTS_CAN_EDIT = "ARGUMENTS_CAN_EDIT"
        //是否是日版
        const val ARGUMENTS_IS_JP = "ARGUMENTS_IS_JP"
    }
}
