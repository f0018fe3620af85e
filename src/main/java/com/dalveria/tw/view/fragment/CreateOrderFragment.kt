/*
 * Builds and submits a shipping order from a warehouse choice (Japan or US), a carrier picked from
 * a server-fetched vendor list, and a list of items. Items are added or edited in AddItemActivity,
 * and the results come back through onActivityResult. All of this feeds the shared state:
 * addItemLists, selectedWarehouseType, selectShipVendorId, isSingleExpress and isRakuten.
 * setItemList redraws the rows after every list change, locks the warehouse choice while items
 * exist and shows the create menu action. That action validates the Rakuten number, shows a
 * blocking progress dialog and posts the order. Its callbacks end in showDoneDialog or showMsg,
 * which report to the host activity through OnFragmentCreateOrderListener.
 */
package com.dalveria.tw.view.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.AddItemInfoEntity
import com.dalveria.tw.data.remote.entity.ShipVendorEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.AddItemActivity
import com.dalveria.tw.view.activity.ShowWebActivity
import kotlinx.android.synthetic.main.fragment_create_order.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import timber.log.Timber

class CreateOrderFragment : Fragment() {
    companion object {
        /**
         * The two request codes let onActivityResult tell an added item apart from an edited or
         * removed one.
         */
        const val REQUEST_CODE_ADD_ITEM = 5842
        const val REQUEST_CODE_EDIT_ITEM = 5412
    }

    private val serverApiRepository: ServerApiRepository by inject()

    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

    /**
     * Set in onAttach and cleared in onDetach. Every call goes through ?., so server callbacks
     * that arrive after detach reach no host.
     */
    private var onFragmentCreateOrderListener: OnFragmentCreateOrderListener? = null

    /**
     * Created in initViews, so calling showMsg before onViewCreated would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var progressDialog: ProgressDialog
    /**
     * Shared by the success dialog and the single-express confirm dialog. Their button handlers
     * dismiss whichever dialog was assigned last.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Null until a vendor fetch succeeds, and reset to null when a fetch errors or fails.
     * Everything that uses !! on it assumes a successful fetch.
     */
    var shipVendorEntity: ShipVendorEntity? = null

    /**
     * Starts as JAPAN, which matches the first vendor fetch made in initViews.
     */
    var selectedWarehouseType = WarehouseType.JAPAN

    /**
     * An empty string means no carrier is selected. It is passed to createShipOrderV4 unchanged.
     */
    private var selectShipVendorId = ""

    /**
     * Read only in onCreateOptionsMenu. setItemList makes it false while the item list is
     * non-empty and true otherwise.
     */
    private var isHideMenu = true

    /**
     * Toggled by tapping the Rakuten row and forced by the text watcher from whether the field is
     * blank. When it is true, the number is length-checked and sent; otherwise an empty string is
     * sent.
     */
    private var isRakuten: Boolean = false

    /**
     * Kept in sync with checkBoxService by onCheckedChangeListener. When it is true,
     * createShipOrder adds "skip_receive" to the sp array.
     */
    var isSingleExpress = false

    /**
     * Its order defines each item's position. That position is the EXTRA_INDEX sent to
     * AddItemActivity and used to replace or remove the entry when the edit result returns.
     */
    private val addItemLists: ArrayList<AddItemInfoEntity> = arrayListOf()

    interface OnFragmentCreateOrderListener {
        fun showMsg(msg: String)
        fun toWaitingFragment()
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener; attaching to any other context throws.
        if (context is OnFragmentCreateOrderListener) {
            onFragmentCreateOrderListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_create_order, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initViews()
    }

