/*
 * Edits one item of a package: it reads a list index, region and mode flags, and an optional
 * existing item from the launching Intent, then builds the form. The price field is shaped by
 * region: whole numbers up to 7 characters for JP, and a decimal filter of 7+2 digits otherwise.
 * Unless single express is set, the special services are fetched from the server and shown as
 * checkboxes; only after that does setView prefill the fields and reveal the delete action. Done
 * runs checkData then returnData, and delete confirms and then returns the same index with a null
 * entity. serviceList is shared state: the checkbox listeners fill it and returnData reads it.
 */
package com.dalveria.tw.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.InputFilter
import android.text.InputType
import android.text.Spanned
import android.text.TextWatcher
import android.text.method.DigitsKeyListener
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.AddItemInfoEntity
import com.dalveria.tw.data.remote.entity.SpServiceListEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import org.koin.android.ext.android.inject
import timber.log.Timber

class AddItemActivity : BaseActivity() {

    /**
     * Kept so the dialog's own buttons can dismiss it; assigned in showConfirmDialog.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Present when an existing item is edited and null for a new one; it decides prefilling,
     * preselected services and whether delete is offered.
     */
    private var addItemInfoEntity: AddItemInfoEntity? = null
    private var isCreateOrder = false
    private var isJP = false
    private var isSingleExpress = false
    private val serverApiRepository: ServerApiRepository by inject()
    /**
     * Position of the item in the caller's list, echoed back in every result; stays -1 when the
     * extra is missing, and then initViews never runs.
     */
    private var index = -1
    /**
     * wmsIds of currently checked services, changed only by the checkbox listeners and handed to
     * the returned entity.
     */
    internal val serviceList = ArrayList<String>()

    /**
     * Set from isJP in initViews before getSpServiceList uses it for the request.
     */
    private var selectedWarehouseType = WarehouseType.JAPAN
    /**
     * Copied from the edited entity; stays "" for a new item and is returned unchanged.
     */
    private var itemId = ""

