/*
 * Shows the orders of one OrderType in a list, loading them from ServerApiRepository each time the
 * fragment resumes or is refreshed. The OrderType comes from the arguments under
 * ARGUMENTS_ORDER_TYPE. Each response is parsed into memberSiteOrderListEntity and copied into an
 * ArrayList that the RecyclerView adapter shares by reference. The public methods take an index
 * into that list or an order id, and open dialogs or other activities from it. Confirming receipt
 * or submitting an unboxing link calls the server, then reloads the list. initViews must run
 * before any loading, because it creates the progress dialog and the adapter that the later steps
 * use.
 */
package com.dalveria.tw.view.fragment

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.BaseEntity
import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity
import com.dalveria.tw.enumeration.OrderType
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.PackageTrackingActivity
import com.dalveria.tw.view.activity.RatingActivity
import com.dalveria.tw.view.activity.ShowWebActivity
import com.dalveria.tw.view.activity.SpecialServicePictureActivity
import com.dalveria.tw.view.adapter.OrderListAllRecyclerViewAdapter
import org.koin.android.ext.android.inject
import timber.log.Timber

class OrderListFragment : Fragment() {
    /**
     * Host activity, assigned in onAttach; every user-facing message is routed through it.
     */
    private var onFragmentOrderListListener: OnFragmentOrderListListener? = null
    private val serverApiRepository by inject<ServerApiRepository>()
    private var orderType: OrderType? = null
    private var orderListMainFragment: OrderListMainFragment? = null
    /**
     * Latest parsed server response; setList dereferences it with !!, so it must be assigned
     * before setList is called.
     */
    internal var memberSiteOrderListEntity: MemberSiteOrderListEntity? = null
    private var orderListAllRecyclerViewAdapter: OrderListAllRecyclerViewAdapter? = null
    /**
     * The same list instance is handed to the adapter, so it is only ever cleared and refilled in
     * place, never reassigned. Indexes passed to showServiceDialog, checkTracking and toTracking
     * refer to positions in this list.
     */
    private val memberSiteOrderListEntityListItems: ArrayList<MemberSiteOrderListEntity.ListItem> = ArrayList()
    /**
     * Holds only the most recently created dialog; every dialog's buttons dismiss whatever this
     * field holds at click time.
     */
    private var alertDialog: AlertDialog? = null
    /**
     * Created in initViews, which runs only when orderType is non-null; refresh, toRating,
     * showFailedDialog and the confirm buttons all touch it and require that to have happened.
     */
    private lateinit var progressDialog: ProgressDialog

    interface OnFragmentOrderListListener {
        fun showMsg(msg: String)
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener, otherwise attaching fails immediately with a
        // RuntimeException.
        if (context is OnFragmentOrderListListener) {
            onFragmentOrderListListener = context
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
        return inflater.inflate(R.layout.fragment_order_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // When the argument is missing, orderType stays null. Views are then not initialised and
        // onResume never loads data.
        orderType = arguments?.getSerializable(ARGUMENTS_ORDER_TYPE) as OrderType?
        Timber.d("orderType: $orderType")
        if (orderType != null) {
            initViews()
        }
    }

    override fun onResume() {
        super.onResume()
        if (orderType != null) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.VISIBLE
            // Reloading on every resume means the list is fetched again when the user returns from
            // the rating, tracking or web screens this fragment opens.
            memberSiteOrderList()
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    private fun initViews() {
        // Not cancelable, so the user cannot dismiss it while a confirm or unboxing request is in
        // flight; refresh, toRating or showFailedDialog dismiss it.
        progressDialog = ProgressDialog(context).apply {
            setCancelable(false)
            setMessage(getString(R.string.common_str_waiting))
        }

        // Safe-cast is not used: a parent of another type throws ClassCastException, while no
        // parent leaves this null and the parent calls are skipped.
        orderListMainFragment = parentFragment as OrderListMainFragment?
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setColorSchemeResources(
                R.color.colorPrimary
            )
            setOnRefreshListener {
                // The swipe spinner is stopped at once; refresh shows the ProgressBar instead as
                // the loading indicator.
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                    false
                refresh()
            }
        }
        requireView().findViewById<RecyclerView>(R.id.recyclerView).apply {
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            setHasFixedSize(true)
            // The adapter receives the shared item list and this fragment, so changes made here
            // show up after notifyDataSetChanged.
            orderListAllRecyclerViewAdapter = OrderListAllRecyclerViewAdapter(
                requireContext(),
                memberSiteOrderListEntityListItems,
                false,
                this@OrderListFragment
            )
            adapter = orderListAllRecyclerViewAdapter
        }
    }

    /**
     * Resets the screen to a loading state (list and empty view hidden, ProgressBar shown) before
     * fetching. The isAdded guard lets server callbacks call it after the fragment is detached
     * without touching a missing view.
     */
    fun refresh() {
        if (isAdded) {
            progressDialog.dismiss()
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                View.GONE
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.VISIBLE
            requireView().findViewById<View>(R.id.layoutNoData).visibility = View.GONE
            memberSiteOrderList()
        }
    }

    private fun memberSiteOrderList() {
        // orderType!! makes this callable only after a non-null orderType was read. The repository
        // receives a lambda that builds the listener. Success parses the response and renders it;
        // failure and error only hide the loading state and show a message, leaving the previous
        // items in place.
        serverApiRepository.getMemberSiteOrderList(orderType!!, {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    memberSiteOrderListEntity = MemberSiteOrderListEntity(response)
                    setList()
                }

                /**
                 * Unlike onError, there is no isAdded check here, but hideLoading and showMsg each
                 * check it themselves.
                 */
                override fun onFailed(message: String, statusCode: StatusCode) {
                    hideLoading()
                    showMsg(message)
                }

                override fun onError() {
                    if (isAdded) {
                        hideLoading()
                        val msg = getString(R.string.common_str_system_error)
                        showMsg(msg)
                    }
                }
            }
        })
    }

