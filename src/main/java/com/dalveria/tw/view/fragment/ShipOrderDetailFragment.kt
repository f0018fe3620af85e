/*
 * Shows one shipping order fetched from the server. The order id arrives in the fragment
 * arguments. Each onResume hides the content, shows a blocking progress dialog and requests the
 * detail. The callback then either fills the views from the first list item or passes a message to
 * the host. The hosting activity must implement the nested listener, which supplies the title,
 * message display and navigation to the edit screen. The dialog is created in onViewCreated,
 * before onResume first shows it, and is closed by setInfo, showMsg or onDestroy.
 */
package com.dalveria.tw.view.fragment

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.ShipOrderDetailEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.ShowWebActivity
import com.dalveria.tw.view.adapter.OrderCommodityRecyclerViewAdapter

import org.koin.android.ext.android.inject

import timber.log.Timber

class ShipOrderDetailFragment : Fragment() {

    /**
     * Set in onAttach and cleared in onDetach, so every use goes through a safe call and is
     * skipped while detached.
     */
    private var onFragmentInteractionListener: OnFragmentInteractionListener? = null
    private val serverApiRepository by inject<ServerApiRepository>()
    private val dalveriaSharedPreferencesRepository by inject<DalveriaSharedPreferencesRepository>()

    /**
     * Created in onViewCreated; onDestroy checks isInitialized because the view may never have
     * been created.
     */
    private lateinit var progressDialog: ProgressDialog

    private var orderId: String? = null
    /**
     * When true the edit menu is not inflated, so the edit action cannot be chosen.
     */
    private var isHideMenu = false

    /**
     * Throws a RuntimeException when the host lacks the listener, so later code never has to
     * handle a missing host contract.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnFragmentInteractionListener) {
            onFragmentInteractionListener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnFragmentInteractionListener")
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
        return inflater.inflate(R.layout.fragment_ship_order_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
        // fragment.
        this.setHasOptionsMenu(true)

        progressDialog = ProgressDialog(context).apply {
            // Not cancelable, so the user cannot dismiss it while the request is pending; only the
            // result callbacks or onDestroy close it.
            setCancelable(false)
            setMessage(getString(R.string.common_str_waiting))
        }

        // Missing keys leave the id null and the flag false, so the menu shows by default.
        arguments?.let {
            orderId = it.getString("ACTION_ORDER_ID")
            isHideMenu = it.getBoolean("ACTION_IS_HIDE_MENU")
        }
        Timber.d("orderId: $orderId, isHideMenu: $isHideMenu")

        // Without an id the order id label keeps its layout text.
        orderId?.let {
            requireView().findViewById<TextView>(R.id.textViewOrderId).text =
                String.format(getString(R.string.fragment_create_order_item_id), it)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        if (!isHideMenu) {
            inflater.inflate(R.menu.menu_edit, menu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The edit action sends the current order id to the host; with no id nothing is sent, and
        // the event is still passed to super in every case.
        if (item.itemId == R.id.action_edit) {
            orderId?.let {
                onFragmentInteractionListener?.toEditFragment(it)
            }
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Runs on every resume, so coming back from the edit screen or the web page reloads the
     * detail; the content stays hidden until setInfo shows it.
     */
    override fun onResume() {
        super.onResume()
        onFragmentInteractionListener?.setActTitle(R.string.title_ship_order)

        progressDialog.show()
        requireView().findViewById<NestedScrollView>(R.id.viewContent).visibility = View.GONE

        shipOrderDetail()
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        if (::progressDialog.isInitialized) {
            progressDialog.dismiss()
        }
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        onFragmentInteractionListener = null
    }

    private fun shipOrderDetail() {
        // The lambda builds and returns the callback object for this request; a successful
        // response string is parsed by the entity constructor and passed to setInfo.
        serverApiRepository.getShipOrderDetail(orderId!!) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    val shipOrderDetailEntity = ShipOrderDetailEntity(response)
                    setInfo(shipOrderDetailEntity)
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    showMsg(message)
                }

