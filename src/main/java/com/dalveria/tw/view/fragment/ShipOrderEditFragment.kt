/*
 * Loads one ship order from the server by id, shows its warehouse, tracking numbers, carrier and
 * item list, and lets the user edit the items and carrier, then save the order or delete it.
 * Control starts in onViewCreated, which reads the order id and calls initViews. That calls
 * shipOrderDetail, whose success handler runs setInfo to fill the form, copy the items into
 * addItemLists and request the carrier list. Item edits go to AddItemActivity and come back
 * through onActivityResult, which changes addItemLists before setItemList redraws the rows. The
 * commit button turns addItemLists and strSelectShipVendor into JSON for updateShipOrderV4, and
 * delete goes through a confirm dialog to deleteShipOrderV4; progressDialog and alertDialog are
 * shared by every server callback and dialog.
 */
package com.dalveria.tw.view.fragment

import android.app.Activity
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.AddItemInfoEntity
import com.dalveria.tw.data.remote.entity.ShipOrderDetailEntity
import com.dalveria.tw.data.remote.entity.ShipVendorEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.AddItemActivity
import kotlinx.android.synthetic.main.fragment_ship_order_edit.*
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.android.ext.android.inject
import timber.log.Timber

class ShipOrderEditFragment : Fragment() {
    /**
     * Koin injects the repository lazily, so it is first resolved on the first server call.
     */
    private val serverApiRepository: ServerApiRepository by inject()

    /**
     * Stays null when the fragment has no ARGUMENTS_ORDER_ID argument; initViews then never runs
     * and no listener is wired.
     */
    private var orderId: String? = null

    /**
     * Null until getShipOrderDetail succeeds. Every reader uses only listItems[0], and the many !!
     * uses later rely on this being set first.
     */
    private var shipOrderDetailEntity: ShipOrderDetailEntity? = null
    /**
     * Set only when getShipVendor succeeds. The carrier dialog and setShipVendors read listItems
     * from it with !!.
     */
    private var shipVendorEntity: ShipVendorEntity? = null
    /**
     * Holds the shipVendorWmsId of the chosen carrier, not its name, and is sent as the vendor on
     * update. It stays empty if no vendor in the list matches the order.
     */
    private var strSelectShipVendor: String = ""
    /**
     * Working copy of the order's items. The list positions are the row numbers minus one and the
     * EXTRA_INDEX values passed to and returned from AddItemActivity.
     */
    private val addItemLists = arrayListOf<AddItemInfoEntity>()

    /**
     * Always the most recently created dialog. Button handlers close their dialog through this
     * field, so each builder must assign it before showing.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Created in initViews. The done, failed and error handlers dismiss it, so it must exist
     * before any server callback can run.
     */
    private lateinit var progressDialog: ProgressDialog

    private var onShipOrderEditFragmentListener: OnShipOrderEditFragmentListener? = null