    private fun initViews() {
        // Without this call, onCreateOptionsMenu is never invoked and the create action never
        // appears.
        setHasOptionsMenu(true)

        progressDialog = ProgressDialog(context).apply {
            setCancelable(false)
            setMessage(getString(R.string.common_str_waiting))
        }

        // The listener also fires on programmatic isChecked changes, such as in setExpress and the
        // US branch, so isSingleExpress follows every change to the checkbox.
        checkBoxService.setOnCheckedChangeListener(onCheckedChangeListener)

        isHideMenu = true

        editTextRakutenNumber.addTextChangedListener(textChangedListener)

        textViewShowRakutenDescription.text = HtmlCompat.fromHtml(getString(R.string.rakuten_qualify_desc), HtmlCompat.FROM_HTML_MODE_LEGACY)

        // Forces the menu to rebuild with isHideMenu true, so the create action stays hidden until
        // an item is added.
        activity?.invalidateOptionsMenu()

        viewRakutenActivity.visibility = if (!dalveriaSharedPreferencesRepository.getIsRakutenActivity()) View.GONE else View.VISIBLE

        // Fetches vendors for the default warehouse. The carrier button is filled in later, when
        // the response arrives.
        doGetShipVendor()

        buttonWarehouseJapan.setOnClickListener(onClickListener)
        buttonWarehouseUS.setOnClickListener(onClickListener)
        buttonShippingCarrier.setOnClickListener(onClickListener)
        btnAddItem.setOnClickListener(onClickListener)
        viewSingleExpress.setOnClickListener(onClickListener)
        viewRakuten.setOnClickListener(onClickListener)
        textViewShowRakutenDescription.setOnClickListener(onClickListener)
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        onFragmentCreateOrderListener = null
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_create_text, menu)
        // The create action is hidden until setItemList clears isHideMenu.
        menu.findItem(R.id.action_create).isVisible = !isHideMenu
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_create -> {
                // A number whose trimmed length is under 22 (for example 21 characters) shows the
                // empty-number message and sends no request. The value actually sent is the
                // untrimmed text.
                if (isRakuten && (editTextRakutenNumber.text.toString().trim().isEmpty() || editTextRakutenNumber.text.toString().trim().length < 22)) {
                    onFragmentCreateOrderListener?.showMsg(getString(R.string.rakuten_num_empty))
                    return true
                }

                // The progress dialog is not cancelable. It is dismissed only by showMsg or
                // showDoneDialog, so every result path of createShipOrder must reach one of them.
                progressDialog.show()
                createShipOrder()

                return true
            }
        }
        return false
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        Timber.d("requestCode: $requestCode, resultCode: $resultCode")

