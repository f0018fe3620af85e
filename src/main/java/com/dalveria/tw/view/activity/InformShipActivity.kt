/*
 * Shows a confirmation screen for shipping a set of already-selected ship orders and sends the
 * request to the server. onCreate reads the warehouse and the selected list from the intent, then
 * fetches the order details to draw one row per order and prefetches the country list. Picking a
 * country from the bottom sheet writes the country id into the country TextView's tag and then its
 * text. That text change resets the shipping options, loads the destination note and rechecks the
 * submit button. The checkbox listener keeps tax-included and reinforced packing exclusive, and
 * the submit path runs progress dialog → informShip → one of three result dialogs that share the
 * alertDialog field.
 */
package com.dalveria.tw.view.activity

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.MenuItem
import android.view.View
import android.webkit.WebView
import android.widget.Button
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.CountryListEntity
import com.dalveria.tw.data.remote.entity.HatNoteEntity
import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity
import com.dalveria.tw.data.remote.entity.ShipOrderDetailEntity
import com.dalveria.tw.enumeration.PostType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.enumeration.TransportType
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.fragment.AreaBottomSheetDialogFragment
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import timber.log.Timber

class InformShipActivity : BaseActivity() {

    companion object {
        const val EXTRA_IS_JP = "EXTRA_IS_JP"
        const val EXTRA_SELECTED_LIST = "EXTRA_SELECTED_LIST"

        /**
         * Result code passed to setResult when the user confirms the finish or warning dialog, so
         * the calling screen can tell the request went through.
         */
        const val INT_INFORM_DONE = 3652
    }

    private val serverApiRepository by inject<ServerApiRepository>()
    private val dalveriaSharedPreferencesRepository by inject<DalveriaSharedPreferencesRepository>()

    /**
     * Country ids, compared against the country TextView's tag, that get the tax-included note on
     * the America warehouse and that need the agreement checkbox before submitting with tax
     * included.
     */
    private val specialRulesByCountryCodeList = listOf("9")

    private lateinit var warehouseType: WarehouseType
    /**
     * Stays null when the intent carries no list; onCreate then returns before wiring anything.
     * Later code dereferences it with !!, which is only reached once onCreate has got past that
     * check.
     */
    private var selectedList: ArrayList<MemberSiteOrderListEntity.ListItem>? = null

    /**
     * Set only by the tax-included checkbox and sent as-is by informShip; showNote is given its
     * own computed type instead.
     */
    private var transportType = TransportType.DIRECT

    /**
     * Cleared and refilled on each detail refresh, so messages from an earlier response never pile
     * up.
     */
    private val stringBuilder = StringBuilder()

    /**
     * Holds whichever dialog was built last; each dialog's button dismisses it through this field,
     * so it must still point at that dialog when the button is pressed.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Filled asynchronously by getCountryList; while it is null a tap on the country field retries
     * the fetch instead of opening the picker.
     */
    internal var countryListEntity: CountryListEntity? = null
    /**
     * Set by showNote once a note loads. Until then, tapping the transport type description does
     * nothing.
     */
    internal var hatNoteEntity: HatNoteEntity? = null

    /**
     * Compares the clicked view against each bound view by identity, so a view not listed here
     * falls through the when silently.
     */
    private val onClickListener = View.OnClickListener {
        when {
            it == findViewById<TextView>(R.id.textViewSelectCountry) -> {
                Timber.d("event->textViewSelectCountry")
                // A tap made before the prefetch finishes only starts another fetch, so the user
                // has to tap again once the list has arrived.
                if (null != countryListEntity) {
                    val areaBottomSheetDialogFragment = AreaBottomSheetDialogFragment.newInstance(getString(R.string.common_str_area), countryListEntity!!, onSelectAreaListener)
                    areaBottomSheetDialogFragment.show(supportFragmentManager, null)
                } else {
                    getCountryList()
                }
            }
            it == findViewById<TextView>(R.id.textViewTransportTypeDescription) -> {
                Timber.d("event->textViewTransportTypeDescription")
                if (null != hatNoteEntity) {
                    val bundle = Bundle()
                    bundle.putString("url", dalveriaSharedPreferencesRepository.getUrlByLanguage(dalveriaSharedPreferencesRepository.hatInstructionsUrl))
                    UtilityTools.changeActivity(this, ShowWebActivity::class.java, bundle)
                }
            }
            it == findViewById<TextView>(R.id.textViewEnhanceDescription) -> {
                Timber.d("event->textViewEnhanceDescription")
                val bundle = Bundle()
                bundle.putString("url", dalveriaSharedPreferencesRepository.getUrlByLanguage(dalveriaSharedPreferencesRepository.strengthPackingUrl))
                UtilityTools.changeActivity(this, ShowWebActivity::class.java, bundle)
            }
            it == findViewById<Button>(R.id.buttonInformShip) -> {
                Timber.d("event->buttonInformShip")
                sendInformShip()
            }
        }
    }