                /**
                 * getString needs an attached fragment, so the message is skipped when the
                 * fragment is no longer added.
                 */
                override fun onError() {
                    if (isAdded) showMsg(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     * The dialog is dismissed first, then the method stops if the view is gone, so a late response
     * after the view is destroyed touches no views. Only the first list item is shown.
     */
    fun setInfo(shipOrderDetailEntity: ShipOrderDetailEntity) {
        progressDialog.dismiss()
        if (view == null) return

        val item = shipOrderDetailEntity.listItems[0]
        // An empty ship number shows a warning text in the warning colour; otherwise the number is
        // shown in black, which resets the colour after an earlier warning.
        if (item.shipNumber.isEmpty()) {
            requireView().findViewById<TextView>(R.id.textViewShipNumber)
                .setText(R.string.str_empty_warning)
            requireView().findViewById<TextView>(R.id.textViewShipNumber)
                .setTextColor(ContextCompat.getColor(requireContext(), R.color.color_FF4358))
        } else {
            requireView().findViewById<TextView>(R.id.textViewShipNumber).text = item.shipNumber
            requireView().findViewById<TextView>(R.id.textViewShipNumber)
                .setTextColor(ContextCompat.getColor(requireContext(), android.R.color.black))
        }
        requireView().findViewById<TextView>(R.id.textViewShipVendor).text = item.shipVendorName

        // The warehouse type picks the currency symbol in the fee title, the warehouse label and
        // the order id background. Any other type returns here, so the remaining fields stay
        // unfilled and the content stays hidden.
        when (item.warehouseType) {
            WarehouseType.JAPAN -> {
                requireView().findViewById<TextView>(R.id.textViewStorageFeeTitle).text =
                    String.format(
                        getString(R.string.warehouse_storage_fee_total),
                        getString(R.string.common_str_single_yen)
                    )

                requireView().findViewById<TextView>(R.id.textViewWarehouseName).text =
                    getString(R.string.transport_japan)
                requireView().findViewById<TextView>(R.id.textViewOrderId)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_005f95))
            }
            WarehouseType.AMERICA -> {
                requireView().findViewById<TextView>(R.id.textViewStorageFeeTitle).text =
                    String.format(
                        getString(R.string.warehouse_storage_fee_total),
                        getString(R.string.common_str_single_usd)
                    )

                requireView().findViewById<TextView>(R.id.textViewWarehouseName).text =
                    getString(R.string.transport_usa)
                requireView().findViewById<TextView>(R.id.textViewOrderId)
                    .setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_0087d3))
            }
            else -> {
                return
            }
        }

        requireView().findViewById<TextView>(R.id.textViewStorageFeeDescription).text =
            HtmlCompat.fromHtml(getString(R.string.warehouse_storage_fee_desc), 0)
        // Tapping the description opens the storage fee page in ShowWebActivity. The flag is true
        // for Japan and false for America, the only other type that reaches this point.
        requireView().findViewById<TextView>(R.id.textViewStorageFeeDescription).setOnClickListener {
            val bundle = Bundle().apply {
                putString(
                    "url",
                    dalveriaSharedPreferencesRepository.getStorageFeeUrl(item.warehouseType == WarehouseType.JAPAN)
                )
            }
            UtilityTools.changeActivity(requireActivity(), ShowWebActivity::class.java, bundle)
        }

        // Skip-receive orders show the service row with only the express entry visible; other
        // orders hide the whole row.
        if (item.isSkipReceive) {
            requireView().findViewById<TextView>(R.id.textViewItemService).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.textViewItemExpress).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.viewService).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.viewService).visibility = View.GONE
        }

        when {
            // The exact string "0" is matched before parsing. A value such as "0.00" or "-5" falls
            // to the numeric test and shows the same text in black. A positive value such as "120"
            // is shown as the raw string.
            item.totalWarehouseFee == "0" -> requireView().findViewById<TextView>(R.id.textViewStorageFee).setText(R.string.coupon_choose_type_none)
            item.totalWarehouseFee.toDouble() <= 0 -> {
                requireView().findViewById<TextView>(R.id.textViewStorageFee).setText(R.string.coupon_choose_type_none)
                requireView().findViewById<TextView>(R.id.textViewStorageFee)
                    .setTextColor(ContextCompat.getColor(requireContext(), android.R.color.black))
            }
            else -> requireView().findViewById<TextView>(R.id.textViewStorageFee).text =
                item.totalWarehouseFee
        }

        when {
            item.totalTaxPrice.isEmpty() -> requireView().findViewById<LinearLayout>(R.id.viewCbe).visibility = View.GONE
            item.totalTaxPrice.toDouble() > 0 -> {
                requireView().findViewById<LinearLayout>(R.id.viewCbe).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.textViewCbeFee).text = item.totalTaxPrice
            }
            else -> requireView().findViewById<LinearLayout>(R.id.viewCbe).visibility = View.GONE
        }

        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            // Scrolling is left to the enclosing NestedScrollView.
            isNestedScrollingEnabled = false
            layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
            // The adapter is built from the same first item as the fields above.
            adapter = OrderCommodityRecyclerViewAdapter(item)
        }

        // Made visible only as the last step, so an early return leaves partly filled content
        // hidden.
        requireView().findViewById<NestedScrollView>(R.id.viewContent).visibility = View.VISIBLE
    }

    /**
     * Shared by the failure and error paths: it closes the dialog and hands the text to the host,
     * while the content stays hidden.
     */
    fun showMsg(msg: String) {
        progressDialog.dismiss()
        onFragmentInteractionListener?.showMsg(msg)
    }

    /**
     * setActTitle takes a string resource id, and toEditFragment receives the order id.
     */
    interface OnFragmentInteractionListener {
        fun setActTitle(title: Int)

        fun showMsg(msg: String)

        fun toEditFragment(itemId: String)
    }
}