    /**
     * Reveals the RecyclerView even when it holds the items of an earlier load, so a failed reload
     * keeps showing old data.
     */
    private fun hideLoading() {
        if (isAdded) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility = View.VISIBLE
        }
    }

    internal fun setList() {
        if (isAdded) {
            // Asks the parent to reload its counts on every successful load, including empty ones.
            orderListMainFragment?.reloadCount()
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.GONE
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing =
                false
            val entity = memberSiteOrderListEntity!!
            // On an empty response the shared list is not cleared, only hidden. For example, after
            // a load of 3 items followed by one of 0, the list still holds 3 items, but the
            // RecyclerView is GONE and the no-data layout is shown.
            if (entity.listItems.isEmpty()) {
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                    View.GONE
                requireView().findViewById<View>(R.id.layoutNoData).visibility = View.VISIBLE
            } else {
                // Clear, addAll, then notifyDataSetChanged, in that order, so the adapter never
                // sees a partial list.
                memberSiteOrderListEntityListItems.clear()
                memberSiteOrderListEntityListItems.addAll(entity.listItems)
                orderListAllRecyclerViewAdapter!!.notifyDataSetChanged()
                requireView().findViewById<RecyclerView>(R.id.recyclerView).visibility =
                    View.VISIBLE
                // The layout animation is assigned after the data change so the new rows animate
                // in.
                requireView().findViewById<RecyclerView>(R.id.recyclerView).layoutAnimation =
                    UtilityTools.listAnimator
                requireView().findViewById<View>(R.id.layoutNoData).visibility = View.GONE
            }
        }
    }

    /**
     * Dropped silently when the fragment is not added, since the listener belongs to the attached
     * host.
     */
    internal fun showMsg(msg: String) {
        if (isAdded) {
            onFragmentOrderListListener?.showMsg(msg)
        }
    }

    private fun doConfirmReceived(s: String) {
        // On success the rating screen opens first, then the list reloads, so the confirmed
        // order's new state is visible on return. Failures show a blocking dialog rather than a
        // short message.
        serverApiRepository.receiveConfirm(s, {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    toRating(s)
                    refresh()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    showFailedDialog(message)
                }

                override fun onError() {
                    if (isAdded) {
                        val msg = getString(R.string.common_str_system_error)
                        showFailedDialog(msg)
                    }
                }
            }
        })
    }

    /**
     * Passes the order id to RatingActivity under EXTRA_INFORM_SHIP_ID; the progress dialog opened
     * by the confirm button is closed here.
     */
    internal fun toRating(s: String) {
        if (isAdded) {
            progressDialog.dismiss()
            val bundle = Bundle().apply {
                putString("EXTRA_INFORM_SHIP_ID", s)
            }
            UtilityTools.changeActivity(requireContext(), RatingActivity::class.java, bundle)
        }
    }

    private fun insertUnboxingRecord(s: String, link: String) {
        serverApiRepository.insertUnboxingRecord(s, link, {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    // The server's message is read through an anonymous BaseEntity subclass,
                    // because only its message field is needed.
                    showMsg(object : BaseEntity<Any?>(response) {}.message)
                    refresh()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    showFailedDialog(message)
                }

                override fun onError() {
                    if (isAdded) {
                        val msg = getString(R.string.common_str_system_error)
                        showFailedDialog(msg)
                    }
                }
            }
        })
    }

    /**
     * Besides showing the message, this hides the ProgressBar and progress dialog, so it ends any
     * loading state left by the failed request. The new dialog replaces alertDialog, and its
     * button dismisses it.
     */
    internal fun showFailedDialog(msg: String) {
        if (isAdded) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility =
                View.GONE
            progressDialog.dismiss()
            val dialogView = View.inflate(context, R.layout.dialog_warning_msg, null)
            val builder = AlertDialog.Builder(
                requireContext()
            )
            dialogView.findViewById<TextView>(R.id.tvWarnMsg).text = msg
            builder.setCancelable(false)
            dialogView.findViewById<Button>(R.id.btnConfirm).setOnClickListener { alertDialog!!.dismiss() }
            builder.setView(dialogView)
            alertDialog = builder.create()
            alertDialog!!.show()
        }
    }

    /**
     * showIndex must be a valid position in the shared list. One row is inflated per special
     * service of that order. The price uses the yen format for JAPAN warehouses and the US format
     * otherwise, and formattedPrice gets a matching flag.
     */
    fun showServiceDialog(showIndex: Int) {
        val dialogView = View.inflate(context, R.layout.dialog_list_data, null)
        val builder = AlertDialog.Builder(
            requireContext()
        )
        val llList = dialogView.findViewById<LinearLayout>(R.id.llList)
        memberSiteOrderListEntityListItems[showIndex].spServices.forEachIndexed { index, it ->
            val dataView = View.inflate(context, R.layout.item_special_service_data, null)
            dataView.findViewById<TextView>(R.id.tvServiceName).text = it.name
            val price = if (memberSiteOrderListEntityListItems[showIndex].warehouseType == WarehouseType.JAPAN) {
                String.format(getString(R.string.common_currency_jp_v2), UtilityTools.formattedPrice(it.unitPrice, true))
            } else {
                String.format(getString(R.string.common_currency_us_v2), UtilityTools.formattedPrice(it.unitPrice, false))
            }
            dataView.findViewById<TextView>(R.id.tvServicePrice).text = price
            val status = dataView.findViewById<TextView>(R.id.tvServiceStatus)
            val imgStatus = dataView.findViewById<ImageView>(R.id.imgStatus)
            // A status of "0" or the literal text "null" hides the icon. "-1" gets the error icon
            // in red, and any other value gets the confirm icon in the primary colour.
            when (it.status) {
                "0", "null" -> imgStatus.visibility = View.GONE
                "-1" -> {
                    imgStatus.setImageResource(R.drawable.icon_m_web_s_error)
                    status.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358))
                }
                else -> {
                    imgStatus.setImageResource(R.drawable.icon_m_web_s_pay_confirm)
                    status.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary))
                }
            }
            status.text = it.getStatusText(requireContext())
            val showImgText = dataView.findViewById<TextView>(R.id.tvServiceShowPics)
            // When a service has pictures, the status text and icon are hidden and a link opens
            // SpecialServicePictureActivity with the picture URL list. Otherwise the status text
            // stays visible.
            if (it.picsList.isNotEmpty()) {
                status.visibility = View.GONE
                imgStatus.visibility = View.GONE
                showImgText.visibility = View.VISIBLE
                showImgText.setOnClickListener { _ ->
                    val bundle = Bundle().apply {
                        putStringArrayList("ACTION_PICTURE_URL_LIST", it.picsList)
                    }
                    UtilityTools.changeActivity(requireContext(), SpecialServicePictureActivity::class.java, bundle)
                }
            } else {
                status.text = it.getStatusText(requireContext())
            }
            // Only the last row drops its divider; with 3 services that is index 2.
            if (index == memberSiteOrderListEntityListItems[showIndex].spServices.size - 1) {
                dataView.findViewById<View>(R.id.vBottomLine).visibility = View.GONE
            }
            llList.addView(dataView)
        }
        dialogView.findViewById<Button>(R.id.btnConfirm).setOnClickListener { alertDialog!!.dismiss() }
        builder.setView(dialogView)
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    fun toNotify() {
        orderListMainFragment?.toNotify()
    }

    /**
     * With two or more tracking entries the user picks a box. Otherwise the first entry is opened
     * directly, so at least one entry must exist or trackingList[0] throws.
     */
    fun checkTracking(index: Int) {
        if (memberSiteOrderListEntityListItems[index].trackingList.size > 1) {
            showBoxTrackingDialog(index)
        } else {
            toTracking(index, 0)
        }
    }

    /**
     * Lists every box's tracking number; boxes are numbered from 1 for display while i stays
     * zero-based.
     */
    private fun showBoxTrackingDialog(index: Int) {
        val dialogView = View.inflate(context, R.layout.dialog_list_data, null)
        val builder = AlertDialog.Builder(
            requireContext()
        )
        dialogView.findViewById<TextView>(R.id.tvTitle)
            .setText(R.string.tracking_us)
        val llList = dialogView.findViewById<LinearLayout>(R.id.llList)
        for (i in 0 until memberSiteOrderListEntityListItems[index].trackingList.size) {
            val dataView = View.inflate(context, R.layout.item_ship_tracking, null)
            dataView.findViewById<TextView>(R.id.tvBoxCount).text =
                String.format(
                    getString(R.string.common_str_box_count),
                    i + 1
                )
            dataView.findViewById<TextView>(R.id.tvTrackingNum).text =
                memberSiteOrderListEntityListItems[index].trackingList[i].shipPackageShipNo
            // Opening a box's tracking leaves this dialog open behind the new activity.
            dataView.findViewById<TextView>(R.id.tvTypeService).setOnClickListener { toTracking(index, i) }
            if (i == memberSiteOrderListEntityListItems[index].trackingList.size - 1) {
                dataView.findViewById<View>(R.id.vBottomLine).visibility = View.GONE
            }
            llList.addView(dataView)
        }
        dialogView.findViewById<Button>(R.id.btnConfirm).setOnClickListener { alertDialog!!.dismiss() }
        builder.setView(dialogView)
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    /**
     * Orders marked isIncludeTax open the in-app PackageTrackingActivity with the ship number. All
     * others open ShowWebActivity with the tracking URL under the key "url".
     */
    private fun toTracking(index: Int, sub_index: Int) {
        val item = memberSiteOrderListEntityListItems[index]
        if (item.isIncludeTax) {
            Bundle().also {
                val shipNumber = item.trackingList[sub_index].shipPackageShipNo
                Timber.d("shipNumber: $shipNumber")
                it.putString("EXTRA_SHIP_NUMBER", shipNumber)
                UtilityTools.changeActivity(requireContext(), PackageTrackingActivity::class.java, it)
            }
        } else {
            Bundle().also {
                val url = item.trackingList[sub_index].url
                Timber.d("url: $url")
                it.putString("url", url)
                UtilityTools.changeActivity(requireContext(), ShowWebActivity::class.java, it)
            }
        }
    }

    /**
     * Cancel only closes the dialog. Confirm closes it, shows the progress dialog and sends the
     * receipt confirmation for id.
     */
    fun showReceivedConfirmDialog(id: String) {
        val dialogView = View.inflate(context, R.layout.dialog_warning_confirm, null)
        val builder = AlertDialog.Builder(
            requireContext()
        )
        dialogView.findViewById<TextView>(R.id.tvWarnMsg).setText(R.string.over_sea_shipped_confirm_received_msg)
        dialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener { alertDialog!!.dismiss() }
        dialogView.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            alertDialog!!.dismiss()
            progressDialog.show()
            doConfirmReceived(id)
        }
        builder.setView(dialogView)
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    /**
     * id is shown in the dialog and sent together with the link the user types.
     */
    fun showJoinUnboxingDialog(id: String) {
        val dialogView = View.inflate(context, R.layout.dialog_unboxing_join, null)
        val builder = AlertDialog.Builder(
            requireContext()
        )
        dialogView.findViewById<TextView>(R.id.tvInformNum).text = id
        val etUnboxingLink = dialogView.findViewById<EditText>(R.id.etUnboxingLink)
        dialogView.findViewById<Button>(R.id.btnCancel).setOnClickListener { alertDialog!!.dismiss() }
        dialogView.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            // Only an empty field is rejected and the dialog stays open; text made of spaces
            // passes and is submitted.
            if (etUnboxingLink.text.toString().isEmpty()) {
                onFragmentOrderListListener?.showMsg(getString(R.string.unboxing_join_link_empty))
            } else {
                progressDialog.show()
                insertUnboxingRecord(id, etUnboxingLink.text.toString())
                alertDialog!!.dismiss()
            }
        }
        builder.setView(dialogView)
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    companion object {
        /**
         * Bundle key under which the creator must store the Serializable OrderType this fragment
         * lists.
         */
        const val ARGUMENTS_ORDER_TYPE = "ARGUMENTS_ORDER_TYPE"
    }
}