    /**
     * Starts true so delete is hidden; setView clears it only for an existing item.
     */
    private var isHideMenu = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_add_item)

        Timber.d("onCreate()")
        index = intent.getIntExtra(EXTRA_INDEX, -1)
        isCreateOrder = intent.getBooleanExtra(EXTRA_IS_CREATE_ORDER, false)
        isJP = intent.getBooleanExtra(EXTRA_IS_JP, false)
        isSingleExpress = intent.getBooleanExtra(EXTRA_IS_SINGLE_EXPRESS, false)
        addItemInfoEntity = if (intent.getSerializableExtra(EXTRA_ADD_ITEM_INFO_ENTITY) != null) {
            intent.getSerializableExtra(EXTRA_ADD_ITEM_INFO_ENTITY) as AddItemInfoEntity
        } else {
            null
        }

        Timber.d("index: $index, isCreateOrder: $isCreateOrder, isJP: $isJP, isSingleExpress: $isSingleExpress, entityAddItemInfo: $addItemInfoEntity")
        // Without a valid index the layout is shown but no listeners, filters or data are set up.
        if (index >= 0) {
            initViews()
        }

    }

    override fun onDestroy() {
        Timber.d("onDestroy()")

        super.onDestroy()
    }

    /**
     * The home arrow behaves like back, and the delete action asks for confirmation first; other
     * items go to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> onBackPressed()
            R.id.action_delete -> showConfirmDialog()
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_delete_text, menu)

        val menuItem = menu.findItem(R.id.action_delete)
        // Read on each menu build, so it follows isHideMenu after invalidateOptionsMenu.
        menuItem.isVisible = !isHideMenu

        return true
    }

    private fun initViews() {
        val actionBar = supportActionBar
        actionBar?.let {
            it.setDisplayHomeAsUpEnabled(true)
            it.setHomeAsUpIndicator(R.drawable.btn_close)
        }

        // The title shows a 1-based number, e.g. index 0 fills the format with 1.
        title = String.format(getString(R.string.package_item_count), index + 1)

        findViewById<TextView>(R.id.textViewTitleMessage).visibility = if (isCreateOrder) View.VISIBLE else View.GONE

        addItemInfoEntity?.let {
            itemId = it.id
        }

        val inputFilters = arrayOfNulls<InputFilter>(1)

        // JP prices are whole numbers, so the field takes digits only and the length filter caps
        // them at 7 characters.
        if (isJP) {
            findViewById<EditText>(R.id.editTextItemPrice).inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<EditText>(R.id.editTextItemPrice).removeTextChangedListener(UtilityTools.getUSDPriceTextWatcher(findViewById<EditText>(R.id.editTextItemPrice)))

            inputFilters[0] = InputFilter.LengthFilter(7)
            findViewById<EditText>(R.id.editTextItemPrice).filters = inputFilters
        } else {
            findViewById<EditText>(R.id.editTextItemPrice).inputType = InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_FLAG_DECIMAL
            // Non-JP prices accept a decimal point; the custom filter below limits both parts of
            // the number.
            findViewById<EditText>(R.id.editTextItemPrice).addTextChangedListener(UtilityTools.getUSDPriceTextWatcher(findViewById<EditText>(R.id.editTextItemPrice)))

            // Limits the price to 7 digits before and 2 digits after the decimal point
            findViewById<EditText>(R.id.editTextItemPrice).filters = arrayOf(object : DigitsKeyListener(false, true) {
                // Maximum digits allowed before the decimal point; afterDecimal is the maximum
                // after it.
                var beforeDecimal = 7
                var afterDecimal = 2

                // Checks against the whole current field text with source appended at the end, not
                // against dest at the cursor. It returns null to accept, "" to reject, or a
                // replacement, and lets DigitsKeyListener make the final pass.
                override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): CharSequence? {
                    val str = findViewById<EditText>(R.id.editTextItemPrice).text.toString()
                    val newText: String
                    val pointIndex: Int
                    val integerPart: String

                    // The first input into an empty field is accepted without any length or digit
                    // check.
                    if (str.isEmpty()) {
                        return null
                    }
                    newText = findViewById<EditText>(R.id.editTextItemPrice).text.toString() + source.toString()

                    if (newText == ".") {
                        return "0."
                    } else if (!newText.contains(".")) {
                        // With no decimal point, e.g. "1234567" plus "8" gives 8 characters, which
                        // is over 7 and rejected.
                        if (newText.length > beforeDecimal) {
                            return ""
                        }
                    } else {
                        // The cursor position decides whether the new character lands in the
                        // integer or the fractional part.
                        val inputIndex = findViewById<EditText>(R.id.editTextItemPrice).selectionStart

                        // If the point is being typed now, its position comes from newText;
                        // otherwise the existing point in the field is used.
                        if (!str.contains(".")) {
                            pointIndex = newText.indexOf(".")
                        } else {
                            pointIndex = str.indexOf(".")
                        }

                        if (inputIndex <= pointIndex) {
                            integerPart = str.substring(0, pointIndex)

                            // E.g. the field "1234567.5" with the cursor at 3 has an integer part
                            // of 7, so a digit is rejected, but "." is still passed on.
                            return if (integerPart.length < beforeDecimal || source.toString().equals(".", ignoreCase = true)) source else ""
                        } else {
                            // E.g. "12.34" plus "5" gives the fraction "345", which is 3 digits,
                            // over 2, and rejected.
                            val last = newText.indexOf(".") + 1
                            val str = newText.substring(last)

                            if (str.length > afterDecimal) {
                                return ""
                            }
                        }
                    }

                    // DigitsKeyListener(false, true) permits unsigned decimal input only.
                    return super.filter(source, start, end, dest, dstart, dend)
                }
            })
        }

        // Each required field's error label reads "*" plus the shared error message naming that
        // field.
        findViewById<TextView>(R.id.textViewItemNameEmpty).text = "*" + String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_name))
        findViewById<TextView>(R.id.textViewItemQuantityEmpty).text = "*" + String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_quantity))

        if (isJP) {
            selectedWarehouseType = WarehouseType.JAPAN

            findViewById<TextView>(R.id.textViewPriceTitle).setText(R.string.fragment_create_order_item_price_jp)
            findViewById<TextView>(R.id.textViewItemPriceEmpty).text = "*" + String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_price_jp))
        } else {
            selectedWarehouseType = WarehouseType.AMERICA

            findViewById<TextView>(R.id.textViewPriceTitle).setText(R.string.fragment_create_order_item_price_us)
            findViewById<TextView>(R.id.textViewItemPriceEmpty).text = "*" + String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_price_us))
        }

        // On the service path setView runs only from updateServiceList, which is called only on
        // success, so after onFailed or onError the fields are not prefilled.
        if (!isSingleExpress) {
            findViewById<LinearLayout>(R.id.viewServiceRoot).visibility = View.VISIBLE
            getSpServiceList()
        } else {
            setView()
            findViewById<LinearLayout>(R.id.viewServiceRoot).visibility = View.GONE
        }

        setEditTextListener(findViewById<EditText>(R.id.editTextItemName), findViewById<TextView>(R.id.textViewItemNameEmpty))
        // The link is optional, so it gets no error label.
        setEditTextListener(findViewById<EditText>(R.id.editTextItemLink), null)
        setEditTextListener(findViewById<EditText>(R.id.editTextItemPrice), findViewById<TextView>(R.id.textViewItemPriceEmpty))
        setEditTextListener(findViewById<EditText>(R.id.editTextItemQuantity), findViewById<TextView>(R.id.textViewItemQuantityEmpty))

        // Done returns a result only when checkData passes.
        findViewById<Button>(R.id.buttonDone).setOnClickListener(onClickListener)
    }

    /**
     * The request lambda supplies a listener: on success the raw data is parsed into
     * SpServiceListEntity, and on either failure only a message is shown.
     */
    private fun getSpServiceList() {
        serverApiRepository
                .getSpServiceList(selectedWarehouseType) {
                    object : OnCallServerListener {
                        override fun onSuccessful(data: String) {
                            updateServiceList(SpServiceListEntity(data))
                        }

                        override fun onFailed(msg: String, status: StatusCode) {
                            showMsg(msg)
                        }

                        override fun onError() {
                            showMsg(getString(R.string.common_str_system_error))
                        }
                    }
                }
    }

    /**
     * Rebuilds one checkbox row per service, skipped if the activity is finishing, and then always
     * calls setView.
     */
    internal fun updateServiceList(spServiceListEntity: SpServiceListEntity) {
        if (!isFinishing) {
            findViewById<LinearLayout>(R.id.viewServiceBlock).removeAllViews()
            // Cleared with the rows, so re-checking below adds each preselected id again through
            // the listeners.
            serviceList.clear()

            spServiceListEntity.listItems.forEachIndexed { i, item ->
                val singleServiceView = View.inflate(this, R.layout.item_special_service_v2, null)
                singleServiceView.findViewById<TextView>(R.id.tvPrice).let {
                    // JP prices drop ".00", e.g. "500.00" shows as 500; US prices keep the full
                    // string.
                    it.text = if (isJP) getString(R.string.common_currency_jp_v2).format(item.price.replace(".00", "")) else getString(R.string.common_currency_us_v2).format(item.price)
                }

                val cb = singleServiceView.findViewById<CheckBox>(R.id.cbService).apply {
                    text = item.name
                    // Registered before the prechecking below, so setting isChecked there also
                    // adds the id to serviceList.
                    setOnCheckedChangeListener { _, isChecked ->
                        if (isChecked) {
                            serviceList.add(item.wmsId)
                        } else {
                            serviceList.remove(item.wmsId)
                        }
                    }
                }

                //勾選
                addItemInfoEntity?.let { entity ->
                    for (spService in entity.spService) {
                        Timber.d("spService wmsId: ${item.wmsId}, spService: $spService")

                        // A CheckBox notifies only on an actual change, so a duplicate id in
                        // spService does not add the same wmsId twice.
                        if (item.wmsId == spService) {
                            cb.isChecked = true
                        }
                    }
                }

                // Tapping anywhere on the row toggles the box, and the toggle goes through the
                // same listener.
                singleServiceView.findViewById<LinearLayout>(R.id.llServiceRoot).setOnClickListener {
                    cb.isChecked = !cb.isChecked
                }

                //最後一行需隱藏線條
                if (i == spServiceListEntity.listItems.size - 1) {
                    singleServiceView.findViewById<View>(R.id.vLine).visibility = View.GONE
                }

                findViewById<LinearLayout>(R.id.viewServiceBlock).addView(singleServiceView)
            }
        }

        // Reached even when finishing, so the fields are still filled.
        setView()
    }

    private fun setView() {
        // The form becomes visible here, whether or not an entity exists.
        findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE

        addItemInfoEntity?.let {
            // Only an existing item can be deleted.
            isHideMenu = false
            findViewById<EditText>(R.id.editTextItemName).setText(it.name)
            findViewById<EditText>(R.id.editTextItemLink).setText(it.url)
            findViewById<EditText>(R.id.editTextItemPrice).setText(it.price)
            findViewById<EditText>(R.id.editTextItemQuantity).setText(it.qty)

            // Forces onCreateOptionsMenu to run again with the new isHideMenu.
            invalidateOptionsMenu()
        }
    }

    /**
     * Shows the label while the field is empty and hides it once text exists; editText must be
     * non-null, while a null label is skipped.
     */
    private fun setEditTextListener(editText: EditText?, textView: TextView?) {
        editText!!.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun onTextChanged(charSequence: CharSequence, i: Int, i1: Int, i2: Int) {

            }

            override fun afterTextChanged(editable: Editable) {
                if (editable.toString().isEmpty()) {
                    textView?.visibility = View.VISIBLE
                } else {
                    textView?.visibility = View.GONE
                }

            }
        })
    }

    /**
     * Checks every field without stopping early, so every failing label becomes visible at once.
     */
    private fun checkData(): Boolean {
        var isSuccess = true

        val name = findViewById<EditText>(R.id.editTextItemName).text.toString()
        // Trimming chars <= ' ' drops spaces and control characters, so a blank name fails.
        if (name.trim { it <= ' ' }.isEmpty()) {
            findViewById<TextView>(R.id.textViewItemNameEmpty).visibility = View.VISIBLE
            isSuccess = false
        }

        val price = findViewById<EditText>(R.id.editTextItemPrice).text.toString()
        if (price.trim { it <= ' ' }.isEmpty()) {
            findViewById<TextView>(R.id.textViewItemPriceEmpty).visibility = View.VISIBLE
            isSuccess = false
        } else if (0 >= (findViewById<EditText>(R.id.editTextItemPrice).text.toString().replace(" ", "").toDoubleOrNull() ?: 0.0)) {
            findViewById<TextView>(R.id.textViewItemPriceEmpty).visibility = View.VISIBLE
            isSuccess = false
        }

        val quantity = findViewById<EditText>(R.id.editTextItemQuantity).text.toString()
        if (quantity.trim { it <= ' ' }.isEmpty()) {
            findViewById<TextView>(R.id.textViewItemQuantityEmpty).visibility = View.VISIBLE
            isSuccess = false
        } else if (0 >= (findViewById<EditText>(R.id.editTextItemQuantity).text.toString().replace(" ", "").toDoubleOrNull() ?: 0.0)) {
            findViewById<TextView>(R.id.textViewItemQuantityEmpty).visibility = View.VISIBLE
            isSuccess = false
        }

        return isSuccess
    }

    private fun returnData() {
        // The link goes back unvalidated, and the entity takes serviceList as it stands at this
        // moment.
        val entityAddItemInfo = AddItemInfoEntity(
                itemId,
                findViewById<EditText>(R.id.editTextItemName).text.toString(),
                findViewById<EditText>(R.id.editTextItemLink).text.toString(),
                findViewById<EditText>(R.id.editTextItemPrice).text.toString(),
                findViewById<EditText>(R.id.editTextItemQuantity).text.toString(),
                serviceList
        )

        val extras = Bundle()
        // The index tells the caller which list entry this result replaces.
        extras.putInt(EXTRA_INDEX, index)
        extras.putSerializable(EXTRA_ADD_ITEM_INFO_ENTITY, entityAddItemInfo)

        val intent = Intent()
        intent.putExtras(extras)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * Builds a custom warning dialog whose buttons close it through alertDialog.
     */
    private fun showConfirmDialog() {
        val view = View.inflate(this, R.layout.dialog_warning_confirm, null)
        val builder = AlertDialog.Builder(this)

        view.findViewById<TextView>(R.id.tvWarnMsg).let { it.setText(R.string.common_str_dialog_confirm_delete) }

        view.findViewById<Button>(R.id.btnCancel).let {
            it.run {
                setText(R.string.common_str_cancel)
                setOnClickListener { alertDialog!!.dismiss() }
            }
        }

        view.findViewById<Button>(R.id.btnConfirm).let {
            it.run {
                setText(R.string.common_str_confirm_2)
                setOnClickListener {
                    // Returns RESULT_OK with the same index but a null entity, which sets this
                    // result apart from Done's.
                    alertDialog!!.dismiss()

                    val extras = Bundle().apply {
                        putSerializable(EXTRA_ADD_ITEM_INFO_ENTITY, null)
                        putInt(EXTRA_INDEX, index)
                    }

                    val intent = Intent().apply {
                        putExtras(extras)
                    }

                    setResult(Activity.RESULT_OK, intent)
                    finish()
                }
            }
        }

        builder.setView(view)
        // Assigned as soon as the dialog is shown, before either button can be pressed and
        // dereference it.
        alertDialog = builder.create().apply { show() }
    }

    /**
     * Compares the clicked view with the Done button; no other view uses this listener.
     */
    private val onClickListener = View.OnClickListener {
        when (it) {
            findViewById<Button>(R.id.buttonDone) -> {
                if (checkData()) {
                    returnData()
                }
            }
        }
    }

    /**
     * Keys shared by the launching Intent and the result Intent; INDEX and ADD_ITEM_INFO_ENTITY
     * travel both ways.
     */
    companion object {
        const val EXTRA_ADD_ITEM_INFO_ENTITY = "EXTRA_ADD_ITEM_INFO_ENTITY"
        const val EXTRA_IS_CREATE_ORDER = "EXTRA_IS_CREATE_ORDER"
        const val EXTRA_IS_JP = "EXTRA_IS_JP"
        const val EXTRA_IS_SINGLE_EXPRESS = "EXTRA_IS_SINGLE_EXPRESS"

        const val EXTRA_INDEX = "EXTRA_INDEX"
    }
}