    /**
     * Unchecking a box from code here fires this same listener again for that box, because Android
     * notifies only on a real state change. Each nested call ends in verifyEnableInformShipButton
     * too.
     */
    private val onCheckedChangeListener = CompoundButton.OnCheckedChangeListener { buttonView, isChecked ->
        when (buttonView) {
            findViewById<CheckBox>(R.id.checkBoxIncludeTax) -> {
                Timber.d("event->checkBoxIncludeTax isChecked: $isChecked")
                transportType = if (isChecked) {
                    TransportType.INCLUDE_TAX
                } else {
                    TransportType.DIRECT
                }
                // Tax included and reinforced packing exclude each other. Checking tax disables
                // and clears the enhance box, and the enhance branch below disables the tax box
                // while enhance is on.
                with(findViewById<CheckBox>(R.id.checkBoxEnhance)) {
                    isEnabled = !isChecked
                    if (isChecked) {
                        this.isChecked = false
                    }
                }
                findViewById<ConstraintLayout>(R.id.viewHatNote).visibility = if (isChecked) View.VISIBLE else View.GONE
                // Clearing tax also clears the agreement, so a later re-check of tax needs a fresh
                // agreement before the button can be enabled.
                if (!isChecked) {
                    findViewById<CheckBox>(R.id.checkBoxAgreeHat).isChecked = isChecked
                }
            }
            findViewById<CheckBox>(R.id.checkBoxEnhance) -> {
                Timber.d("event->checkBoxEnhance isChecked: $isChecked")
                findViewById<CheckBox>(R.id.checkBoxIncludeTax).isEnabled = !isChecked
            }
            findViewById<CheckBox>(R.id.checkBoxAgreeHat) -> {
                Timber.d("event->checkBoxAgreeHat isChecked: $isChecked")
            }
        }
        verifyEnableInformShipButton()
        Timber.d("transportType: $transportType, isEnhance: ${findViewById<CheckBox>(R.id.checkBoxEnhance).isChecked}")
    }

    /**
     * Fires after onSelectCountry changes the text, and by then the tag already holds the new id.
     */
    private val textWatcher = object : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            Timber.d("textViewSelectCountry: ${findViewById<TextView>(R.id.textViewSelectCountry).tag}")
            // Every country change goes back to the plain state: tax off (which also sets
            // transportType to DIRECT and hides the note through the checked listener), enhance
            // off and enabled.
            findViewById<CheckBox>(R.id.checkBoxIncludeTax).isChecked = false
            with(findViewById<CheckBox>(R.id.checkBoxEnhance)) {
                isChecked = false
                isEnabled = true
            }
            // For example, America with a tag in specialRulesByCountryCodeList asks for the
            // INCLUDE_TAX note. Any other pairing, including every Japan order, asks for DIRECT.
            showNote(warehouseType, if (warehouseType == WarehouseType.AMERICA && specialRulesByCountryCodeList.contains(findViewById<TextView>(R.id.textViewSelectCountry).tag.toString()))
                TransportType.INCLUDE_TAX
            else
                TransportType.DIRECT, findViewById<TextView>(R.id.textViewSelectCountry).tag.toString())
            verifyEnableInformShipButton()
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    private val onSelectAreaListener = object : AreaBottomSheetDialogFragment.OnSelectAreaListener {

        override fun onSelectCountry(countryTitle: String, countryId: String, isTopLevel: Boolean) {
            Timber.d("$countryTitle, $countryId, $isTopLevel")
            // The tag must be set before the text, because setting the text runs textWatcher at
            // once and it reads the tag.
            findViewById<TextView>(R.id.textViewSelectCountry).apply {
                tag = countryId
                text = countryTitle
            }
        }

        override fun onSelectCity(cityTitle: String, cityId: String) {
        }

        override fun onSelectPostType(postType: PostType, title: String, id: String, hasNextLevel: Boolean) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_inform_ship)
        Timber.d("onCreate()")

        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        setTitle(R.string.inform_ship_confirm)

