/*
 * Shows the read-only payment detail for one order, identified by an id passed in the fragment
 * arguments. Once the view exists, onViewCreated reads the id and region flag, and initViews
 * styles the header, shows a blocking progress dialog and requests the order detail from the
 * server repository. On success the response is parsed into priceOrderDetailEntity and setView2
 * builds one card per package plus the totals. On failure a no-data view and a warning are shown.
 * Navigation, titles and messages are all delegated to the host activity through
 * OnFragmentPaymentDetailListener.
 */
package com.dalveria.tw.view.fragment

import android.app.ProgressDialog
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.utility.UtilityTools
import kotlinx.android.synthetic.main.fragment_payment_detail.*
import org.koin.android.ext.android.inject
import timber.log.Timber
import java.util.Locale

class PaymentDetailFragment : Fragment() {

    /**
     * Order id read from arguments; when it is null nothing is loaded and the fragment stays
     * empty.
     */
    private var informId: String? = null

    /**
     * Region switch that picks header colours, the currency format string, card backgrounds and
     * the per-region text formats used throughout the view.
     */
    private var isJP: Boolean = false

    private val serverApiRepository: ServerApiRepository by inject()

    private var onFragmentPaymentDetailListener: OnFragmentPaymentDetailListener? = null

    private var progressDialog: ProgressDialog? = null

    /**
     * Parsed server response, set only in the success callback and read by setView2 and the
     * fee-detail click.
     */
    private var priceOrderDetailEntity: PriceOrderDetailEntity? = null

    /**
     * Format string with the currency, filled in by initViews and applied to the grand total at
     * the end of setView2.
     */
    private var currencyStr: String = ""

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host activity must implement the listener; any other host makes attach fail with a
        // RuntimeException.
        if (context is OnFragmentPaymentDetailListener) {
            onFragmentPaymentDetailListener = context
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
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_payment_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        onFragmentPaymentDetailListener?.apply {
            setActivityTitle(getString(R.string.ship_informed_detail))
        }

        // The dialog cannot be dismissed by the user; it is shown in initViews and dismissed in
        // each of the three server callback outcomes.
        progressDialog = ProgressDialog(context).apply {
            setCancelable(false)
            setMessage(getString(R.string.common_str_waiting))
        }

        arguments?.apply {
            informId = getString(ARGUMENTS_INFORM_ID)
            isJP = getBoolean(ARGUMENTS_IS_JP, false)
        }
        Timber.d("informId: $informId, isJP: $isJP")
        // Loading starts only with an id, which is what lets priceOrderDetail unwrap informId with
        // !! later.
        if (informId != null) {
            initViews()
        }
    }

