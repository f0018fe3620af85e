/*
 * Shows orders awaiting shipment notice, split into a JP list and a US list, and lets the user
 * pick orders to send to InformShipActivity. getMemberSiteOrderList fetches both lists in one
 * call. Its success callback parses the response into memberSiteOrderListEntity, and setList then
 * refills listItem, which the adapter shares, and resets the selection. The adapter is handed the
 * fragment itself. setSelectedList, showServiceDialog and showExpressDialog are the public entry
 * points. isHideMenu decides whether the clear-selection menu item appears, and each change to it
 * is followed by invalidateOptionsMenu so the menu is rebuilt.
 */
package com.dalveria.tw.view.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity
import com.dalveria.tw.enumeration.OrderType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.InformDetailActivity
import com.dalveria.tw.view.activity.InformShipActivity
import com.dalveria.tw.view.activity.SpecialServicePictureActivity
import com.dalveria.tw.view.adapter.OrderListShipmentInformRecyclerViewAdapter

import kotlinx.android.synthetic.main.dialog_list_data.view.llList
import kotlinx.android.synthetic.main.dialog_message.view.btnConfirm
import kotlinx.android.synthetic.main.dialog_message.view.tvMsg
import kotlinx.android.synthetic.main.fragment_order_list_shipment_inform.*
import kotlinx.android.synthetic.main.item_special_service_data.view.*

import org.koin.android.ext.android.inject

import timber.log.Timber

class OrderListShipmentInformFragment : Fragment() {
    companion object {
        /**
         * Request codes for startActivityForResult. onActivityResult matches each one against a
         * result code defined by the activity that was started.
         */
        const val INT_TO_INFORM_SHIP = 3654
        const val INT_TO_INFORM_DETAIL = 6521
    }

    // Repository
    private val serverApiRepository: ServerApiRepository by inject<ServerApiRepository>()

    // variable
    private var memberSiteOrderListEntity: MemberSiteOrderListEntity? = null
    /**
     * This same list instance is handed to the adapter, so it is only ever cleared and refilled in
     * place and then followed by notifyDataSetChanged. Assigning a new list here would leave the
     * adapter showing stale rows.
     */
    private val listItem = ArrayList<MemberSiteOrderListEntity.ListItem>()
    /**
     * Holds the orders ticked by the user. It is cleared on every reload and passed as a
     * Serializable extra to InformShipActivity.
     */
    private val selectedList = ArrayList<MemberSiteOrderListEntity.ListItem>()

    // RecyclerView Adapter
    private var orderListShipmentInformRecyclerViewAdapter: OrderListShipmentInformRecyclerViewAdapter? = null

    // listener
    private var onOrderListShipmentInformFragmentListener: OnOrderListShipmentInformFragmentListener? = null