        // A missing extra counts as false, which selects the America warehouse.
        warehouseType = if (intent.getBooleanExtra(EXTRA_IS_JP, false))
            WarehouseType.JAPAN
        else
            WarehouseType.AMERICA

        selectedList = intent.getSerializableExtra(EXTRA_SELECTED_LIST) as ArrayList<MemberSiteOrderListEntity.ListItem>?

        Timber.d("warehouseType: $warehouseType, selectedList: $selectedList")

        // Leaves the screen with no listeners and no data loaded, so nothing on it reacts.
        if (null == selectedList) return

        // Prefetched so the country picker can open on the first tap.
        getCountryList()

        findViewById<TextView>(R.id.textViewTransportTypeDescription).run {
            text = HtmlCompat.fromHtml(getString(R.string.single_express_desc), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        findViewById<TextView>(R.id.textViewEnhanceDescription).run {
            text = HtmlCompat.fromHtml(getString(R.string.single_express_desc), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        // Listeners are attached after this call, but the details come back in a callback, so the
        // rows may be drawn after the screen is already interactive.
        shipOrderDetail(selectedList!!)

        with(onClickListener) {
            findViewById<TextView>(R.id.textViewTransportTypeDescription).setOnClickListener(this)
            findViewById<TextView>(R.id.textViewEnhanceDescription).setOnClickListener(this)
            findViewById<TextView>(R.id.textViewSelectCountry).setOnClickListener(this)
            findViewById<Button>(R.id.buttonInformShip).setOnClickListener(this)
        }

        with(onCheckedChangeListener) {
            findViewById<CheckBox>(R.id.checkBoxIncludeTax).setOnCheckedChangeListener(this)
            findViewById<CheckBox>(R.id.checkBoxEnhance).setOnCheckedChangeListener(this)
            findViewById<CheckBox>(R.id.checkBoxAgreeHat).setOnCheckedChangeListener(this)
        }

        findViewById<TextView>(R.id.textViewSelectCountry).addTextChangedListener(textWatcher)
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    /**
     * The action bar's up arrow acts like the back key, and every other item goes to the default
     * handling.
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
     * Collects every selected ship order id in list order and requests all of their details in one
     * call. A failure shows its message, and an error shows the generic system error.
     */
    private fun shipOrderDetail(shipOrderEntityList: List<MemberSiteOrderListEntity.ListItem>) {

        val shipOrderIdList = ArrayList<String>()
        for (shipOrderEntity in shipOrderEntityList) {
            shipOrderIdList.add(shipOrderEntity.shipOrderId)
        }

        // The repository takes a lambda that returns the listener, rather than the listener
        // itself.
        serverApiRepository.getMultiShipOrderDetail(shipOrderIdList) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    updateShipOrderDetailUi(ShipOrderDetailEntity(response))
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    showMsg(message)
                }

                override fun onError() {
                    showMsg(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     * Rebuilds the order rows from scratch, one inflated item_inform_product view per entry in
     * listItems.
     */
    internal fun updateShipOrderDetailUi(shipOrderDetailEntity: ShipOrderDetailEntity) {
        findViewById<LinearLayout>(R.id.viewItems).removeAllViews()
        stringBuilder.setLength(0)
        if (shipOrderDetailEntity.shipInformCheck.contraBandMessage.isNotEmpty()) {
            stringBuilder.append(shipOrderDetailEntity.shipInformCheck.contraBandMessage)
        }
        // Joins both notices with a newline only when both are present. Contraband "A" and
        // over-price "B" give "A\nB", and over-price alone gives "B".
        if (shipOrderDetailEntity.shipInformCheck.overPriceMessage.isNotEmpty()) {
            if (stringBuilder.toString().isNotEmpty()) {
                stringBuilder.append("\n")
            }
            stringBuilder.append(shipOrderDetailEntity.shipInformCheck.overPriceMessage)
        }

        // Looks up selectedList by the same index, so the response must not have more entries than
        // were selected. Each entry also needs at least one element in items, because items[0] is
        // read.
        shipOrderDetailEntity.listItems.forEachIndexed { index, listItem ->
            Timber.d("shipOrderItemsId: ${selectedList!![index].shipOrderItemsId}, itemId: ${listItem.items[0].id}")
            val view = View.inflate(this, R.layout.item_inform_product, null)
            view.findViewById<TextView>(R.id.tvWarehouse).run {
                text = listItem.warehouseName
                if (listItem.warehouseType == WarehouseType.JAPAN) {
                    setTextColor(ContextCompat.getColor(context, R.color.color_005f95))
                } else {
                    setTextColor(ContextCompat.getColor(context, R.color.color_0087d3))
                }
            }

            // The Rakuten badge shows only when rakutenUncheckedNumber is non-empty.
            view.findViewById<ImageView>(R.id.imgRakuten).visibility = if (listItem.rakutenUncheckedNumber.isEmpty()) View.GONE else View.VISIBLE

            // This is the default count. The non-skip branch below overwrites it with
            // totalItemsQty when that value is non-empty.
            view.findViewById<TextView>(R.id.tvItemCount).run {
                text = listItem.items[0].qty
            }


            view.findViewById<TextView>(R.id.tvItemName).run {
                text = listItem.items[0].name
            }
            view.findViewById<TextView>(R.id.tvReceivedWeight).run {
                text = String.format(getString(R.string.inform_ship_weight_count), listItem.totalItemsWeight)
            }
            val tvTypeExpress = view.findViewById<TextView>(R.id.tvTypeExpress)
            val tvTypeService = view.findViewById<TextView>(R.id.tvTypeService)
            val llItemCount = view.findViewById<LinearLayout>(R.id.llItemCount)
            // Skip-receive orders show a tappable express label that opens the explanation dialog,
            // and they keep the count box in whatever state the layout gives it.
            if (listItem.isSkipReceive) {
                tvTypeExpress.visibility = View.VISIBLE
                tvTypeService.visibility = View.GONE
                tvTypeExpress.setOnClickListener { showExpressDialog() }
            } else {
                tvTypeExpress.visibility = View.GONE
                if (listItem.totalItemsQty.isNotEmpty()) {
                    if (listItem.warehouseType == WarehouseType.JAPAN) {
                        llItemCount.setBackgroundResource(R.drawable.bg_box_count_jp)
                    } else {
                        llItemCount.setBackgroundResource(R.drawable.bg_box_count_us)
                    }
                    view.findViewById<TextView>(R.id.tvItemCount).run {
                        text = listItem.totalItemsQty
                    }
                    llItemCount.visibility = View.VISIBLE
                } else {
                    llItemCount.visibility = View.GONE
                }
            }

            // An empty tax price hides the fee. A non-empty value is parsed as a double, so
            // non-numeric text throws, and zero or less leaves the layout's own text in place.
            view.findViewById<TextView>(R.id.tvCBEFee).run {
                if (listItem.totalTaxPrice.isEmpty()) {
                    visibility = View.GONE
                } else {
                    if (listItem.totalTaxPrice.toDouble() > 0) {
                        text = String.format(getString(R.string.cbe_total_format), UtilityTools.formattedPrice(listItem.totalTaxPrice, listItem.warehouseType == WarehouseType.JAPAN))
                    }
                }
            }
            view.findViewById<TextView>(R.id.tvSplitMsg).run {
                if (listItem.includeSplitMessage.isNotEmpty()) {
                    text = listItem.includeSplitMessage
                }
            }
            // Opens the single order's detail with its menu hidden, keyed by that entry's
            // shipOrderId.
            view.findViewById<LinearLayout>(R.id.llRoot).setOnClickListener {
                UtilityTools.changeActivity(this, ShipOrderContentActivity::class.java, Bundle().apply {
                    this.putBoolean("ACTION_IS_HIDE_MENU", true)
                    this.putString("ACTION_ORDER_ID", listItem.shipOrderId)
                })
            }

            findViewById<LinearLayout>(R.id.viewItems).addView(view, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    .apply {
                        // setMargins takes pixels, so this is 20 px above and below, whatever the
                        // screen density.
                        this.setMargins(0, 20, 0, 20)
                    })
        }
    }

    /**
     * Sends the selected ids as a JSON array, together with the enhance flag as "1" or "0", the
     * country id from the tag, transportType and the note text.
     */
    private fun informShip() {
        val shipOrderIdList = ArrayList<String>()
        for (shipOrderEntity in selectedList!!) {
            shipOrderIdList.add(shipOrderEntity.shipOrderId)
        }
        val shipOrderIdArray = JSONArray(shipOrderIdList)

        serverApiRepository.informShip(shipOrderIdArray,
                if (findViewById<CheckBox>(R.id.checkBoxEnhance).isChecked) "1" else "0",
                findViewById<TextView>(R.id.textViewSelectCountry).tag.toString(),
                transportType,
                findViewById<EditText>(R.id.editTextNotice).text.toString()) {
            object : OnCallServerListener {

                override fun onSuccessful(response: String) {
                    try {
                        val jsonObject = JSONObject(response)
                        // A "level" of "warning" shows the server message. Any other level, or
                        // none at all, reads data.inform_ship_id and shows the finish dialog, and
                        // a missing key lands in the catch.
                        if (jsonObject.has("level")) {
                            when {
                                jsonObject.getString("level") == "warning" -> showWarningDialog(jsonObject.getString("message"))
                                else -> showFinishDialog(jsonObject.getJSONObject("data").getString("inform_ship_id"))
                            }
                        } else {
                            showFinishDialog(jsonObject.getJSONObject("data").getString("inform_ship_id"))
                        }
                    } catch (e: JSONException) {
                        // Parse errors are logged and shown as a system error, which closes the
                        // progress shown by sendInformShip.
                        Timber.e(e)
                        showFailedDialog(getString(R.string.common_str_system_error))
                    }
                }

                /**
                 * Failed and error results use the dismiss-only dialog, so the user stays on the
                 * screen and can submit again.
                 */
                override fun onFailed(message: String, statusCode: StatusCode) {
                    showFailedDialog(message)
                }

                override fun onError() {
                    showFailedDialog(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     * This dialog is cancelable, and its close button dismisses it through alertDialog.
     */
    private fun showExpressDialog() {
        val view = View.inflate(this, R.layout.dialog_message, null)
        view.findViewById<TextView>(R.id.tvMsg).run {
            text = HtmlCompat.fromHtml(getString(R.string.single_express_desc_dialog_content_color), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        val btnClose = view.findViewById<Button>(R.id.btnConfirm)
        btnClose.setText(R.string.common_str_push_close)

        btnClose.setOnClickListener { alertDialog!!.dismiss() }

        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        alertDialog = builder.create()
        alertDialog?.show()
    }

    /**
     * Failures are ignored and countryListEntity stays null, so the next tap on the country field
     * asks again.
     */
    private fun getCountryList() {
        serverApiRepository.getCountryList {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    countryListEntity = CountryListEntity(response)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {

                }

                override fun onError() {

                }

            }
        }
    }

    /**
     * Checks isFinishing first, so a response arriving after the activity has started closing
     * shows nothing. It also closes the progress dialog opened by sendInformShip.
     */
    internal fun showFinishDialog(mesage: String) {
        if (isFinishing) return
        progressDialog.dismiss()
        val view = View.inflate(this, R.layout.dialog_success_v2, null)
        view.findViewById<TextView>(R.id.tvMsg).run {
            text = String.format(getString(R.string.inform_ship_done), mesage)
        }
        // The dialog cannot be cancelled, so this button is the only way out. It reports
        // INT_INFORM_DONE and closes the screen.
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            setResult(INT_INFORM_DONE)
            alertDialog!!.dismiss()
            finish()
        }
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        builder.setCancelable(false)

        alertDialog = builder.create()
        alertDialog?.show()
    }

    /**
     * Shows the server warning text but handles the button the same way as the finish dialog: it
     * reports INT_INFORM_DONE and finishes.
     */
    internal fun showWarningDialog(message: String) {
        if (isFinishing) return
        progressDialog.dismiss()
        val view = View.inflate(this, R.layout.dialog_success_v2, null)
        view.findViewById<TextView>(R.id.tvMsg).run {
            text = message
        }
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            setResult(INT_INFORM_DONE)
            alertDialog!!.dismiss()
            finish()
        }
        val builder = AlertDialog.Builder(this)
        builder.setView(view)
        builder.setCancelable(false)

        alertDialog = builder.create()
        alertDialog?.show()
    }

    /**
     * Only dismisses itself and does not set a result, which leaves the form as it was for another
     * attempt.
     */
    internal fun showFailedDialog(errorMsg: String) {
        if (isFinishing) return
        progressDialog.dismiss()
        val view = View.inflate(this, R.layout.dialog_warning_msg, null)
        view.findViewById<TextView>(R.id.tvWarnMsg).run {
            text = errorMsg
        }
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            alertDialog!!.dismiss()
        }
        val alertBuilder = AlertDialog.Builder(this)
        alertBuilder.setView(view)
        alertBuilder.setCancelable(false)
        alertDialog = alertBuilder.create()
        alertDialog?.show()
    }

    /**
     * The progress dialog stays up until one of the three result dialogs dismisses it.
     */
    private fun sendInformShip() {
        progressDialog.show()
        informShip()
    }

    /**
     * Stores the loaded note so the description link becomes active, then draws it. Failures leave
     * the previous note and view state in place.
     */
    private fun showNote(warehouseType: WarehouseType, transportType: TransportType, countryCode: String) {
        serverApiRepository.showNotice(warehouseType, transportType, countryCode) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    hatNoteEntity = HatNoteEntity(response)
                    updateHatNote(hatNoteEntity!!)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {

                }

                override fun onError() {

                }

            }
        }
    }

    /**
     * Always hides the agreement section, since it comes back only when the tax box is checked.
     * The shipping method choice shows only when needDisplay is true, and the WebView loads the
     * note's url.
     */
    internal fun updateHatNote(hatNoteEntity: HatNoteEntity) {
        findViewById<ConstraintLayout>(R.id.viewHatNote).visibility = View.GONE
        findViewById<LinearLayout>(R.id.viewChooseShipMethod).visibility = if (hatNoteEntity.needDisplay) View.VISIBLE else View.GONE
        findViewById<WebView>(R.id.webView).run {
            loadUrl(hatNoteEntity.url)
        }
    }

    /**
     * The button is enabled exactly when a country tag is set, with one exception. For America
     * with a special-rules country and tax checked, the agreement box decides instead: tag "9"
     * plus tax plus agreement unchecked gives a disabled button.
     */
    private fun verifyEnableInformShipButton() {
        val isEnable: Boolean
        isEnable = if (warehouseType == WarehouseType.AMERICA) {
            // On this branch the expression is always false, because the tag has just been found
            // to be null.
            if (findViewById<TextView>(R.id.textViewSelectCountry).tag == null) {
                findViewById<TextView>(R.id.textViewSelectCountry).tag != null
            } else {
                // Countries with special rules need the HAT agreement when tax is included
                if (specialRulesByCountryCodeList.contains(findViewById<TextView>(R.id.textViewSelectCountry).tag.toString())) {
                    if (findViewById<CheckBox>(R.id.checkBoxIncludeTax).isChecked) {
                        findViewById<CheckBox>(R.id.checkBoxAgreeHat).isChecked
                    } else {
                        findViewById<TextView>(R.id.textViewSelectCountry).tag != null
                    }
                } else {
                    findViewById<TextView>(R.id.textViewSelectCountry).tag != null
                }
            }
        } else {
            findViewById<TextView>(R.id.textViewSelectCountry).tag != null
        }
        findViewById<Button>(R.id.buttonInformShip).isEnabled = isEnable
    }

}