    private fun initViews() {
        if (isJP) {
            llItemId.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_005f95))
            currencyStr = getString(R.string.common_currency_jp_v2)
        } else {
            currencyStr = getString(R.string.common_currency_us_v2)
            llItemId.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_0087d3))
        }

        tvInformId.text = informId
        progressDialog?.show()
        // Content stays hidden until setView2 has filled it and makes it visible again.
        scrollView.visibility = View.GONE
        llCheckDetail.setOnClickListener(onClickListener)
        priceOrderDetail()
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the reference means later server callbacks reach no activity, because every
        // call goes through a safe call.
        onFragmentPaymentDetailListener = null
    }

    private fun priceOrderDetail() {
        // The trailing lambda supplies the listener object that receives the result; informId is
        // known to be non-null because initViews runs only when it is set.
        serverApiRepository.getPriceOrderDetail(informId!!) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    priceOrderDetailEntity = PriceOrderDetailEntity(response)

                    setView2()

                    progressDialog?.dismiss()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    // Safe calls on the synthetic views let a late failure run without touching
                    // views that no longer exist.
                    scrollView?.visibility = View.GONE
                    viewNoData?.visibility = View.VISIBLE
                    showMsg(message)
                    progressDialog?.dismiss()
                }

                override fun onError() {
                    scrollView?.visibility = View.GONE
                    viewNoData?.visibility = View.VISIBLE
                    // getString needs an attached fragment, so the message is skipped once it is
                    // detached.
                    if (isAdded) showMsg(getString(R.string.common_str_system_error))
                    progressDialog?.dismiss()
                }
            }
        }
    }

    /**
     * A single shared listener, matched by view identity; only llCheckDetail is registered, and it
     * hands the loaded entity to the host for the fee breakdown.
     */
    private val onClickListener = View.OnClickListener {
        when (it) {
            llCheckDetail -> {
                onFragmentPaymentDetailListener?.apply {
                    toFeeDetail(priceOrderDetailEntity!!)
                }
            }
        }
    }

    /**
     * Rebuilds the whole detail view from priceOrderDetailEntity; removeAllViews first means a
     * second call replaces the package cards instead of duplicating them.
     */
    internal fun setView2() {
        // The success callback can arrive after the fragment left its activity, when getString and
        // the views are unavailable.
        if (!isAdded)
            return

        var totalWeight: Double = 0.0

        llItems.removeAllViews()

        priceOrderDetailEntity?.apply {
            // Package numbers are 1-based for display, so index 0 is shown as box 1.
            packageInfos?.forEachIndexed { index, packageInfo ->
                val position = index + 1

                // Running weight sum, for example 1.5 and 2.25 give 3.75, shown at the end as
                // "3.75".
                totalWeight += packageInfo.weight.toDouble()

                val item = View.inflate(context, R.layout.item_payment_package, null)
                item.apply {
                    val llPackageTitle = (item.findViewById(R.id.llPackageTitle) as LinearLayout)
                    if (isJP) {
                        llPackageTitle.setBackgroundResource(R.drawable.bg_005f95_up_rounded)
                    } else {
                        llPackageTitle.setBackgroundResource(R.drawable.bg_0087d3_up_rounded)
                    }

                    // The receiver block is filled only when the package has an address.
                    if (packageInfo.received.address.isNotEmpty()) {
                        val llReceiveInfo = (item.findViewById(R.id.llReceiveInfo) as LinearLayout)
                        llReceiveInfo.visibility = if (packageInfo.received.address.isEmpty()) View.GONE else View.VISIBLE

                        val tvReceiverName = (item.findViewById(R.id.tvReceiverName) as TextView)
                        tvReceiverName.text = packageInfo.received.receiver

                        val countryProvinceCityArea =
                            "${packageInfo.received.countryName} ${packageInfo.received.provinceName} ${packageInfo.received.cityName} ${packageInfo.received.areaName}"
                        val tvReceiverCountryProvince = (item.findViewById(R.id.tvReceiverCountryProvince) as TextView)
                        tvReceiverCountryProvince.text = countryProvinceCityArea

                        val tvReceiverAddress = (item.findViewById(R.id.tvReceiverAddress) as TextView)
                        tvReceiverAddress.text = packageInfo.received.address

                        val tvReceiverPhone = (item.findViewById(R.id.tvReceiverPhone) as TextView)
                        tvReceiverPhone.text = packageInfo.received.phone

                        // Get 身分證號碼
                        val llIDArea = (item.findViewById(R.id.llIDArea) as LinearLayout)
                        // Packages with shipMethod "direct" hide the ID field, and every other
                        // method shows received.personalId.
                        when (packageInfo.shipMethod) {
                            "direct" -> {
                                llIDArea.visibility = View.GONE
                            }
                            else -> {
                                llIDArea.visibility = View.VISIBLE

                                val tvIdNum = (item.findViewById(R.id.tvIdNum) as TextView)
                                tvIdNum.text = packageInfo.received.personalId
                            }
                        }

                        val tvDeliverVendor = (item.findViewById(R.id.tvDeliverVendor) as TextView)
                        tvDeliverVendor.text = packageInfo.shipName

                        val tvDeliverDay = (item.findViewById(R.id.tvDeliverDay) as TextView)
                        // Both regions pass the same arguments, estimated days and formatted
                        // shipping price, but use different format strings.
                        if (isJP) {
                            tvDeliverDay.text = String.format(
                                getString(R.string.payment_selected_deliver_days_v2_jp),
                                packageInfo.estDay,
                                UtilityTools.formattedPrice(packageInfo.shipping.finalPrice, isJP)
                            )
                        } else {
                            tvDeliverDay.text = String.format(
                                getString(R.string.payment_selected_deliver_days_v2_us),
                                packageInfo.estDay,
                                UtilityTools.formattedPrice(packageInfo.shipping.finalPrice, isJP)
                            )
                        }

                        // 保價詢問
                        val tvDeliverInsurance = (item.findViewById(R.id.tvDeliverInsurance) as TextView)
                        tvDeliverInsurance.text = String.format(
                            getString(R.string.payment_selected_insurance),
                            if (packageInfo.enableInsurance) getString(R.string.common_str_yes) else getString(R.string.common_str_no)
                        )
                        // 預計寄件日
                        val tvDeliverDate = (item.findViewById(R.id.tvDeliverDate) as TextView)
                        tvDeliverDate.text =
                            String.format(getString(R.string.payment_selected_ship_date), packageInfo.hopeShipDate)
                    }

                    // The insurance picker and the deliver chooser belong to the editing layout
                    // and are always hidden in this read-only view.
                    val llInsuranceRoot = (item.findViewById(R.id.llInsuranceRoot) as LinearLayout)
                    llInsuranceRoot.visibility = View.GONE

                    val tvChooseDeliver = (item.findViewById(R.id.tvChooseDeliver) as TextView)
                    tvChooseDeliver.visibility = View.GONE

                    val tvBoxNum = (item.findViewById(R.id.tvBoxNum) as TextView)
                    tvBoxNum.text = String.format(getString(R.string.common_str_box_count), position)

                    val tvBoxSize = (item.findViewById(R.id.tvBoxSize) as TextView)
                    tvBoxSize.text =
                        String.format(getString(R.string.common_str_weight), packageInfo.dimension, packageInfo.weight)

                    val tvItemName = (item.findViewById(R.id.tvItemName) as TextView)
                    // The card shows only the first item's name; the count of the remaining items
                    // is appended below.
                    tvItemName.text = packageInfo.items[0].name

                    val tvItemCustoms = (item.findViewById(R.id.tvItemCustoms) as TextView)
                    var totalCustoms: Double = 0.0
                    // Customs value is summed over all items, for example 12.0 and 0.5 give 12.5.
                    for (i in packageInfo.items.indices) {
                        totalCustoms += packageInfo.items[i].totalCustom
                    }

                    val builder = StringBuilder()
                    // JP passes the raw Double text, for example "1200.0", to formattedPrice,
                    // while US first rounds to two decimals, so 12.5 becomes "12.50".
                    if (isJP) {
                        builder.append(
                            String.format(
                                getString(R.string.payment_total_customs),
                                UtilityTools.formattedPrice(totalCustoms.toString(), isJP),
                                getString(R.string.common_str_single_yen)
                            )
                        )
                    } else {
                        builder.append(
                            String.format(
                                getString(R.string.payment_total_customs),
                                UtilityTools.formattedPrice(String.format(Locale.getDefault(), "%.02f", totalCustoms), isJP),
                                getString(R.string.common_str_single_usd)
                            )
                        )
                    }

                    // With three items the text adds 2, the count beyond the one whose name is
                    // shown.
                    if (packageInfo.items.size > 1) {
                        builder.append(String.format(getString(R.string.payment_total_item), (packageInfo.items.size - 1)))
                    }

                    tvItemCustoms.text = builder.toString()
                    val llShippingDetail = (item.findViewById(R.id.llShippingDetail) as LinearLayout)
                    // Each card's click captures its own packageInfo, so the host opens the
                    // customs detail for that package.
                    llShippingDetail.setOnClickListener {
                        onFragmentPaymentDetailListener?.apply {
                            toPaymentCustom(packageInfo)
                        }
                    }
                }
                val layoutParam = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                // Margins are in pixels: 20 above and 20 below every card.
                layoutParam.setMargins(0, 20, 0, 20)
                llItems.addView(item, layoutParam)
            }
        }

        tvTotalWeight.text =
            String.format(getString(R.string.payment_detail_total_weight), String.format(Locale.getDefault(), "%.02f", totalWeight))

        // The grand total comes from totalInfo.totalFinal and is wrapped in the region's currency
        // format from initViews.
        tvPrice.text = String.format(currencyStr, UtilityTools.formattedPrice(priceOrderDetailEntity!!.totalInfo.totalFinal, isJP))

        // The method is lowercased with Locale.ROOT, so "PayPal" matches "paypal".
        // "three_d_secure" and any unknown value are shown with the credit card text.
        when (priceOrderDetailEntity!!.paidInfo.paymentRecordMethod.lowercase(Locale.ROOT)) {
            "credit" -> tvSelectedPayment.setText(R.string.payment_record_credit)
            "paypal" -> tvSelectedPayment.setText(R.string.payment_record_paypal)
            "alipay" -> tvSelectedPayment.setText(R.string.payment_record_alipay)
            "unionpay" -> tvSelectedPayment.setText(R.string.payment_record_unionpay)
            "three_d_secure" -> tvSelectedPayment.setText(R.string.payment_record_credit)
            else -> {
                tvSelectedPayment.setText(R.string.payment_record_credit)
            }
        }

        // 優惠卷區塊
        llCouponArea.visibility = View.GONE

        // Shown only after every card and total is filled, to match the hiding done in initViews.
        scrollView.visibility = View.VISIBLE
    }

    internal fun showMsg(msg: String) {
        // Messages go to the host; when detached, the null listener makes this a no-op.
        onFragmentPaymentDetailListener?.showWarningMsg(msg)
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment to allow an interaction in this fragment to be communicated
     * to the activity.
     */
    interface OnFragmentPaymentDetailListener {
        fun setActivityTitle(title: String)
        fun showWarningMsg(msg: String)
        fun finish()
        /**
         * Receives one package's data for its customs detail screen.
         */
        fun toPaymentCustom(packageInfo: PriceOrderDetailEntity.PackageInfo)
        fun toFeeDetail(priceOrderDetailEntity: PriceOrderDetailEntity)
    }

    companion object {
        /**
         * Argument keys the creator must set: the order id as a String and the region flag as a
         * Boolean, which defaults to false.
         */
        const val ARGUMENTS_INFORM_ID = "ARGUMENTS_INFORM_ID"
        const val ARGUMENTS_IS_JP = "ARGUMENTS_IS_JP"
    }
}