    interface OnOrderListShipmentInformFragmentListener {
        fun showMsg(msg: String)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host context must implement the listener, otherwise attaching throws and the
        // fragment cannot be used.
        if (context is OnOrderListShipmentInformFragmentListener) {
            onOrderListShipmentInformFragmentListener = context
        } else {
            throw RuntimeException("$context must implement OnFragmentInteractionListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) =
            inflater.inflate(R.layout.fragment_order_list_shipment_inform, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Options menu participation is enabled before initViews sets isHideMenu and invalidates
        // the menu.
        setHasOptionsMenu(true)
        initViews()
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Once this is null, showMsg has nowhere to deliver messages.
        onOrderListShipmentInformFragmentListener = null
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("requestCode: $requestCode, resultCode: $resultCode")
        // The list is reloaded only when the started activity reports these specific result codes;
        // any other result, such as a back press, leaves the list as it is. The loading indicator
        // stays up until setList swaps it back.
        if (requestCode == INT_TO_INFORM_SHIP && resultCode == InformShipActivity.INT_INFORM_DONE) {
            progressBarLoading.visibility = View.VISIBLE
            swipeRefreshLayout.visibility = View.GONE
            getMemberSiteOrderList()
        } else if (requestCode == INT_TO_INFORM_DETAIL && resultCode == InformDetailActivity.INT_CANCEL_DONE) {
            progressBarLoading.visibility = View.VISIBLE
            swipeRefreshLayout.visibility = View.GONE
            getMemberSiteOrderList()
        }
    }

    /**===== 顯示白標清單 ======================================================================================================*/
    private var isShowJP = true

    private fun initViews() {
        // Menu
        isHideMenu = true
        requireActivity().invalidateOptionsMenu()

        // 下拉更新
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary)
        swipeRefreshLayout.setOnRefreshListener {
            // The swipe spinner is stopped at once because refreshList shows progressBarLoading in
            // its place.
            swipeRefreshLayout.isRefreshing = false
            refreshList()
        }

        // RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        recyclerView.setHasFixedSize(true)
        recyclerView.isNestedScrollingEnabled = false
        // The adapter gets listItem and this fragment, so both share the same rows.
        orderListShipmentInformRecyclerViewAdapter = OrderListShipmentInformRecyclerViewAdapter(listItem, this)
        recyclerView.adapter = orderListShipmentInformRecyclerViewAdapter
        recyclerView.isFocusable = false

        // button
        textViewShowJP.setOnClickListener(onClickListener)
        textViewShowUS.setOnClickListener(onClickListener)
        buttonDoInformShip.setOnClickListener(onClickListener)
    }

    /**
     * Both tab buttons fetch the same endpoint. The chosen tab only sets isShowJP before the
     * fetch, and setList may still switch to the other list if the chosen one is empty.
     */
    private val onClickListener = View.OnClickListener {
        when (it) {
            textViewShowJP -> {
                setButton(true)
                getMemberSiteOrderList()
            }

            textViewShowUS -> {
                setButton(false)
                getMemberSiteOrderList()
            }

            // 來處理那邊的參數傳遞
            buttonDoInformShip -> {
                val intent = Intent(requireActivity(), InformShipActivity::class.java)
                val bundle = Bundle()
                // InformShipActivity receives the current tab flag and the list of selected
                // orders.
                bundle.putBoolean("EXTRA_IS_JP", isShowJP)
                bundle.putSerializable("EXTRA_SELECTED_LIST", selectedList)
                intent.putExtras(bundle)
                startActivityForResult(intent, INT_TO_INFORM_SHIP)
            }
        }
    }

    /**===== API ==============================================================================================================*/
    private fun getMemberSiteOrderList() = serverApiRepository.getMemberSiteOrderList(OrderType.SHIPMENT_INFORM) {
        // The repository is given this listener. onSuccessful parses the raw response string and
        // calls setList; both failure paths only forward a message through showMsg.
        object : OnCallServerListener {
            override fun onSuccessful(response: String) {
                memberSiteOrderListEntity = MemberSiteOrderListEntity(response)
                setList()
            }

            override fun onFailed(message: String, statusCode: StatusCode) = showMsg(message)

            override fun onError() = showMsg(getString(R.string.common_str_system_error))
        }
    }

    /**========================================================================================================================*/
    internal fun setList() {
        // Callbacks can arrive after the fragment has left its activity, and the synthetic view
        // references and requireActivity would then fail, so the whole update is skipped.
        if (isAdded) {
            (parentFragment as OrderListMainFragment?)?.reloadCount()
            progressBarLoading.visibility = View.GONE
            swipeRefreshLayout.visibility = View.VISIBLE

            // Selected
            viewSelectedInfo.visibility = View.GONE
            isHideMenu = true
            requireActivity().invalidateOptionsMenu()
            // The selection is dropped because the rows it points to are about to be replaced.
            selectedList.clear()

            // listing
            listItem.clear()
            // When JP is empty, US is shown; when only US is empty, JP is shown; when both have
            // items, the current tab is kept. For example, JP=[] and US=[a] forces isShowJP=false.
            // When both lists are empty, the first branch still sets isShowJP to false, an empty
            // list is shown and layoutNoData appears.
            when {
                memberSiteOrderListEntity!!.listJP.isEmpty() -> isShowJP = false

                memberSiteOrderListEntity!!.listUS.isEmpty() -> isShowJP = true
            }

            if (isShowJP) {
                listItem.addAll(memberSiteOrderListEntity!!.listJP)
            } else {
                listItem.addAll(memberSiteOrderListEntity!!.listUS)
            }

            when {
                // The JP/US switch is shown only when both lists have items, since otherwise there
                // is nothing to switch to.
                memberSiteOrderListEntity!!.listJP.isEmpty() -> viewWarehouse.visibility = View.GONE

                memberSiteOrderListEntity!!.listUS.isEmpty() -> viewWarehouse.visibility = View.GONE

                else -> viewWarehouse.visibility = View.VISIBLE
            }

            orderListShipmentInformRecyclerViewAdapter!!.notifyDataSetChanged()

            when {
                listItem.isEmpty() -> {
                    recyclerView.visibility = View.GONE
                    layoutNoData.visibility = View.VISIBLE
                }

                else -> {
                    recyclerView.visibility = View.VISIBLE
                    layoutNoData.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Messages reach the host only while the fragment is attached.
     */
    internal fun showMsg(msg: String) {
        if (isAdded) {
            onOrderListShipmentInformFragmentListener?.showMsg(msg = msg)
        }
    }

    /**========================================================================================================================*/
    /**===== AlertDialog 白標說明 ================================================================================================*/
    private var alertDialog: AlertDialog? = null

    @SuppressLint("InflateParams")
    fun showExpressDialog() = with(requireContext()) {
        val view = View.inflate(this,R.layout.dialog_message, null)
        val dialogBuilder = AlertDialog.Builder(this)

        view.tvMsg.text = HtmlCompat.fromHtml(getString(R.string.single_express_desc_dialog_content_color), HtmlCompat.FROM_HTML_MODE_LEGACY)

        with(view.btnConfirm) {
            setText(R.string.common_str_push_close)

            setOnClickListener { alertDialog!!.dismiss() }
        }

        dialogBuilder.setView(view)
        alertDialog = dialogBuilder.create()
        alertDialog!!.show()
    }

    /**===== 顯示 Service list ====================================================================================================*/
    @SuppressLint("InflateParams")
    fun showServiceDialog(itemIndex: Int) {
        val view = View.inflate(context, R.layout.dialog_list_data, null)
        val dialogBuilder = AlertDialog.Builder(requireContext())

        listItem[itemIndex].spServices.forEachIndexed { i, it ->
            run {
                val viewItem = View.inflate(context, R.layout.item_special_service_data, null)

                // name
                with(viewItem.tvServiceName) {
                    text = it.name
                }

                // price
                with(viewItem.tvServicePrice) {
                    // The price falls back to unitPrice, then to a zero string. For example, price
                    // "" and unitPrice "" under JAPAN formats "0" with the true flag, while every
                    // other warehouse formats "0.00" with false.
                    val price = it.price.ifEmpty { it.unitPrice }

                    when (listItem[itemIndex].warehouseType) {
                        WarehouseType.JAPAN -> text = String.format(getString(R.string.common_currency_jp_v2), UtilityTools.formattedPrice(price.ifEmpty { "0" }, true))

                        else -> text = String.format(getString(R.string.common_currency_us_v2), UtilityTools.formattedPrice(price.ifEmpty { "0.00" }, false))
                    }
                }

                // status
                with(viewItem) {
                    with(tvServiceStatus) {
                        with(imgStatus) {
                            // setImageResource and visibility act on imgStatus, the innermost
                            // receiver. setTextColor has no match on the image view, so it
                            // resolves to the enclosing tvServiceStatus. "-1" gives a red error
                            // icon; "0" and the literal text "null" hide the icon; "1" and every
                            // other value get the confirm icon and the primary color.
                            when (it.status) {
                                "-1" -> {
                                    setImageResource(R.drawable.icon_m_web_s_error)
                                    setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358))
                                }

                                "0", "null" -> visibility = View.GONE

                                "1" -> {
                                    setImageResource(R.drawable.icon_m_web_s_pay_confirm)
                                    setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                                }
                                else -> {
                                    setImageResource(R.drawable.icon_m_web_s_pay_confirm)
                                    setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                                }
                            }
                        }

                        text = it.getStatusText(requireContext())
                    }

                    // pic
                    with(tvServiceShowPics) {
                        // When a service has pictures, its status text and icon are hidden and a
                        // link is shown in their place. The click handler's this is picsList,
                        // which is passed as the ArrayList extra to SpecialServicePictureActivity.
                        if (it.picsList.isNotEmpty()) {
                            with(viewItem.tvServiceStatus) {
                                visibility = View.GONE
                            }

                            with(viewItem.imgStatus) {
                                visibility = View.GONE
                            }

                            visibility = View.VISIBLE

                            with(it.picsList) {
                                setOnClickListener {
                                    val bundle = Bundle()
                                    bundle.putStringArrayList("ACTION_PICTURE_URL_LIST", this)
                                    UtilityTools.changeActivity(requireContext(), SpecialServicePictureActivity::class.java, bundle)
                                }

                            }

                        } else {
                            with(viewItem.tvServiceStatus) {
                                text = it.getStatusText(requireContext())
                            }
                        }
                    }
                }

                // 最後一個
                if (i == listItem[itemIndex].spServices.size - 1) {
                    with(viewItem.vBottomLine) {
                        visibility = View.GONE
                    }

                }

                with(view) {
                    with(llList) {
                        addView(viewItem)
                    }
                }
            }
        }

        // Dismisses through the shared field, as in showExpressDialog.
        view.btnConfirm.setOnClickListener { alertDialog!!.dismiss() }

        dialogBuilder.setView(view)
        alertDialog = dialogBuilder.create()
        alertDialog!!.show()
    }

    /**===== Button =============================================================================================================*/
    fun refreshList() {
        if (isAdded) {
            // HIDE
            with(viewSelectedInfo) {
                visibility = View.GONE
            }

            with(viewWarehouse) {
                visibility = View.GONE
            }
            setButton(true)
            recyclerView.visibility = View.GONE
            progressBarLoading.visibility = View.VISIBLE
            swipeRefreshLayout.visibility = View.GONE
            getMemberSiteOrderList()
        }
    }

    /**
     * Adds or removes one order and recomputes the totals. add does not check for duplicates, and
     * remove drops the first equal element. itemsCount and totalItemsWeight are parsed from
     * strings, so non-numeric text throws. For example, counts "2" and "3" with weights "1.5" and
     * "0.5" give 2 orders, 5 items and a weight of 2.0.
     */
    fun setSelectedList(item: MemberSiteOrderListEntity.ListItem, isSelected: Boolean) {
        if (isSelected) {
            selectedList.add(item)
        } else {
            selectedList.remove(item)
        }

        Timber.d("selectedList size: ${selectedList.size}")

        // The menu item is visible only while something is selected.
        if (selectedList.isNotEmpty()) {
            viewSelectedInfo.visibility = View.VISIBLE
            isHideMenu = false
            requireActivity().invalidateOptionsMenu()
            var itemCount = 0
            var weightCount = 0.0

            for (i in 0..selectedList.lastIndex) {
                itemCount += selectedList[i].itemsCount.toInt()
                weightCount += selectedList[i].totalItemsWeight.toDouble()
            }

            textViewSelectedItemCount.text = String.format(getString(R.string.inform_ship_count_v2), selectedList.size, itemCount)
            textViewSelectedWeightCount.text =
                    String.format(getString(R.string.inform_ship_count_v2_weight), UtilityTools.formattedPrice(weightCount.toString(), false))

        } else {
            viewSelectedInfo.visibility = View.GONE
            isHideMenu = true
            requireActivity().invalidateOptionsMenu()

            // With nothing selected, every row is made selectable again and the adapter is
            // redrawn.
            for (i in 0..listItem.lastIndex) {
                listItem[i].canSelect = true
            }
            orderListShipmentInformRecyclerViewAdapter!!.notifyDataSetChanged()
        }
    }

    /**
     * Stores the tab and empties the visible list so old rows vanish while loading, then restyles
     * the two tab buttons. It does not fetch data itself; every caller follows it with
     * getMemberSiteOrderList.
     */
    private fun setButton(isJP: Boolean) {
        isShowJP = isJP
        listItem.clear()
        orderListShipmentInformRecyclerViewAdapter!!.notifyDataSetChanged()
        viewSelectedInfo.visibility = View.GONE

        // Loading
        progressBarLoading.visibility = View.VISIBLE
        swipeRefreshLayout.visibility = View.GONE

        if (isJP) {
            textViewShowJP.setBackgroundResource(R.drawable.bg_inform_jp_selected)
            textViewShowJP.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
            textViewShowUS.setBackgroundResource(R.drawable.bg_inform_us_un_select)
            textViewShowUS.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
        } else {
            textViewShowJP.setBackgroundResource(R.drawable.bg_inform_jp_un_select)
            textViewShowJP.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
            textViewShowUS.setBackgroundResource(R.drawable.bg_inform_us_selected)
            textViewShowUS.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white))
        }
    }

    /**===== Menu ===============================================================================================================*/
    private var isHideMenu = true

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater.inflate(R.menu.menu_all_cancel, menu)

        // The menu is inflated each time it is rebuilt, and the item's visibility follows the
        // current isHideMenu value.
        menu.findItem(R.id.action_all_cancel).isVisible = !isHideMenu
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The result of super is returned, so this click is not reported as consumed.
            R.id.action_all_cancel -> clearSelection()
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * Unticks and re-enables every row, clears selectedList and hides the summary and menu item.
     * It uses activity?, so the menu refresh is skipped when the fragment is detached.
     */
    private fun clearSelection() {
        for (i in 0..listItem.lastIndex) {
            listItem[i].isSelected = false
            listItem[i].canSelect = true
        }

        selectedList.clear()
        orderListShipmentInformRecyclerViewAdapter!!.notifyDataSetChanged()
        viewSelectedInfo.visibility = View.GONE

        isHideMenu = true
        activity?.invalidateOptionsMenu()
    }
}