        // Add result: the returned entity is appended at the end of the list and the rows are
        // redrawn.
        if (requestCode == REQUEST_CODE_ADD_ITEM && resultCode == Activity.RESULT_OK && data != null) {
            val bundle = data.extras
            if (bundle != null) {
                // The key is shared with AddItemActivity in both directions. A missing entity is
                // ignored.
                val addItemInfoEntity: AddItemInfoEntity? = bundle.getSerializable("EXTRA_ADD_ITEM_INFO_ENTITY") as AddItemInfoEntity?
                if (addItemInfoEntity != null) {
                    Timber.d("item: " + addItemInfoEntity.name)
                    addItemLists.add(addItemInfoEntity)
                    setItemList()
                }
            }

        } else if (requestCode == REQUEST_CODE_EDIT_ITEM && resultCode == Activity.RESULT_OK && data != null) {
            val bundle = data.extras
            if (bundle != null) {
                val addItemInfoEntity: AddItemInfoEntity? = bundle.getSerializable("EXTRA_ADD_ITEM_INFO_ENTITY") as AddItemInfoEntity?
                val index = bundle.getInt("EXTRA_INDEX")
                // Edit result: a non-null entity replaces the one at index, and a null entity
                // removes it. For index 1 in a list of 3, removeAt(1) followed by add(1, entity)
                // keeps the other two entries in place.
                if (addItemInfoEntity != null) {
                    Timber.d("item: " + addItemInfoEntity.name)
                    addItemLists.removeAt(index)
                    addItemLists.add(index, addItemInfoEntity)
                } else {
                    Timber.d("remove item index: $index")
                    addItemLists.removeAt(index)
                }

                // Redraws after either branch, which also updates the warehouse lock and the menu.
                setItemList()
            }

        }
    }


    private val onClickListener: View.OnClickListener = View.OnClickListener { v ->
        when (v) {
            // Switching to Japan refetches vendors for that warehouse and shows the Rakuten,
            // description and service rows again.
            buttonWarehouseJapan -> {
                selectedWarehouseType = WarehouseType.JAPAN
                Timber.d("Choice wareHouse: $selectedWarehouseType")
                doGetShipVendor()
                setButton(true, buttonWarehouseJapan)
                setButton(false, buttonWarehouseUS)
                viewRakuten.visibility = View.VISIBLE
                viewRakutenDescription.visibility = View.VISIBLE
                viewServiceRoot.visibility = View.VISIBLE
            }

            // Switching to US refetches vendors, hides the Japan-only rows and resets the Rakuten
            // and single-express flags.
            buttonWarehouseUS -> {
                selectedWarehouseType = WarehouseType.AMERICA
                Timber.d("Choice wareHouse: $selectedWarehouseType")
                doGetShipVendor()
                setButton(false, buttonWarehouseJapan)
                setButton(true, buttonWarehouseUS)
                viewServiceRoot.visibility = View.GONE

                viewRakuten.visibility = View.GONE
                isRakuten = false
                viewRakutenDescription.visibility = View.GONE
                // checkBoxRakuten has no listener, so it only mirrors isRakuten. The text typed
                // into the number field is left as it is.
                checkBoxRakuten.isChecked = false
                isSingleExpress = false
                // Setting the checkbox to false also runs onCheckedChangeListener, which sets
                // isSingleExpress to false again.
                checkBoxService.isChecked = false
            }

            buttonShippingCarrier -> {
                showShippingDialog()
            }

            btnAddItem -> {
                Timber.d("Add Item")

                val intent = Intent(activity, AddItemActivity::class.java)
                val bundle = Bundle()
                // For a new item, the index is the current size, which is the position the item
                // will take when appended.
                bundle.putInt("EXTRA_INDEX", addItemLists.size)
                bundle.putBoolean("EXTRA_IS_CREATE_ORDER", true)
                bundle.putBoolean("EXTRA_IS_JP", selectedWarehouseType == WarehouseType.JAPAN)
                bundle.putBoolean("EXTRA_IS_SINGLE_EXPRESS", isSingleExpress)
                // A null entity together with this index tells AddItemActivity that this is a new
                // item rather than an edit.
                bundle.putSerializable("EXTRA_ADD_ITEM_INFO_ENTITY", null)
                intent.putExtras(bundle)

                startActivityForResult(intent, REQUEST_CODE_ADD_ITEM)
            }

            // Turning single express on while any item has special services first asks for
            // confirmation, because confirming clears those services. Turning it off, or turning
            // it on with no services, simply toggles it.
            viewSingleExpress -> {
                if (hasService()) {
                    if (!isSingleExpress) {
                        showConfirmDialog()
                    } else {
                        setExpress()
                    }

                } else {
                    setExpress()
                }
            }

            // Toggles the flag and its checkbox. The text watcher overrides this again on the next
            // edit of the number field.
            viewRakuten -> {
                if (!isRakuten) {
                    isRakuten = true
                    checkBoxRakuten.isChecked = true
                } else {
                    isRakuten = false
                    checkBoxRakuten.isChecked = false
                }
                Timber.d("isRakuten: $isRakuten")
            }

            textViewShowRakutenDescription -> {
                // Opens the Rakuten URL stored in preferences, passed under the "url" key.
                UtilityTools.changeActivity(requireContext(), ShowWebActivity::class.java, Bundle().apply { putString("url", dalveriaSharedPreferencesRepository.rakutenUrl) })
                Timber.d("show Rakuten url: ${dalveriaSharedPreferencesRepository.rakutenUrl}")
            }
        }
    }

    private val onCheckedChangeListener: CompoundButton.OnCheckedChangeListener =
            CompoundButton.OnCheckedChangeListener { compoundButton, isChecked ->
                when (compoundButton) {
                    checkBoxService -> {
                        isSingleExpress = isChecked
                        Timber.d("isSingleExpress: $isChecked")
                    }
                }
            }

    /**
     * Ties the flag to the field's content: non-blank text turns Rakuten on, and blank or
     * whitespace-only text turns it off.
     */
    private val textChangedListener: TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
        }

        override fun afterTextChanged(editable: Editable) {
            val rakNum = editable.toString()
            if (rakNum.trim().isEmpty()) {
                isRakuten = false
                checkBoxRakuten.isChecked = false
            } else {
                isRakuten = true
                checkBoxRakuten.isChecked = true
            }
        }
    }

    private fun doGetShipVendor() {
        // The trailing lambda returns the listener. On an error or failure the previous vendor
        // list and selection are cleared and the carrier button is hidden.
        serverApiRepository.getShipVendor(selectedWarehouseType) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    // The entity is built from the raw response string before the button and
                    // selection are updated.
                    shipVendorEntity = ShipVendorEntity(response)
                    setShipVendors()
                }

                override fun onError() {
                    clearShipVendor()
                }

                override fun onFailed(msg: String, statusCode: StatusCode) {
                    clearShipVendor()
                }
            }
        }
    }

    /**
     * Runs on vendor-fetch error or failure. The field resets happen even when detached; only the
     * view update is skipped.
     */
    private fun clearShipVendor() {
        shipVendorEntity = null
        selectShipVendorId = ""
        // The isAdded check avoids touching synthetic views after the fragment's view is gone.
        if (isAdded) {
            buttonShippingCarrier.visibility = View.GONE
        }
    }

    /**
     * The isAdded check skips the update when the response arrives after the fragment is gone.
     * shipVendorEntity must already be set. The first vendor becomes the default selection; with
     * an empty list the selection is cleared and the carrier button hidden, but the data area is
     * still shown.
     */
    internal fun setShipVendors() {
        if (isAdded) {
            if (shipVendorEntity!!.listItems.isNotEmpty()) {
                selectShipVendorId = shipVendorEntity!!.listItems[0].shipVendorWmsId
                buttonShippingCarrier.text = shipVendorEntity!!.listItems[0].shipVendorName
                buttonShippingCarrier.visibility = View.VISIBLE
            } else {
                selectShipVendorId = ""
                buttonShippingCarrier.visibility = View.GONE
            }

            viewDataArea.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the order payload. sp holds order-level flags, and each item becomes an object with
     * name, price, quantity, URL and its own spservice array.
     */
    private fun createShipOrder() {
        val sp = JSONArray()

        // 單次出貨
        if (isSingleExpress) {
            sp.put("skip_receive")
        }
        val items = JSONArray()

        // A JSONException stops the loop. The items already put into the array are still sent.
        try {
            for (addItemInfoEntity in addItemLists) {
                val item = JSONObject()
                item.put("item_name", addItemInfoEntity.name)
                item.put("item_price", addItemInfoEntity.price)
                item.put("item_qty", addItemInfoEntity.qty)
                item.put("item_url", addItemInfoEntity.url)

                val spservice = JSONArray()
                for (service in addItemInfoEntity.spService) {
                    spservice.put(service)
                }
                item.put("spservice", spservice)

                items.put(item)
            }
        } catch (e2: JSONException) {
            Timber.e(e2)
        }

        // Called only after the progress dialog is shown. Each of the three callbacks below ends
        // by dismissing it.
        serverApiRepository.createShipOrderV4(selectedWarehouseType,
                selectShipVendorId,
                editTextItemShipNum.text.toString(),
                if (isRakuten) editTextRakutenNumber.text.toString() else "",
                sp,
                items) {
            object : OnCallServerListener {

                override fun onSuccessful(response: String) {
                    showDoneDialog()
                }

                override fun onError() {
                    // Once detached, getString cannot be used, so an empty message is passed
                    // instead.
                    showMsg(if (isAdded) getString(R.string.common_str_system_error) else "")
                }

                override fun onFailed(msg: String, statusCode: StatusCode) {
                    showMsg(msg)
                }
            }
        }
    }

    /**
     * The non-cancelable success dialog can only be left through its button, which dismisses it
     * and tells the host to move to the waiting screen.
     */
    internal fun showDoneDialog() {
        if (isAdded) {
            progressDialog.dismiss()
            val view = View.inflate(context, R.layout.dialog_success_v2, null)
            val builder = AlertDialog.Builder(requireContext())
            view.findViewById<TextView>(R.id.tvMsg).setText(R.string.fragment_create_order_done)
            view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
                alertDialog!!.dismiss()
                onFragmentCreateOrderListener?.toWaitingFragment()
            }
            builder.setCancelable(false)
            builder.setView(view)
            alertDialog = builder.create()
            alertDialog!!.show()
        }
    }

    /**
     * Dismisses the progress dialog before handing the message to the host. When no host is
     * attached, the message is dropped.
     */
    internal fun showMsg(msg: String) {
        progressDialog.dismiss()
        onFragmentCreateOrderListener?.showMsg(msg)
    }

    private fun setButton(isSelect: Boolean, button: Button) {
        UtilityTools.setButtonBackgroundV2(context, isSelect, button)
    }

    /**
     * Builds a radio list from the current vendor list and pre-checks the selected carrier. If no
     * vendors have been fetched, the list is empty and confirming does nothing.
     */
    private fun showShippingDialog() {

        val view = View.inflate(context, R.layout.dialog_select_service, null)
        val rbGroup = view.findViewById<RadioGroup>(R.id.rbGroup)
        rbGroup.removeAllViews()

        shipVendorEntity?.listItems?.forEachIndexed { index, listItem ->
            val radioButton = RadioButton(context)
            radioButton.setPadding(30, 0, 0, 0)
            radioButton.text = listItem.shipVendorName
            // Each radio id equals its list index, so checkedRadioButtonId maps straight back into
            // listItems. For example, the third vendor has id 2.
            radioButton.id = index
            val params = RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT)
            params.setMargins(30, 15, 15, 15)
            radioButton.layoutParams = params
            rbGroup.addView(radioButton)

            if (listItem.shipVendorWmsId == selectShipVendorId) {
                (rbGroup.getChildAt(index) as RadioButton).isChecked = true
            }
        }

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.fragment_create_order_item_deliver_vendor)
        builder.setPositiveButton(R.string.common_str_confirm) { _, _ ->
            if (rbGroup.checkedRadioButtonId == -1) return@setPositiveButton
            Timber.d("rbGroupId: ${rbGroup.checkedRadioButtonId}, shipVendorName: ${shipVendorEntity!!.listItems[rbGroup.checkedRadioButtonId].shipVendorName}")
            selectShipVendorId = shipVendorEntity!!.listItems[rbGroup.checkedRadioButtonId].shipVendorWmsId
            buttonShippingCarrier.text = shipVendorEntity!!.listItems[rbGroup.checkedRadioButtonId].shipVendorName
        }
        builder.setNegativeButton(R.string.common_str_cancel) { _, _ -> }
        builder.setView(view)
        builder.show()
    }

    /**
     * Rebuilds every row from addItemLists and numbers them from 1. It then locks or unlocks the
     * warehouse choice and the create action depending on whether any items exist.
     */
    private fun setItemList() {
        viewItemList.removeAllViews()
        addItemLists.forEachIndexed { index, addItemInfoEntity ->

            val view = View.inflate(context, R.layout.item_added_item, null)
            view.findViewById<TextView>(R.id.textViewIndex).text = (index + 1).toString()
            view.findViewById<TextView>(R.id.textViewItemName).text = addItemInfoEntity.name

            val textViewPriceQty = view.findViewById<TextView>(R.id.textViewPriceQty)
            // The price text uses the yen format for the Japan warehouse and the dollar format
            // otherwise.
            if (selectedWarehouseType == WarehouseType.JAPAN) {
                textViewPriceQty.text = String.format(getString(R.string.fragment_create_order_item_price_and_qty_jpy), UtilityTools.formattedPrice(addItemInfoEntity.price, true), addItemInfoEntity.qty)
            } else {
                textViewPriceQty.text = String.format(getString(R.string.fragment_create_order_item_price_and_qty_usd), UtilityTools.formattedPrice(addItemInfoEntity.price, false), addItemInfoEntity.qty)
            }

            // The marker is shown only for items that have at least one special service.
            view.findViewById<TextView>(R.id.tvHasSpService).visibility = if (addItemInfoEntity.spService.isEmpty()) View.GONE else View.VISIBLE
            // Tapping a row opens AddItemActivity in edit mode with the row's index and entity.
            // The result is handled by the REQUEST_CODE_EDIT_ITEM branch.
            view.findViewById<View>(R.id.viewItemRoot).setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {

                    val intent = Intent(activity, AddItemActivity::class.java)
                    val bundle = Bundle()
                    bundle.putInt("EXTRA_INDEX", index)
                    bundle.putBoolean("EXTRA_IS_CREATE_ORDER", true)
                    bundle.putBoolean("EXTRA_IS_JP", selectedWarehouseType == WarehouseType.JAPAN)
                    bundle.putBoolean("EXTRA_IS_SINGLE_EXPRESS", isSingleExpress)
                    bundle.putSerializable("EXTRA_ADD_ITEM_INFO_ENTITY", addItemInfoEntity)
                    intent.putExtras(bundle)

                    startActivityForResult(intent, REQUEST_CODE_EDIT_ITEM)
                }
            })

            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, 0, 0, 30)
            view.layoutParams = params
            viewItemList.addView(view)
        }


        // While items exist, the selected warehouse button is greyed and disabled and the other
        // one hidden, so the warehouse cannot change under items priced for it.
        if (addItemLists.isNotEmpty()) {

            if (selectedWarehouseType == WarehouseType.JAPAN) {
                buttonWarehouseJapan.setBackgroundResource(R.drawable.shape_corner_solid_cccccc)
                buttonWarehouseJapan.isEnabled = false
                buttonWarehouseUS.visibility = View.GONE
            } else {
                buttonWarehouseUS.setBackgroundResource(R.drawable.shape_corner_solid_cccccc)
                buttonWarehouseUS.isEnabled = false
                buttonWarehouseJapan.visibility = View.GONE
            }

            isHideMenu = false
            requireActivity().invalidateOptionsMenu()
            viewItemRoot.visibility = View.VISIBLE
        } else {

            // With no items left, the selected button is restored and the other warehouse can be
            // chosen again.
            if (selectedWarehouseType == WarehouseType.JAPAN) {
                buttonWarehouseJapan.setBackgroundResource(R.drawable.bg_create_order_function_button_selected)
                buttonWarehouseJapan.isEnabled = true
                buttonWarehouseUS.visibility = View.VISIBLE
            } else {
                buttonWarehouseUS.setBackgroundResource(R.drawable.bg_create_order_function_button_selected)
                buttonWarehouseUS.isEnabled = true
                buttonWarehouseJapan.visibility = View.VISIBLE
            }

            isHideMenu = true
            requireActivity().invalidateOptionsMenu()
            viewItemRoot.visibility = View.GONE
        }
    }

    /**
     * True as soon as any item has a non-empty spService list, and false for an empty item list.
     */
    private fun hasService(): Boolean {
        addItemLists.forEach {
            if (it.spService.isNotEmpty()) {
                return true
            }
        }
        return false
    }

    /**
     * Confirming clears every item's services and turns single express on. Cancelling leaves both
     * unchanged.
     */
    private fun showConfirmDialog() {

        val view = View.inflate(requireContext(), R.layout.dialog_warning_confirm, null)
        val builder = AlertDialog.Builder(requireContext())

        view.findViewById<TextView>(R.id.tvWarnMsg).text = getString(R.string.fragment_create_order_single_express_confirm)
        view.findViewById<Button>(R.id.btnCancel).apply {
            text = getString(R.string.common_str_cancel)
            setOnClickListener {
                alertDialog!!.dismiss()
            }
        }
        view.findViewById<Button>(R.id.btnConfirm).apply {
            text = getString(R.string.common_str_confirm_2)
            setOnClickListener {
                alertDialog!!.dismiss()
                clearAllService()
            }
        }

        builder.setView(view)
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    private fun setExpress() {
        if (!isSingleExpress) {
            isSingleExpress = true
            checkBoxService.isChecked = true
        } else {
            isSingleExpress = false
            checkBoxService.isChecked = false
        }
    }

    /**
     * Reached only from the confirm dialog while single express is off, so setExpress turns it on.
     * The item entities are changed in place, and the redraw then hides their service markers.
     */
    private fun clearAllService() {
        setExpress()
        addItemLists.forEach {
            it.spService.clear()
        }
        setItemList()
    }
}