    /**
     * Fails fast with a RuntimeException when the host activity does not implement
     * OnShipOrderEditFragmentListener, so later calls can count on the host contract.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnShipOrderEditFragmentListener) {
            onShipOrderEditFragmentListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ship_order_edit, container, false)
    }

    /**
     * Registers the options menu so the delete action from menu_delete_text appears. The views are
     * wired only when an order id was passed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setHasOptionsMenu(true)

        orderId = arguments?.getString(ARGUMENTS_ORDER_ID)
        Timber.d("orderId: $orderId")

        if (orderId != null) initViews()
    }

    /**
     * The progress dialog is shown before the detail request, so a success, failure or error
     * callback can dismiss it. The title goes to the host through the listener.
     */
    private fun initViews() {
        progressDialog = ProgressDialog(context).apply {
            setCancelable(false)
            setMessage(getString(R.string.common_str_waiting))
        }.also { it.show() }

        onShipOrderEditFragmentListener?.setActTitle(R.string.str_order_edit)

        shipOrderDetail()

        // With no items left, committing offers deletion instead of an update. The number field
        // may stay empty, but a non-empty trimmed value must reach RAKUTEN_NUMBER_SIZE_LIMIT
        // characters: 10 characters shows the message and sends nothing, while 22 passes.
        buttonEditCommit.setOnClickListener {
            if (addItemLists.size == 0) {
                showConfirmDialog()
                return@setOnClickListener
            }

            val rakutenNumber = editTextRakutenNumber.text.toString().trim()
            if (rakutenNumber.isNotEmpty()) {
                if (rakutenNumber.length < RAKUTEN_NUMBER_SIZE_LIMIT) {
                    onShipOrderEditFragmentListener?.showMsg(getString(R.string.rakuten_num_empty))
                    return@setOnClickListener
                }
            }
            // Shown again for the update. showDoneDialog, showFailedDialog or showServerError
            // dismisses it.
            progressDialog.show()
            updateShipOrder()
        }

        buttonShippingCarrier.setOnClickListener {
            showShippingDialog()
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    /**
     * Clears the host so later callbacks that use the safe call become no-ops instead of reaching
     * a detached activity.
     */
    override fun onDetach() {
        super.onDetach()
        onShipOrderEditFragmentListener = null
    }

    /**
     * Handles only results from the item editor. A returned item replaces the entry at
     * EXTRA_INDEX, and a missing item removes it. Example: with three items and index 1 with no
     * item, the second entry goes and setItemList renumbers the rest as 1 and 2. Bundle.getInt
     * gives 0 when the key is absent.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("requestCode: $requestCode, resultCode: $resultCode")

        if (requestCode == REQUEST_CODE_EDIT_ITEM && resultCode == Activity.RESULT_OK && data != null) {
            val bundle = data.extras
            if (bundle != null) {
                val item = bundle.getSerializable("EXTRA_ADD_ITEM_INFO_ENTITY") as AddItemInfoEntity?
                val index = bundle.getInt("EXTRA_INDEX")

                if (item != null) {
                    Timber.d("item: ${item.name}")
                    addItemLists.removeAt(index)
                    addItemLists.add(index, item)
                } else {
                    Timber.d("remove item index: $index")
                    addItemLists.removeAt(index)
                }
                setItemList()
            }
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_delete_text, menu)
    }

    /**
     * Delete always goes through the confirm dialog. The result of the super call is returned
     * unchanged.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.action_delete -> {
                showConfirmDialog()
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * The listener object is built inside the lambda passed to the repository. Success parses the
     * raw response into ShipOrderDetailEntity and fills the form; failure and error only dismiss
     * the progress dialog and forward a message through the host.
     */
    private fun shipOrderDetail() {
        serverApiRepository.getShipOrderDetail(orderId!!) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    shipOrderDetailEntity = ShipOrderDetailEntity(response)
                    setInfo()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    showServerError(message)
                }

                override fun onError() {
                    if (!isAdded) return
                    showServerError(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     * Returns early if the fragment is no longer added, because the response may arrive after the
     * view is gone. Only the first order entry drives the warehouse label, the visible rows and
     * the items.
     */
    private fun setInfo() {
        if (!isAdded) return

        progressDialog.dismiss()

        shipOrderDetailEntity?.listItems?.get(0)?.let { itemEntity ->
            if (itemEntity.warehouseType == WarehouseType.JAPAN) {
                // A JAPAN warehouse shows the viewRakuten row. Every other type hides it, so its
                // field is then usually left as loaded.
                textViewWarehouseName.text = getString(R.string.inform_ship_jp)
                viewRakuten.visibility = View.VISIBLE
            } else {
                textViewWarehouseName.text = getString(R.string.inform_ship_us)
                viewRakuten.visibility = View.GONE
            }

            editTextItemShipNumber.setText(itemEntity.shipNumber)
            // Dashes are stripped so the length check on commit counts digits only: "1234-5678"
            // becomes "12345678".
            editTextRakutenNumber.setText(itemEntity.rakutenUncheckedNumber.replace("-", ""))
            // Runs only after shipOrderDetailEntity is set, because doGetShipVendor reads its
            // warehouseCode.
            doGetShipVendor()

            // The express section is shown only for orders that skip receiving. updateShipOrder
            // sends the matching "skip_receive" flag.
            viewExpressRoot.visibility = if (itemEntity.isSkipReceive) View.VISIBLE else View.GONE

            // Each server item is copied into the editable list that updateShipOrder later reads.
            // The items are appended without clearing the list first.
            itemEntity.items.forEach { entityItem ->
                Timber.d("item_id: ${entityItem.id}")
                val item = AddItemInfoEntity(
                    entityItem.id, entityItem.name,
                    entityItem.url, entityItem.price, entityItem.qty,
                    entityItem.serviceId
                )
                addItemLists.add(item)
            }

            setItemList()
        }

    }

    /**
     * 加入物品資料
     */
    private fun setItemList() {
        // Rebuilds every row from scratch, so it is safe to call after any change to addItemLists.
        // Each row's edit button captures its own index i.
        llItemList.removeAllViews()

        for (i in 0 until addItemLists.size) {
            val view = View.inflate(context, R.layout.item_added_item, null)
            view.findViewById<TextView>(R.id.tvItemIndex).text = (i + 1).toString()
            view.findViewById<TextView>(R.id.tvItemName).apply {
                when {
                    // An empty name shows a red error built from the generic template, with a
                    // leading asterisk.
                    addItemLists[i].name.isEmpty() -> {
                        val error_more_than = String.format(
                            getString(R.string.fragment_create_order_error_msg),
                            getString(R.string.fragment_create_order_item_name)
                        )
                        text = String.format("*%s", error_more_than)
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358))
                    }

                    else -> {
                        text = addItemLists[i].name
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.color_353c45))
                    }
                }

            }
            view.findViewById<TextView>(R.id.tvItemPrice).apply {
                // Three cases: an empty price, a numeric price of zero or less, and a valid price.
                // The valid case formats the price with the yen template for JAPAN (formattedPrice
                // flag true) and the dollar template otherwise. Example: "1500" in a JAPAN order
                // goes through formattedPrice("1500", true) into the yen string, and "0" takes the
                // second, red branch.
                when {
                    addItemLists[i].price.isEmpty() -> {
                        val stringBuilder = StringBuilder()

                        if (addItemLists[i].price.isEmpty()) {
                            if (shipOrderDetailEntity!!.listItems[0].warehouseType == WarehouseType.JAPAN) {
                                val error_more_than =
                                    String.format(
                                        getString(R.string.fragment_create_order_error_msg),
                                        getString(R.string.fragment_create_order_item_price_jp)
                                    )
                                stringBuilder.append("*").append(error_more_than).append(" ")
                            } else {
                                val error_more_than =
                                    String.format(
                                        getString(R.string.fragment_create_order_error_msg),
                                        getString(R.string.fragment_create_order_item_price_us)
                                    )
                                stringBuilder.append("*").append(error_more_than)
                            }
                        }

                        text = stringBuilder.toString()
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358))
                    }

                    addItemLists[i].price.toDouble() <= 0 -> {
                        val stringBuilder = StringBuilder()

                        if (addItemLists[i].price.toDouble() <= 0) {

                            if (shipOrderDetailEntity!!.listItems[0].warehouseType == WarehouseType.JAPAN) {
                                val error_more_than =
                                    String.format(
                                        getString(R.string.fragment_create_order_error_msg),
                                        getString(R.string.fragment_create_order_item_price_jp)
                                    )
                                stringBuilder.append("*" + error_more_than).append(" ")
                            } else {
                                val error_more_than =
                                    String.format(
                                        getString(R.string.fragment_create_order_error_msg),
                                        getString(R.string.fragment_create_order_item_price_us)
                                    )
                                stringBuilder.append("*" + error_more_than)
                            }
                        }

                        text = stringBuilder.toString()
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358))
                    }

                    else -> {
                        if (shipOrderDetailEntity!!.listItems[0].warehouseType == WarehouseType.JAPAN) {
                            val price = String.format(
                                getString(R.string.fragment_create_order_item_price_jpy),
                                UtilityTools.formattedPrice(addItemLists[i].price, true)
                            )
                            text = price
                        } else {
                            val price = String.format(
                                getString(R.string.fragment_create_order_item_price_usd),
                                UtilityTools.formattedPrice(addItemLists[i].price, false)
                            )
                            text = price
                        }

                        setTextColor(ContextCompat.getColor(requireContext(), R.color.color_353c45))
                    }
                }

            }
            view.findViewById<TextView>(R.id.tvItemQuantity).apply {
                // An empty or non-positive quantity shows red error text. The non-positive branch
                // can also include the price error. Example: price "0" and quantity "0" in a JAPAN
                // order gives "*<price error> *<quantity error>", since the JAPAN price part ends
                // with a space. A valid quantity uses the yen or dollar quantity template and
                // leaves the text color unchanged.
                when {
                    addItemLists[i].qty.isEmpty() -> {
                        val stringBuilder = StringBuilder()

                        if (addItemLists[i].qty.isEmpty()) {
                            val error_more_than = String.format(
                                getString(R.string.fragment_create_order_error_msg),
                                getString(R.string.fragment_create_order_item_quantity)
                            )
                            stringBuilder.append("*" + error_more_than)
                        }

                        text = stringBuilder.toString()
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358))
                    }

                    addItemLists[i].qty.toDouble() <= 0 -> {
                        val stringBuilder = StringBuilder()

                        if (addItemLists[i].price.isNotEmpty() && addItemLists[i].price.toDouble() <= 0) {
                            if (shipOrderDetailEntity!!.listItems[0].warehouseType == WarehouseType.JAPAN) {
                                val error_more_than =
                                    String.format(
                                        getString(R.string.fragment_create_order_error_msg),
                                        getString(R.string.fragment_create_order_item_price_jp)
                                    )
                                stringBuilder.append("*" + error_more_than).append(" ")
                            } else {
                                val error_more_than =
                                    String.format(
                                        getString(R.string.fragment_create_order_error_msg),
                                        getString(R.string.fragment_create_order_item_price_us)
                                    )
                                stringBuilder.append("*" + error_more_than)
                            }
                        }

                        if (addItemLists[i].qty.toDouble() <= 0) {
                            val error_more_than =
                                String.format(
                                    getString(R.string.fragment_create_order_error_msg),
                                    getString(R.string.fragment_create_order_item_quantity)
                                )
                            stringBuilder.append("*" + error_more_than)
                        }

                        text = stringBuilder.toString()
                        setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358))
                    }

                    else -> {
                        if (shipOrderDetailEntity!!.listItems[0].warehouseType == WarehouseType.JAPAN) {
                            val price = String.format(
                                getString(R.string.fragment_create_order_item_qty_jpy),
                                addItemLists[i].qty
                            )
                            text = price
                        } else {
                            val price = String.format(
                                getString(R.string.fragment_create_order_item_qty_usd),
                                addItemLists[i].qty
                            )
                            text = price
                        }
                    }
                }
            }

            view.findViewById<TextView>(R.id.tvTypeService).apply {
                when {
                    // The service marker shows only when the item carries at least one spService
                    // entry.
                    addItemLists[i].spService.size > 0 -> visibility = View.VISIBLE
                    else -> visibility = View.GONE
                }
            }

            // Opens the item editor with this row's index, the warehouse and express flags, and
            // the item itself. The reply comes back to onActivityResult under
            // REQUEST_CODE_EDIT_ITEM.
            view.findViewById<View>(R.id.btnEdit).setOnClickListener {
                Intent(activity, AddItemActivity::class.java).apply {
                    putExtras(
                        Bundle().apply {
                            putInt("EXTRA_INDEX", i)
                            putBoolean("EXTRA_IS_CREATE_ORDER", false)
                            putBoolean(
                                "EXTRA_IS_JP",
                                shipOrderDetailEntity!!.listItems[0].warehouseType == WarehouseType.JAPAN
                            )
                            putBoolean(
                                "EXTRA_IS_SINGLE_EXPRESS",
                                shipOrderDetailEntity!!.listItems[0].isSkipReceive
                            )
                            putSerializable("EXTRA_ADD_ITEM_INFO_ENTITY", addItemLists[i])
                        }
                    );
                }.also { intent ->
                    startActivityForResult(intent, REQUEST_CODE_EDIT_ITEM)
                }
            }

            // setMargins takes pixels, so rows are 30 px apart whatever the screen density.
            val params =
                LinearLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(0, 0, 0, 30)
            view.layoutParams = params
            llItemList.addView(view)
        }

        // The item section is hidden when no items remain. viewRoot is revealed only after the
        // first render.
        viewItemRoot.visibility = if (addItemLists.isNotEmpty()) View.VISIBLE else View.GONE
        viewRoot.visibility = View.VISIBLE
    }

    /**
     * The vendor list is requested for the warehouse type mapped from the first entry's
     * warehouseCode. When that mapping gives null, no request is made and shipVendorEntity stays
     * null.
     */
    private fun doGetShipVendor() {
        val warehouseType = WarehouseType.getWarehouseType(shipOrderDetailEntity!!.listItems[0].warehouseCode)
        if (warehouseType != null) {
            serverApiRepository.getShipVendor(warehouseType) {
                object : OnCallServerListener {
                    override fun onSuccessful(response: String) {
                        shipVendorEntity = ShipVendorEntity(response)
                        setShipVendors()
                    }

                    override fun onFailed(message: String, statusCode: StatusCode) {
                        showFailedDialog(message)
                    }

                    override fun onError() {
                        if (!isAdded) return
                        showServerError(getString(R.string.common_str_system_error))
                    }
                }
            }
        }
    }

    /**
     * Returns early when the fragment is detached. The loop picks the vendor whose shipVendorWmsId
     * equals the order's shipVendorId, stores that id and shows the vendor's name on the carrier
     * button. If none match, the button's visibility and strSelectShipVendor stay as they were; if
     * several match, the last one wins.
     */
    private fun setShipVendors() {
        if (!isAdded) return

        val dataAdapter = ArrayAdapter(
            requireContext(),
            android.R.layout.simple_spinner_dropdown_item,
            shipVendorEntity!!.listItems
        ).also {
            it.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        }

        for (i in 0 until shipVendorEntity!!.listItems.size) {
            if (shipVendorEntity!!.listItems[i].shipVendorWmsId == shipOrderDetailEntity!!.listItems[0].shipVendorId) {
                strSelectShipVendor = shipOrderDetailEntity!!.listItems[0].shipVendorId
                buttonShippingCarrier.text = shipVendorEntity!!.listItems[i].shipVendorName
                buttonShippingCarrier.visibility = View.VISIBLE
            }
        }
    }

    /**
     * jsonArray carries order-level flags and holds only "skip_receive", added when the order
     * skips receiving. Each item becomes an object with id, name, price, quantity, url and an
     * spservice array, all taken as stored in addItemLists.
     */
    private fun updateShipOrder() {
        val jsonArray = JSONArray()

        if (shipOrderDetailEntity!!.listItems[0].isSkipReceive) {
            jsonArray.put("skip_receive")
        }
        var jsonArrayItem = JSONArray()
        try {
            for (itemPosition in 0 until addItemLists.size) {
                JSONObject().let { jsonObject ->
                    Timber.d("item_id: %s", addItemLists[itemPosition].id)
                    jsonObject.put("item_id", addItemLists[itemPosition].id)
                    jsonObject.put("item_name", addItemLists[itemPosition].name)
                    jsonObject.put("item_price", addItemLists[itemPosition].price)
                    jsonObject.put("item_qty", addItemLists[itemPosition].qty)
                    jsonObject.put("item_url", addItemLists[itemPosition].url)

                    val jsonArray2 = JSONArray()
                    for (i in 0 until addItemLists[itemPosition].spService.size) {
                        jsonArray2.put(addItemLists[itemPosition].spService[i])
                    }
                    jsonObject.put("spservice", jsonArray2)

                    jsonArrayItem.put(jsonObject)
                }
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }

        // The update uses the first entry's shipOrderId, not orderId, along with the trimmed text
        // of both number fields.
        serverApiRepository.updateShipOrderV4(
            shipOrderDetailEntity!!.listItems[0].shipOrderId,
            strSelectShipVendor,
            editTextItemShipNumber.text.toString().trim(),
            editTextRakutenNumber.text.toString().trim(),
            jsonArray,
            jsonArrayItem
        ) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    // A successful save shows the done dialog in update mode, which leads to
                    // goBack.
                    if (!isAdded) return
                    showDoneDialog(getString(R.string.common_str_update_done), false)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    showFailedDialog(message)
                }

                override fun onError() {
                    if (!isAdded) return
                    showServerError(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     * The delete uses the orderId passed in the arguments. On success the done dialog is shown in
     * delete mode, which finishes the host activity.
     */
    private fun doDeleteShipOrder() {
        serverApiRepository.deleteShipOrderV4(orderId!!) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    if (!isAdded) return
                    showDoneDialog(getString(R.string.common_str_delete_done), true)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    showFailedDialog(message)
                }

                override fun onError() {
                    if (!isAdded) return
                    showServerError(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     * Does not check isAdded. It only dismisses the progress dialog and forwards the message
     * through the host, which is null after onDetach.
     */
    private fun showServerError(msg: String) {
        progressDialog.dismiss()

        onShipOrderEditFragmentListener?.showMsg(msg)
    }

    /**
     * The dialog cannot be cancelled, so the user must press confirm. isDelete chooses between
     * finishActivity after a delete and goBack after an update.
     */
    private fun showDoneDialog(msg: String, isDelete: Boolean) {
        if (!isAdded) return
        progressDialog.dismiss()
        val view = View.inflate(context, R.layout.dialog_success_v2, null)
        val builder = AlertDialog.Builder(requireContext())
        view.findViewById<TextView>(R.id.tvMsg).text = msg
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            alertDialog!!.dismiss()
            if (isDelete) {
                onShipOrderEditFragmentListener?.finishActivity()
            } else {
                onShipOrderEditFragmentListener?.goBack()
            }
        }
        builder.setCancelable(false)
        builder.setView(view)
        alertDialog = builder.create()

        alertDialog!!.show()
    }

    /**
     * An error dialog that cannot be cancelled; its confirm button only closes it. Nothing is
     * retried, and the form keeps its edits.
     */
    private fun showFailedDialog(msg: String) {
        if (!isAdded) return
        progressDialog.dismiss()
        val view = View.inflate(context, R.layout.dialog_error, null)
        val builder = AlertDialog.Builder(requireContext())
        view.findViewById<TextView>(R.id.tvMsg).text = msg
        builder.setCancelable(false)
        builder.setPositiveButton(R.string.common_str_confirm) { di, i -> alertDialog!!.dismiss() }
        builder.setView(view)
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    /**
     * Like showServerError, but it checks isAdded and leaves the progress dialog alone.
     */
    private fun showMsg(msg: String) {
        if (!isAdded) return

        onShipOrderEditFragmentListener?.showMsg(msg)
    }

    /**
     * Contract the host activity must implement, enforced in onAttach. It sets the screen title,
     * shows messages and leaves the screen after a done dialog.
     */
    interface OnShipOrderEditFragmentListener {
        fun setActTitle(title: Int)
        fun showMsg(msg: String)
        fun finishActivity()
        fun goBack()
    }

    /**
     * Each radio button's id is its vendor's list index, so checkedRadioButtonId maps straight
     * back to listItems. The current choice is pre-checked by matching strSelectShipVendor.
     */
    private fun showShippingDialog() {
        val view = View.inflate(context, R.layout.dialog_select_service, null)
        val rbGroup = view.findViewById<RadioGroup>(R.id.rbGroup)
        rbGroup.removeAllViews()

        for (i in 0 until shipVendorEntity!!.listItems.size) {
            val rb = RadioButton(context)
            rb.setPadding(30, 0, 0, 0)
            rb.text = shipVendorEntity!!.listItems[i].shipVendorName
            rb.id = i
            val params = RadioGroup.LayoutParams(
                RadioGroup.LayoutParams.MATCH_PARENT,
                RadioGroup.LayoutParams.WRAP_CONTENT
            )
            params.setMargins(30, 15, 15, 15)
            rb.layoutParams = params
            rbGroup.addView(rb)
            if (shipVendorEntity!!.listItems[i].shipVendorWmsId == strSelectShipVendor) {
                // getChildAt(i) returns the button just added, because the group was emptied above
                // and buttons are added in list order.
                val sb: RadioButton = rbGroup.getChildAt(i) as RadioButton
                sb.isChecked = true
            }
        }

        val builder = AlertDialog.Builder(requireContext())
        builder.setTitle(R.string.fragment_create_order_item_deliver_vendor)
        // Confirm stores the checked vendor's id and shows its name. Example: with three vendors
        // and the second checked, id 1 selects listItems[1]. Nothing goes to the server until the
        // commit button is pressed.
        builder.setPositiveButton(R.string.common_str_confirm) { di, i ->
            Timber.d(
                "rbGroup: " + rbGroup.checkedRadioButtonId + ", " + shipVendorEntity!!.listItems[rbGroup.checkedRadioButtonId].shipVendorName
            )
            strSelectShipVendor =
                shipVendorEntity!!.listItems[rbGroup.checkedRadioButtonId].shipVendorWmsId
            buttonShippingCarrier.text =
                shipVendorEntity!!.listItems[rbGroup.checkedRadioButtonId].shipVendorName
        }

        // Cancel keeps the earlier choice unchanged.
        builder.setNegativeButton(R.string.common_str_cancel) { di, i ->

        }
        builder.setView(view)
        builder.show()
    }

    /**
     * Reached from the delete menu item and from committing with an empty item list. Confirm shows
     * the progress dialog and then deletes the order; cancel only closes the dialog.
     */
    private fun showConfirmDialog() {
        val view = View.inflate(context, R.layout.dialog_warning_confirm, null)
        val builder = AlertDialog.Builder(requireContext())
        view.findViewById<TextView>(R.id.tvWarnMsg).setText(R.string.common_str_dialog_confirm_delete)

        view.findViewById<Button>(R.id.btnCancel).setOnClickListener {
            alertDialog!!.dismiss()
        }
        view.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            alertDialog!!.dismiss()

            progressDialog.show()
            doDeleteShipOrder()
        }
        builder.setView(view)
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    companion object {
        /**
         * Bundle key for the order id, read in onViewCreated.
         */
        const val ARGUMENTS_ORDER_ID = "ARGUMENTS_ORDER_ID"

        /**
         * Matched in onActivityResult so that only item-editor results change the list.
         */
        const val REQUEST_CODE_EDIT_ITEM = 5412

        /**
         * Minimum trimmed length for a non-empty value in editTextRakutenNumber, checked before an
         * update is sent.
         */
        private const val RAKUTEN_NUMBER_SIZE_LIMIT = 22
    }

}
