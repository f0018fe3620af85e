/*
 * Shows a payment confirmation screen for one shipment, whose ID and region flag come from the
 * fragment arguments, and takes the user through coupon choice, payment method choice and payment.
 * On each resume it fetches the price/order detail, builds one card per package, then fetches the
 * coupon list and applies any selected coupon to recompute finalPrice and the shown totals. Coupon
 * state lives in paired fields (selected coupon, type index, spinner position) that the coupon
 * dialog, setReward and the two calculate methods keep in step. Paying checks every package has an
 * address, asks for confirmation, has the server check the amount, then either starts the activity
 * in paySoftBank, whose result returns through onActivityResult, or hands the amount to the host
 * through payStripe. The host activity must implement OnPaymentConfirmListener, which receives
 * navigation, warnings and the title.
 */
package com.dalveria.tw.view.fragment

import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.ScrollView
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity
import com.dalveria.tw.data.remote.entity.RewardEntity
import com.dalveria.tw.data.remote.entity.appconfig.PaymentMethodListEntity
import com.dalveria.tw.enumeration.LanguageType
import com.dalveria.tw.enumeration.PaymentType
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.SoftBankPayWebActivity
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber
import java.math.BigDecimal
import java.util.Locale
import kotlin.jvm.internal.Ref

class PaymentConfirmFragment : Fragment() {
    /**
     * Resolved lazily on first access, so nothing is built until a request or the payment method
     * dialog needs it.
     */
    private val serverApiRepository: ServerApiRepository by lazy(ServerApiRepositoryProvider(this, null, null))
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by lazy(DalveriaSharedPreferencesRepositoryProvider(this, null, null))
    /**
     * Set from the host in onAttach and cleared in onDetach; every call goes through ?. so
     * callbacks arriving after detach do nothing.
     */
    internal var onPaymentConfirmListener: OnPaymentConfirmListener? = null
    /**
     * Created in initViews and shown while a request runs; onDestroy checks isInitialized because
     * the view may never have been created.
     */
    internal lateinit var progressDialog: ProgressDialog
    /**
     * Read from the arguments in initViews; decides header colours, the currency format, rounding
     * to whole units in the fee calculations, and whether payment goes through paySoftBank or
     * payStripe.
     */
    internal var isJP = false
    /**
     * When the argument is missing, initViews wires no listeners and onResume loads nothing, so
     * the screen stays empty; the !! in priceOrderDetail and reward depends on this.
     */
    private var wmsInformShipId: String? = null
    /**
     * Must be assigned before updatePriceOrderDetailView, setReward, the coupon dialog or any
     * payment step runs; reading it earlier throws because it is lateinit.
     */
    internal lateinit var priceOrderDetailEntity: PriceOrderDetailEntity
    /**
     * Coupon data read by setReward, the coupon dialog, checkPayment and paySoftBank; must be
     * assigned before setReward runs.
     */
    internal lateinit var rewardEntity: RewardEntity
    /**
     * At most one of this and selectedServiceFeeCoupon is non-null: doTransportationCoupon and
     * doServiceFeeCoupon each clear the other, and the dialog's none option clears both.
     */
    private var selectedTransportationCoupon: RewardEntity.CouponList? = null
    private var selectedServiceFeeCoupon: RewardEntity.ServiceFeeCouponList? = null
    // 99999 marks "nothing selected"
    private var selectedTypeIndex = 99999
    /**
     * Position in the coupon spinner, where 0 is the placeholder, so the coupon itself is
     * coupons[index - 1]; it also tells toFeeDetail whether a transport coupon is chosen.
     */
    private var selectedTransportationCouponIndex = 99999
    private var selectedServiceFeeCouponIndex = 99999
    /**
     * Package numbers whose receiver is set but whose address is empty, rebuilt on each
     * updatePriceOrderDetailView.
     */
    internal val wmsPackageIds = arrayListOf<String>()
    /**
     * Starts as credit card and changes only when a method is picked in showPayMethodDialog;
     * passed on by payStripe and written into the order by paySoftBank.
     */
    private var paymentType = PaymentType.CREDIT_CARD
    /**
     * Amount to charge in major units, e.g. 12.34; set from totalFinal on load and on reset,
     * recomputed by the two calculate methods, and multiplied by 100 in checkPayment and
     * payStripe.
     */
    private var finalPrice = 0.0
    /**
     * Format string with one placeholder for the formatted amount, chosen by isJP in initViews and
     * reused for every price text.
     */
    private var currencyStr = ""
    /**
     * Reset to true before each rebuild and set false when a package with a receiver has no
     * address; setPaymentButton enables the pay button from it.
     */
    private var hasAddress = true
    /**
     * Label of the method picked in showPayMethodDialog, reapplied by setReward after each reload;
     * while empty, the default credit card label stays.
     */
    private var selectedPaymentText = ""
    /**
     * Fails fast with a RuntimeException when the host does not implement
     * OnPaymentConfirmListener, since all navigation and warnings go through it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is OnPaymentConfirmListener) {
            onPaymentConfirmListener = context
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
    ): View {
        return inflater.inflate(R.layout.fragment_payment_confirm, container, false)
    }

    /**
     * initViews calls requireView, so it runs here once the view exists rather than in onCreate.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    private fun initViews() {
        // Not cancelable, so the user cannot act on the screen while a request runs; the result
        // handlers dismiss it.
        progressDialog = ProgressDialog(requireContext()).apply {
            setCancelable(false)
            setMessage(getString(R.string.common_str_waiting))
        }
        isJP = arguments?.getBoolean(ARGUMENTS_IS_JP) ?: false
        wmsInformShipId = arguments?.getString(ARGUMENTS_WMS_INFORM_SHIP_ID)
        Timber.d("isJP: $isJP, wmsInformShipId: $wmsInformShipId")
        // All view setup, including every click listener, happens only when a shipment ID was
        // passed.
        wmsInformShipId?.let {
            requireView().findViewById<TextView>(R.id.textViewInformId).text = it
            // JP uses the darker header colour and the JP currency format string; any other case
            // uses the lighter colour and the US format.
            currencyStr = if (isJP) {
                requireView().findViewById<RelativeLayout>(R.id.viewItemId).setBackgroundColor(
                    ContextCompat.getColor(requireContext(), R.color.color_005f95)
                )
                getString(R.string.common_currency_jp_v2)
            } else {
                requireView().findViewById<RelativeLayout>(R.id.viewItemId).setBackgroundColor(
                    ContextCompat.getColor(requireContext(), R.color.color_0087d3)
                )
                getString(R.string.common_currency_us_v2)
            }
            // Default label matches the initial paymentType of credit card.
            requireView().findViewById<TextView>(R.id.textViewSelectPayment).text =
                getString(R.string.second_payment_us_credit_card)
            // All four views share one listener that dispatches by comparing the clicked view.
            requireView().findViewById<TextView>(R.id.textViewSelectCoupon)
                .setOnClickListener(onClickListener)
            requireView().findViewById<TextView>(R.id.textViewSelectPayment)
                .setOnClickListener(onClickListener)
            requireView().findViewById<LinearLayout>(R.id.viewCheckDetail)
                .setOnClickListener(onClickListener)
            requireView().findViewById<Button>(R.id.buttonPayment)
                .setOnClickListener(onClickListener)
        }
    }

    /**
     * Runs every time the fragment returns to the foreground, so the order detail and coupons are
     * fetched again each time.
     */
    override fun onResume() {
        super.onResume()
        wmsInformShipId?.let {
            onPaymentConfirmListener?.setActivityTitle(getString(R.string.payment_confirm))
            // Content stays hidden until setSelectedCouponData makes it visible at the end of
            // setReward.
            requireView().findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
            progressDialog.show()
            // Starts the load; updatePriceOrderDetailView ends by calling reward to fetch the
            // coupons.
            priceOrderDetail()
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        if (::progressDialog.isInitialized) progressDialog.dismiss()
        super.onDestroy()
    }

    /**
     * Dropping the host here makes any later callback skip every listener call.
     */
    override fun onDetach() {
        onPaymentConfirmListener = null
        super.onDetach()
    }

    /**
     * Handles the result of the activity started by paySoftBank: result code 3801 opens the done
     * dialog, 3800 the failed dialog, and any other code is ignored.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        Timber.d("requestCode: $requestCode, resultCode: $resultCode")
        when (requestCode) {
            REQUEST_CODE_SOFT_BANK_PAYMENT -> {
                when (resultCode) {
                    3801 -> {
                        showSoftBankDoneDialog()
                    }
                    3800 -> {
                        showSoftBankFailedDialog()
                    }
                }
            }
        }
    }

    /**
     * The !! on wmsInformShipId holds when called from onResume, which checks it first.
     */
    private fun priceOrderDetail() {
        serverApiRepository.getPriceOrderDetail(wmsInformShipId!!, PriceOrderDetailListenerProvider(this))
    }

    /**
     * Rebuilds the package list from priceOrderDetailEntity, which must be assigned first; isAdded
     * guards requireContext and requireView against a result arriving after the fragment left its
     * activity. It dismisses the progress, resets hasAddress and wmsPackageIds, adds one card per
     * package, fills the totals, then calls setPaymentButton and reward, so coupons are fetched
     * only after the detail is on screen.
     */
    internal fun updatePriceOrderDetailView() {
        if (isAdded) {
            progressDialog.dismiss()
            // A Ref so one mutable total can be handed to each card's listeners; by the time the
            // user triggers any of them, the loop has finished and element holds the sum of all
            // package weights.
            val totalWeight = Ref.DoubleRef()
            // Clearing first keeps repeated loads from stacking duplicate cards.
            requireView().findViewById<LinearLayout>(R.id.viewItems).removeAllViews()
            wmsPackageIds.clear()
            // One-based card number shown in each box label.
            var boxNum = 0
            hasAddress = true
            priceOrderDetailEntity.packageInfos.forEach {
                boxNum += 1
                totalWeight.element += it.weight.toDouble()
                val itemView =
                    View.inflate(requireContext(), R.layout.item_payment_package, null)
                itemView.findViewById<LinearLayout>(R.id.llPackageTitle).apply {
                    if (isJP) {
                        setBackgroundResource(R.drawable.bg_005f95_up_rounded)
                    } else {
                        setBackgroundResource(R.drawable.bg_0087d3_up_rounded)
                    }
                }
                // Receiver details are filled only when a receiver name exists; otherwise the card
                // keeps the layout defaults and never affects hasAddress.
                it.received.apply {
                    if (receiver.isNotEmpty()) {
                        itemView.findViewById<LinearLayout>(R.id.llReceiveInfo).apply {
                            Timber.d("address = %s", address)
                            // A receiver without an address hides this block, disables payment
                            // through hasAddress, and records the package number.
                            if (address.isEmpty()) {
                                visibility = View.GONE
                                hasAddress = false
                                wmsPackageIds.add(it.packageNumber)
                            } else {
                                visibility = View.VISIBLE
                            }
                        }
                        itemView.findViewById<TextView>(R.id.tvReceiverName).text = receiver
                        val countryProvinceStr =
                            "${countryName} ${provinceName} ${cityName} ${areaName}"
                        itemView.findViewById<TextView>(R.id.tvReceiverCountryProvince).text =
                            countryProvinceStr
                        itemView.findViewById<TextView>(R.id.tvReceiverAddress).text =
                            address
                        itemView.findViewById<TextView>(R.id.tvReceiverPhone).text =
                            phone
                        // The ID number row shows when the ship method is include_tax or the short
                        // code equals cbe ignoring case; otherwise it is hidden.
                        itemView.findViewById<LinearLayout>(R.id.llIDArea).apply {
                            val tvIdNum = itemView.findViewById<TextView>(R.id.tvIdNum)
                            if (it.shipMethod == "include_tax") {
                                visibility = View.VISIBLE
                                tvIdNum.text = personalId
                            } else {
                                if (it.shipShortCode.lowercase(Locale.ROOT) == "cbe") {
                                    visibility = View.VISIBLE
                                    tvIdNum.text = personalId
                                } else {
                                    visibility = View.GONE
                                }
                            }
                        }
                        itemView.findViewById<TextView>(R.id.tvDeliverVendor).text =
                            it.shipName
                        // Both branches pass the estimated days and the formatted shipping price;
                        // only the string resource differs.
                        itemView.findViewById<TextView>(R.id.tvDeliverDay).text = if (isJP) {
                            String.format(
                                getString(R.string.payment_selected_deliver_days_v2_jp),
                                it.estDay,
                                UtilityTools.formattedPrice(it.shipping.finalPrice.toString(), isJP)
                            )
                        } else {
                            String.format(
                                getString(R.string.payment_selected_deliver_days_v2_us),
                                it.estDay,
                                UtilityTools.formattedPrice(it.shipping.finalPrice.toString(), isJP)
                            )
                        }
                        itemView.findViewById<TextView>(R.id.tvDeliverInsurance).text = String.format(
                            getString(R.string.payment_selected_insurance),
                            if (it.enableInsurance) {
                                getString(R.string.common_str_yes)
                            } else {
                                getString(R.string.common_str_no)
                            }
                        )
                        itemView.findViewById<TextView>(R.id.tvDeliverDate).text = String.format(
                            getString(R.string.payment_selected_ship_date),
                            it.hopeShipDate
                        )
                    }
                }
                var isAddInsurance = false
                // An insurance limit message shows the insurance block and wires the checkbox; it
                // also switches the customs line below to the red format.
                if (it.insuranceUpperLimitStr.isNotEmpty()) {
                    isAddInsurance = true
                    itemView.findViewById<LinearLayout>(R.id.llInsuranceRoot).apply {
                        itemView.findViewById<TextView>(R.id.tvOverCustomMsg).text =
                            it.insuranceUpperLimitStr
                        visibility = View.VISIBLE
                    }
                    // Each listener receives this package, the fragment and the shared weight
                    // total.
                    itemView.findViewById<CheckBox>(R.id.cbInsurance)
                        .setOnCheckedChangeListener(PackageCheckedChangeListener(it, this, totalWeight))
                } else {
                    itemView.findViewById<LinearLayout>(R.id.llInsuranceRoot).visibility = View.GONE
                }
                itemView.findViewById<TextView>(R.id.tvChooseDeliver)
                    .setOnClickListener(PackageAddressClickListener(it, this, totalWeight))
                itemView.findViewById<TextView>(R.id.tvBoxNum).text =
                    String.format(getString(R.string.common_str_box_count), boxNum)
                itemView.findViewById<TextView>(R.id.tvBoxSize).text = String.format(
                    getString(R.string.common_str_weight),
                    it.dimension,
                    String.format(Locale.getDefault(), "%.02f", it.weight.toDouble())
                )
                // Requires at least one item per package; an empty items list throws here.
                itemView.findViewById<TextView>(R.id.tvItemName).text =
                    it.items[0].name
                // Builds the customs line: the sum of totalCustom over all items, the red format
                // when an insurance or include-tax limit applies, then a count of the other items.
                // E.g. three items with customs 10, 20 and 5 give 35 plus an extra count of 2.
                itemView.findViewById<TextView>(R.id.tvItemCustoms).text = run {
                    var itemCustoms = 0.0
                    for (j in 0 until it.items.size) {
                        itemCustoms += it.items[j].totalCustom
                    }
                    val strBuilder = StringBuilder()
                    var displayStr = if (isAddInsurance) {
                        getString(R.string.payment_total_customs_red)
                    } else {
                        getString(R.string.payment_total_customs)
                    }
                    if (it.includeTaxUpperLimitStr.isNotEmpty()) {
                        displayStr = getString(R.string.payment_total_customs_red)
                        itemView.findViewById<TextView>(R.id.tvIncludeTaxOverCustoms).text =
                            it.includeTaxUpperLimitStr
                        itemView.findViewById<TextView>(R.id.tvIncludeTaxOverCustoms).visibility =
                            View.VISIBLE
                    } else {
                        itemView.findViewById<TextView>(R.id.tvIncludeTaxOverCustoms).visibility =
                            View.GONE
                    }
                    // JP passes the raw sum; the US path first formats it to two decimals, e.g.
                    // 35.5 becomes 35.50, before formattedPrice.
                    if (isJP) {
                        strBuilder.append(
                            String.format(
                                displayStr,
                                UtilityTools.formattedPrice(
                                    itemCustoms.toString(),
                                    isJP
                                ),
                                getString(R.string.common_str_single_yen)
                            )
                        )
                    } else {
                        strBuilder.append(
                            String.format(
                                displayStr,
                                UtilityTools.formattedPrice(
                                    String.format(
                                        Locale.getDefault(),
                                        "%.02f",
                                        itemCustoms
                                    ),
                                    isJP
                                ),
                                getString(R.string.common_str_single_usd)
                            )
                        )
                    }
                    if (it.items.size > 1) {
                        strBuilder.append(
                            String.format(
                                getString(R.string.payment_total_item),
                                it.items.size - 1
                            )
                        )
                    }
                    // Parsed as HTML so any markup in the format strings is rendered rather than
                    // shown as text.
                    HtmlCompat.fromHtml(
                        strBuilder.toString(),
                        HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                }
                itemView.findViewById<LinearLayout>(R.id.llShippingDetail)
                    .setOnClickListener(PaymentCustomClickListener(it, this, totalWeight))
                val linearParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                // Margins are in pixels, 20 above and below each card.
                linearParams.setMargins(0, 20, 0, 20)
                requireView().findViewById<LinearLayout>(R.id.viewItems).addView(itemView, linearParams)
            }

            // Uses the sum collected in the loop at two decimals, e.g. weights 1.5 and 2.25 give
            // 3.75.
            requireView().findViewById<TextView>(R.id.textViewTotalWeight).text = String.format(
                getString(R.string.payment_detail_total_weight),
                String.format(Locale.getDefault(), "%.02f", totalWeight.element)
            )
            // finalPrice starts as the server total without a coupon; setSelectedCouponData
            // replaces it when a coupon is selected.
            finalPrice = priceOrderDetailEntity.totalInfo.totalFinal.toDouble()
            // Both branches make the same call; the base price and the pay price both show
            // totalFinal until a coupon changes the pay price.
            requireView().findViewById<TextView>(R.id.textViewPrice).text = if (isJP) {
                String.format(
                    currencyStr,
                    UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, isJP)
                )
            } else {
                String.format(
                    currencyStr,
                    UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, isJP)
                )
            }
            requireView().findViewById<TextView>(R.id.textViewPayPrice).text = if (isJP) {
                String.format(
                    currencyStr,
                    UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, isJP)
                )
            } else {
                String.format(
                    currencyStr,
                    UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, isJP)
                )
            }
            // The order flag shows the coupon warning by default; setReward and the coupon
            // handlers hide it when the chosen coupon carries the matching activity.
            requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                if (priceOrderDetailEntity.isRakuten) {
                    View.VISIBLE
                } else {
                    View.GONE
                }
            // reward is called last so setReward sees this fresh order data.
            setPaymentButton()
            reward()
        }
    }

    /**
     * Dismisses the progress and passes the message to the host; if the content was hidden for
     * loading, it stays hidden.
     */
    internal fun showMsg(msg: String) {
        progressDialog.dismiss()
        onPaymentConfirmListener?.showWarningMsg(msg)
    }

    /**
     * Its !! on the shipment ID holds because only updatePriceOrderDetailView calls it, after a
     * load that began with that ID.
     */
    private fun reward() {
        serverApiRepository.getCouponList(wmsInformShipId!!, RewardListenerProvider(this))
    }

    /**
     * Applies coupon state once the coupon list is in; rewardEntity and priceOrderDetailEntity
     * must both be set. It restores the chosen payment label, may auto-select a coupon, updates
     * the coupon label and warning, then calls setSelectedCouponData to recompute prices and
     * reveal the content.
     */
    internal fun setReward() {
        if (isAdded) {
            if (selectedPaymentText.isNotEmpty()) {
                requireView().findViewById<TextView>(R.id.textViewSelectPayment).text = selectedPaymentText
            }
            // Auto-selection runs only when no coupon of either kind is chosen, so a user's choice
            // survives reloads. On a flagged order the last transport coupon whose activity equals
            // the checked literal wins, since the loop does not stop at the first, and its index
            // is stored as i + 1 to match the spinner, where 0 is the placeholder.
            if (null == selectedTransportationCoupon && null == selectedServiceFeeCoupon) {
                if (priceOrderDetailEntity.isRakuten) {
                    for (i in 0 until rewardEntity.coupon.coupons.size) {
                        if (rewardEntity.coupon.coupons[i].activity == "rakuten") {
                            selectedTransportationCoupon = rewardEntity.coupon.coupons[i]
                            selectedTypeIndex = 1
                            selectedTransportationCouponIndex = i + 1
                        }
                    }
                }
            }
            // Type 1 always goes with a non-null transport coupon and type 2 with a non-null
            // service fee coupon, which the !! below relies on; the no-selection value matches
            // neither branch.
            when (selectedTypeIndex) {
                1 -> {
                    requireView().findViewById<TextView>(R.id.textViewSelectCoupon).text =
                        String.format(
                            getString(R.string.coupon_choose_type_transportation_format),
                            selectedTransportationCoupon!!.name
                        )
                    // On a flagged order the warning hides only when the chosen coupon's activity
                    // is the checked literal.
                    if (priceOrderDetailEntity.isRakuten) {
                        if (selectedTransportationCoupon!!.activity == "rakuten") {
                            requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                                View.GONE
                        } else {
                            requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                                View.VISIBLE
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                            View.GONE
                    }
                }
                2 -> {
                    requireView().findViewById<TextView>(R.id.textViewSelectCoupon).text =
                        String.format(
                            getString(R.string.coupon_choose_type_service_fee_format),
                            selectedServiceFeeCoupon!!.name
                        )
                    if (priceOrderDetailEntity.isRakuten) {
                        if (selectedServiceFeeCoupon!!.activity == "rakuten") {
                            requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                                View.GONE
                        } else {
                            requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                                View.VISIBLE
                        }
                    } else {
                        requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                            View.GONE
                    }
                }
            }
            // Shows totalFinal as the pay price, for JP with every .00 removed, e.g. 1500.00
            // becomes 1500; setSelectedCouponData below then overwrites it with the discounted
            // value.
            if (null != selectedTransportationCoupon) {
                requireView().findViewById<TextView>(R.id.textViewPayPrice).text = if (isJP) {
                    HtmlCompat.fromHtml(
                        String.format(
                            currencyStr,
                            priceOrderDetailEntity.totalInfo.totalFinal.replace(".00", "")
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                } else {
                    HtmlCompat.fromHtml(
                        String.format(
                            currencyStr, String.format(
                                Locale.getDefault(),
                                "%.02f",
                                priceOrderDetailEntity.totalInfo.totalFinal.toDouble()
                            )
                        ), HtmlCompat.FROM_HTML_MODE_LEGACY
                    )
                }
            }
            // The coupon row shows when either coupon list has entries.
            requireView().findViewById<LinearLayout>(R.id.viewCoupon).visibility = if (
                rewardEntity.serviceFeeCoupon.serviceFeeCouponList.isNotEmpty() ||
                rewardEntity.coupon.coupons.isNotEmpty()
            ) {
                View.VISIBLE
            } else {
                View.GONE
            }
            setSelectedCouponData()
        }
    }

    /**
     * Has the server check the amount before paying. The amount is finalPrice times 100 at two
     * decimals: 12.34 * 100 is 1233.9999999999998 in floating point and formats to 1234.00. The
     * single coupon slot holds the transport coupon ID, else the service fee coupon ID, else an
     * empty string.
     */
    private fun checkPayment() {
        val coupons = arrayOf("")
        if (null != rewardEntity.coupon) {
            coupons[0] = if (null != selectedTransportationCoupon) {
                selectedTransportationCoupon!!.id
            } else if (null != selectedServiceFeeCoupon) {
                selectedServiceFeeCoupon!!.id
            } else {
                ""
            }
        } else {
            coupons[0] = ""
        }
        serverApiRepository.checkAmount(
            String.format(Locale.getDefault(), "%.02f", finalPrice * 100),
            coupons,
            "0",
            priceOrderDetailEntity.informShipId,
            CheckPaymentListenerProvider(this, coupons)
        )
    }

    /**
     * Passing leads to paySoftBank for JP and to payStripe otherwise, with the given coupon array;
     * failing reloads the order detail.
     */
    internal fun afterCheckPayment(isPassed: Boolean, coupon: Array<String>) {
        progressDialog.dismiss()
        if (isPassed) {
            if (isJP) {
                paySoftBank()
            } else {
                payStripe(coupon)
            }
        } else {
            reloadData()
        }
    }

    /**
     * Same steps as showMsg: dismisses the progress and warns through the host.
     */
    internal fun showFailMsg(msg: String) {
        progressDialog.dismiss()
        onPaymentConfirmListener?.showWarningMsg(msg)
    }

    /**
     * Hides the content and refetches without showing the progress dialog; setSelectedCouponData
     * is what makes the content visible again.
     */
    internal fun reloadData() {
        if (isAdded) {
            requireView().findViewById<ScrollView>(R.id.scrollView).visibility = View.GONE
            priceOrderDetail()
        }
    }

    /**
     * Sends one package's shipping choice to the server as a one-element JSON array built from the
     * received address and the chosen options. Insurance goes as the string 1 or 0, and every
     * slash in deliverDate becomes a dash. A JSONException while building the object is logged and
     * shown as a system error.
     */
    internal fun updateSinglePackageShipInfo(
        shipType: String,
        packageId: String,
        hasInsurance: Boolean,
        deliverDate: String,
        received: PriceOrderDetailEntity.Received
    ) {
        try {
            serverApiRepository.updateBoxInfo(
                JSONArray().put(
                    JSONObject().apply {
                        put("package_num", packageId)
                        put("address_id", received.addressId)
                        put("ship_short_code", shipType)
                        put("province_id", received.provinceId)
                        put("city_id", received.cityId)
                        put("area_id", received.areaId)
                        put("phone_number", received.phone)
                        put("identity_num", received.personalId)
                        put("address", received.address)
                        put("eng_name", received.receiverEnglishName)
                        put("eng_address", received.englishAddress)
                        put(
                            "enabled_insurance",
                            if (hasInsurance) {
                                "1"
                            } else {
                                "0"
                            }
                        )
                        put("hope_ship_date", deliverDate.replace("/", "-"))
                    }
                ),
                UpdateShipInfoListenerProvider(this)
            )
        } catch (ex: JSONException) {
            Timber.e(ex)
            showFailMsg(getString(R.string.common_str_system_error))
        }
    }

    /**
     * Hands the amount to the host in minor units: finalPrice 12.34 becomes 1234.00 and then 1234
     * once .00 is removed, and 0.5 becomes 50.
     */
    private fun payStripe(coupon: Array<String>) {
        onPaymentConfirmListener?.toStripePayment(
            paymentType,
            String.format(
                Locale.getDefault(),
                "%.02f",
                finalPrice * 100
            ).replace(".00", ""),
            priceOrderDetailEntity.informShipId,
            coupon
        )
    }

    /**
     * Last step of each load: dismisses the progress, reveals the content and recalculates the
     * price for whichever coupon is selected; with none, the totalFinal values already shown stay.
     */
    private fun setSelectedCouponData() {
        progressDialog.dismiss()
        requireView().findViewById<ScrollView>(R.id.scrollView).visibility = View.VISIBLE
        if (null != selectedTransportationCoupon) {
            calculateTransportFee()
        }
        if (null != selectedServiceFeeCoupon) {
            calculateServiceFee()
        }
    }

    /**
     * Builds a dialog with a type spinner and a coupon spinner. The type list always starts with
     * none, then lists transportation and service fee only when their lists are non-empty, so
     * positions shift: without transport coupons, service fee sits at position 1. Choosing a type
     * fills the coupon spinner with a placeholder followed by coupon names, and confirming applies
     * the choice.
     */
    private fun showChooseCouponDialog() {
        val alertDialogBuilder = AlertDialog.Builder(requireContext())
        alertDialogBuilder.setTitle(R.string.coupon_choose_title)
        val couponTypeView =
            View.inflate(requireContext(), R.layout.dialog_choose_coupon, null)
        val typeList = arrayListOf<String>()
        typeList.add(getString(R.string.coupon_choose_type_none))
        if (rewardEntity.coupon.coupons.isNotEmpty()) {
            typeList.add(getString(R.string.coupon_choose_type_transportation))
        }
        if (rewardEntity.serviceFeeCoupon.serviceFeeCouponList.isNotEmpty()) {
            typeList.add(getString(R.string.coupon_choose_type_service_fee))
        }
        // Shared backing list for the coupon adapters, cleared and refilled on each type change.
        val couponList = arrayListOf<String>()
        val spnCouponInner =
            couponTypeView.findViewById<Spinner>(R.id.spnCouponType)
        val spnCouponAmount =
            couponTypeView.findViewById<Spinner>(R.id.spnCouponAmount)
        val rlCouponArea =
            couponTypeView.findViewById<RelativeLayout>(R.id.rlCouponArea)
        val typeAdapter =
            ArrayAdapter(requireContext(), android.R.layout.simple_spinner_item, typeList)
        typeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        spnCouponInner.adapter = typeAdapter
        spnCouponInner.onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(
                p0: AdapterView<*>?,
                view: View,
                position: Int,
                p3: Long
            ) {
                // Position 2 exists only when both coupon types have entries.
                when (position) {
                    0 -> {
                        rlCouponArea.visibility = View.GONE
                    }
                    1 -> {
                        // Position 1 is the transportation type only when transportation coupons exist
                        if (rewardEntity.coupon.coupons.isNotEmpty()) {
                            rlCouponArea.visibility = View.VISIBLE
                            couponList.clear()
                            couponList.add(getString(R.string.common_str_choose))
                            for (i in 0 until rewardEntity.coupon.coupons.size) {
                                couponList.add(rewardEntity.coupon.coupons[i].name)
                            }
                            val couponAdapter =
                                ArrayAdapter(
                                    requireContext(),
                                    android.R.layout.simple_spinner_item,
                                    couponList
                                )
                            couponAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spnCouponAmount.adapter = couponAdapter
                            // Restores the earlier choice from the stored spinner position.
                            if (selectedTransportationCouponIndex != 99999) {
                                spnCouponAmount.setSelection(selectedTransportationCouponIndex)
                            }
                        } else {
                            // Here position 1 is the service fee type, so service fee coupons are
                            // listed.
                            rlCouponArea.visibility = View.VISIBLE
                            couponList.clear()
                            couponList.add(getString(R.string.common_str_choose))
                            for (i in 0 until rewardEntity.serviceFeeCoupon.serviceFeeCouponList.size) {
                                couponList.add(rewardEntity.serviceFeeCoupon.serviceFeeCouponList[i].name)
                            }
                            val couponAdapter =
                                ArrayAdapter(
                                    requireContext(),
                                    android.R.layout.simple_spinner_item,
                                    couponList
                                )
                            couponAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                            spnCouponAmount.adapter = couponAdapter
                            if (selectedServiceFeeCouponIndex != 99999) {
                                spnCouponAmount.setSelection(selectedServiceFeeCouponIndex)
                            }
                        }
                    }
                    // Reached only when both lists are non-empty, so this is always the service
                    // fee type.
                    2 -> {
                        rlCouponArea.visibility = View.VISIBLE
                        couponList.clear()
                        couponList.add(getString(R.string.common_str_choose))
                        for (i in 0 until rewardEntity.serviceFeeCoupon.serviceFeeCouponList.size) {
                            couponList.add(rewardEntity.serviceFeeCoupon.serviceFeeCouponList[i].name)
                        }
                        val couponAdapter =
                            ArrayAdapter(
                                requireContext(),
                                android.R.layout.simple_spinner_item,
                                couponList
                            )
                        couponAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                        spnCouponAmount.adapter = couponAdapter
                        if (selectedServiceFeeCouponIndex != 99999) {
                            spnCouponAmount.setSelection(selectedServiceFeeCouponIndex)
                        }
                    }
                }
            }

            override fun onNothingSelected(p0: AdapterView<*>?) {

            }
        }
        // Reopening the dialog reselects the previous type. Without transport coupons the stored
        // type 2 maps to position 1, so 1 is used instead; the selection fires onItemSelected,
        // which refills and restores the coupon spinner.
        if (99999 != selectedTypeIndex) {
            rlCouponArea.visibility = View.VISIBLE
            if (rewardEntity.coupon.coupons.isNotEmpty()) {
                spnCouponInner.setSelection(selectedTypeIndex)
            } else {
                spnCouponInner.setSelection(1)
            }
        }
        // Nothing is applied unless a real coupon, not the placeholder, is selected in the coupon
        // spinner.
        alertDialogBuilder.setPositiveButton(
            R.string.common_str_confirm,
            DialogInterface.OnClickListener { di, i ->
                if (spnCouponAmount.selectedItemPosition > 0) {
                    Timber.d(
                        "spnCouponType: %s",
                        spnCouponInner.selectedItemPosition.toString()
                    )
                    when (spnCouponInner.selectedItemPosition) {
                        // Clears every coupon field back to the no-selection value, hides the
                        // discount row and restores the undiscounted prices.
                        0 -> {
                            requireView().findViewById<TextView>(R.id.textViewSelectCoupon).text =
                                getString(R.string.common_str_choose)
                            if (priceOrderDetailEntity.isRakuten) {
                                requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                                    View.VISIBLE
                            } else {
                                requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                                    View.GONE
                            }
                            requireView().findViewById<LinearLayout>(R.id.viewUsedDiscount).visibility =
                                View.GONE
                            selectedTypeIndex = 99999
                            selectedTransportationCoupon = null
                            selectedTransportationCouponIndex = 99999
                            selectedServiceFeeCoupon = null
                            selectedServiceFeeCouponIndex = 99999
                            resetTransportationFee()
                        }
                        // Position 1 means transportation when transport coupons exist and service
                        // fee otherwise, mirroring the type list.
                        1 -> {
                            requireView().findViewById<LinearLayout>(R.id.viewUsedDiscount).visibility =
                                View.VISIBLE
                            if (rewardEntity.coupon.coupons.isNotEmpty()) {
                                doTransportationCoupon(spnCouponAmount.selectedItemPosition)
                            } else {
                                doServiceFeeCoupon(
                                    spnCouponAmount.selectedItemPosition
                                )
                            }
                        }
                        2 -> {
                            requireView().findViewById<LinearLayout>(R.id.viewUsedDiscount).visibility =
                                View.VISIBLE
                            doServiceFeeCoupon(spnCouponAmount.selectedItemPosition)
                        }
                    }
                }
            })
        alertDialogBuilder.setNegativeButton(R.string.common_str_cancel, ChooseCouponDialogNoOpListener)
        alertDialogBuilder.setView(couponTypeView).show()
    }

    /**
     * Restores both price texts and finalPrice to the server totalFinal without any coupon. For
     * non-JP the base price is first formatted to two decimals, e.g. 99.5 to 99.50.
     */
    private fun resetTransportationFee() {
        if (isJP) {
            requireView().findViewById<TextView>(R.id.textViewPrice).text =
                String.format(
                    currencyStr,
                    UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, true)
                )
            requireView().findViewById<TextView>(R.id.textViewPayPrice).text =
                String.format(
                    currencyStr,
                    UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, true)
                )
        } else {
            requireView().findViewById<TextView>(R.id.textViewPrice).text =
                String.format(
                    currencyStr,
                    UtilityTools.formattedPrice(
                        String.format(
                            Locale.getDefault(), "%.02f", priceOrderDetailEntity.totalInfo.totalFinal.toDouble()
                        ), false
                    )
                )
            requireView().findViewById<TextView>(R.id.textViewPayPrice).text =
                String.format(
                    currencyStr,
                    UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, false)
                )
        }
        finalPrice = priceOrderDetailEntity.totalInfo.totalFinal.toDouble()
    }

    /**
     * selectedIndex is a coupon spinner position and must be at least 1, since
     * coupons[selectedIndex - 1] skips the placeholder.
     */
    private fun doTransportationCoupon(
        selectedIndex: Int
    ) {
        selectedTransportationCoupon = rewardEntity.coupon.coupons[selectedIndex - 1]
        requireView().findViewById<TextView>(R.id.textViewSelectCoupon).text =
            String.format(
                getString(R.string.coupon_choose_type_transportation_format),
                selectedTransportationCoupon!!.name
            )
        Timber.d("is_rakuten: %s", priceOrderDetailEntity.isRakuten.toString())
        if (priceOrderDetailEntity.isRakuten) {
            if (selectedTransportationCoupon!!.activity == "rakuten") {
                requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                    View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                    View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                View.GONE
        }
        // Records the transport choice and clears the service fee one, keeping one coupon active
        // at most.
        selectedTypeIndex = 1
        selectedTransportationCouponIndex = selectedIndex
        selectedServiceFeeCoupon = null
        selectedServiceFeeCouponIndex = 99999
        if (selectedIndex > 0) {
            calculateTransportFee()
        } else {
            resetTransportationFee()
        }
    }

    /**
     * Recomputes finalPrice with the transport coupon applied to shipping: the order's original
     * total minus the coupon discount minus the order's handling discount. The base price shown is
     * the original total minus only the handling discount, and the discount row shows the coupon
     * discount.
     */
    private fun calculateTransportFee() {
        var cal: Double
        var discount: Double
        // A percentage coupon's discount is the shipping original times (1 - amount). E.g.
        // shipping 500 and amount 0.8: 500 * 0.19999999999999996 is 99.99999999999997, formatted
        // to 100.00 and read back as 100.0.
        if (selectedTransportationCoupon!!.isPercentageDiscount) {
            val original = priceOrderDetailEntity.sumShipping.original * (1 - selectedTransportationCoupon!!.amount)
            Timber.d("discount original: %s", original.toString())
            discount = String.format(Locale.getDefault(), "%.2f", original).toDouble()
            Timber.d("discount 00: %s", discount.toString())
            // JP rounds the discount to whole units and others to cents, half-down, so 12.5
            // becomes 12 for JP.
            discount = if (isJP) {
                BigDecimal(discount).setScale(0, BigDecimal.ROUND_HALF_DOWN).toDouble()
            } else {
                BigDecimal(discount).setScale(2, BigDecimal.ROUND_HALF_DOWN).toDouble()
            }
            Timber.d("discount 01: %s", discount.toString())
            discount = String.format(Locale.getDefault(), "%.2f", discount).toDouble()
            Timber.d("discount 02: %s", discount.toString())
            // E.g. an original total of 1500 minus a discount of 100 gives 1400.
            cal = priceOrderDetailEntity.totalInfo.original.toDouble() - discount
            cal = String.format(Locale.getDefault(), "%.2f", cal).toDouble()
            Timber.d("cal 01: %s", cal.toString())
        } else {
            // A fixed coupon's discount is capped at the shipping original: shipping 300 with
            // amount 500 gives a discount of 300, so a total of 1500 becomes 1200.
            cal = if (priceOrderDetailEntity.sumShipping.original > selectedTransportationCoupon!!.amount) {
                discount = selectedTransportationCoupon!!.amount
                priceOrderDetailEntity.totalInfo.original.toDouble() - discount
            } else {
                discount = priceOrderDetailEntity.sumShipping.original
                priceOrderDetailEntity.totalInfo.original.toDouble() - discount
            }
            Timber.d("cal 02: %s", cal.toString())
            Timber.d("discount 02: %s", discount.toString())
        }
        // The order's handling discount is subtracted in both cases, e.g. 1400 - 50 = 1350.
        cal -= priceOrderDetailEntity.sumHandling.discount
        Timber.d("total: %s", priceOrderDetailEntity.totalInfo.original)
        Timber.d("amount: %s", selectedTransportationCoupon!!.amount.toString())
        Timber.d(
            "d_sum_handling_discount: %s",
            priceOrderDetailEntity.sumHandling.discount.toString()
        )
        Timber.d(
            "sum_shipping_original:%s",
            priceOrderDetailEntity.sumHandling.original.toString()
        )
        Timber.d("cal: %s", cal.toString())
        finalPrice = String.format(Locale.getDefault(), "%.2f", cal).toDouble()
        Timber.d("Transport iFinalPrice: %s", finalPrice.toString())
        // The base price leaves out the coupon, so with the numbers above it shows 1450 while the
        // pay price shows 1350.
        var displayPrice =
            priceOrderDetailEntity.totalInfo.original.toDouble() - priceOrderDetailEntity.sumHandling.discount

        if (isJP) {
            requireView().findViewById<TextView>(R.id.textViewPrice).text =
                String.format(currencyStr, UtilityTools.formattedPrice(displayPrice.toString(), isJP))
            // JP shows the pay price rounded to whole units, e.g. 1350.4 as 1350, while finalPrice
            // itself keeps its decimals here.
            requireView().findViewById<TextView>(R.id.textViewPayPrice).text =
                String.format(currencyStr, UtilityTools.formattedPrice(Math.round(finalPrice).toString(), isJP))
        } else {
            requireView().findViewById<TextView>(R.id.textViewPrice).text = String.format(currencyStr, UtilityTools.formattedPrice(String.format(Locale.getDefault(), "%.02f", displayPrice), isJP))
            requireView().findViewById<TextView>(R.id.textViewPayPrice).text =
                String.format(currencyStr, UtilityTools.formattedPrice(String.format(Locale.getDefault(), "%.02f", finalPrice), isJP))
        }
        requireView().findViewById<LinearLayout>(R.id.viewUsedDiscount).visibility =
            View.VISIBLE
        // The discount row wraps the discount in the negative format and then in the currency
        // format.
        requireView().findViewById<TextView>(R.id.textViewUseDiscount).text =
            String.format(
                currencyStr,
                String.format(
                    getString(R.string.common_price_negative),
                    UtilityTools.formattedPrice(discount.toString(), isJP)
                )
            )
    }

    /**
     * selectedIndex is a coupon spinner position and must be at least 1, since the list lookup
     * subtracts 1 for the placeholder; the price is always recalculated.
     */
    private fun doServiceFeeCoupon(
        selectedIndex: Int
    ) {
        selectedServiceFeeCoupon =
            rewardEntity.serviceFeeCoupon.serviceFeeCouponList[selectedIndex - 1]
        requireView().findViewById<TextView>(R.id.textViewSelectCoupon).text =
            String.format(
                getString(R.string.coupon_choose_type_service_fee_format),
                selectedServiceFeeCoupon!!.name
            )
        if (priceOrderDetailEntity.isRakuten) {
            if (selectedServiceFeeCoupon!!.activity == "rakuten") {
                requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                    View.GONE
            } else {
                requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                    View.VISIBLE
            }
        } else {
            requireView().findViewById<TextView>(R.id.textViewRakutenCouponWarning).visibility =
                View.GONE
        }
        // Records the service fee choice and clears the transport one, keeping one coupon active
        // at most.
        selectedTypeIndex = 2
        selectedTransportationCoupon = null
        selectedTransportationCouponIndex = 99999
        selectedServiceFeeCouponIndex = selectedIndex
        calculateServiceFee()
    }

    /**
     * Recomputes finalPrice with the service fee coupon: the discount comes from the handling
     * original and is taken off the order's original total, then the order's shipping discount is
     * subtracted too.
     */
    private fun calculateServiceFee() {
        var cal: Double
        var discount: Double
        // Percentage: a handling original of 200 and amount 0.5 give a discount of 100, and a
        // total of 1500 then yields 1400.
        if (selectedServiceFeeCoupon!!.isPercentageDiscount) {
            discount =
                priceOrderDetailEntity.sumHandling.original * (1 - selectedServiceFeeCoupon!!.amount)
            Timber.d("discount original: %s", discount.toString())
            discount = String.format(Locale.getDefault(), "%.2f", discount).toDouble()
            Timber.d("discount 00: %s", discount.toString())
            discount = if (isJP) {
                BigDecimal(discount).setScale(0, BigDecimal.ROUND_HALF_DOWN).toDouble()
            } else {
                BigDecimal(discount).setScale(2, BigDecimal.ROUND_HALF_DOWN).toDouble()
            }
            Timber.d("discount 01: %s", discount.toString())
            discount = String.format(Locale.getDefault(), "%.2f", discount).toDouble()
            Timber.d("discount 02: %s", discount.toString())
            cal = priceOrderDetailEntity.totalInfo.original.toDouble() - discount
            cal = String.format(Locale.getDefault(), "%.2f", cal).toDouble()
        } else {
            // Fixed: the discount is the coupon amount capped at the handling original, e.g.
            // handling 80 with amount 100 gives 80.
            discount = if (priceOrderDetailEntity.sumHandling.original < selectedServiceFeeCoupon!!.amount) {
                priceOrderDetailEntity.sumHandling.original
            } else {
                selectedServiceFeeCoupon!!.amount
            }
            discount = String.format(Locale.getDefault(), "%.2f", discount).toDouble()
            Timber.d("coupon discount: %s", discount.toString())
            cal = priceOrderDetailEntity.totalInfo.original.toDouble() - discount
        }
        Timber.d(
            "calculate: $cal, total: ${priceOrderDetailEntity.totalInfo.original}, " +
                    "d_sum_shipping_discount: ${priceOrderDetailEntity.sumShipping.discount}"
        )
        finalPrice = String.format(Locale.getDefault(), "%.2f", cal).toDouble()
        // E.g. 1400 minus a shipping discount of 30 gives 1370, while the base price shows 1500 -
        // 30 = 1470.
        finalPrice -= priceOrderDetailEntity.sumShipping.discount
        val displayPrice =
            priceOrderDetailEntity.totalInfo.original.toDouble() - priceOrderDetailEntity.sumShipping.discount

        if (isJP) {
            // JP rounds finalPrice itself to whole units here, unlike calculateTransportFee, which
            // rounds only the shown text.
            finalPrice = Math.round(finalPrice).toDouble()
            requireView().findViewById<TextView>(R.id.textViewPrice).text =
                String.format(currencyStr, UtilityTools.formattedPrice(displayPrice.toString(), isJP))
            requireView().findViewById<TextView>(R.id.textViewPayPrice).text =
                String.format(currencyStr, UtilityTools.formattedPrice(finalPrice.toString(), isJP))
        } else {
            requireView().findViewById<TextView>(R.id.textViewPrice).text = String.format(currencyStr, UtilityTools.formattedPrice(String.format(Locale.getDefault(), "%.02f", displayPrice), isJP))
            requireView().findViewById<TextView>(R.id.textViewPayPrice).text =
                String.format(currencyStr, UtilityTools.formattedPrice(finalPrice.toString(), isJP))
        }
        requireView().findViewById<LinearLayout>(R.id.viewUsedDiscount).visibility =
            View.VISIBLE
        requireView().findViewById<TextView>(R.id.textViewUseDiscount).text =
            String.format(
                currencyStr,
                String.format(
                    getString(R.string.common_price_negative),
                    UtilityTools.formattedPrice(
                        discount.toString(), isJP
                    )
                )
            )
        Timber.d("finalPrice: $finalPrice")
    }

    /**
     * Lists payment methods from the stored configuration, keeping those whose warehouseCodes
     * contain this order's warehouse code, named in the current app language with English as the
     * fallback. Picking one sets paymentType, updates the label, saves it in selectedPaymentText
     * for reloads and runs setPaymentButton again. Any exception while building the list is only
     * logged and no dialog appears.
     */
    private fun showPayMethodDialog() {
        try {
            val paymentMethodListEntity =
                PaymentMethodListEntity(dalveriaSharedPreferencesRepository.paymentMethodList)
            val paymentMethods =
                paymentMethodListEntity.payments.filter { payment ->
                    priceOrderDetailEntity.warehouseCode in payment.warehouseCodes
                }
            val paymentNames = ArrayAdapter<String>(
                requireContext(), android.R.layout.simple_list_item_1
            )
            paymentMethods.forEach {
                paymentNames.add(
                    when (dalveriaSharedPreferencesRepository.languageType) {
                        LanguageType.TRADITIONAL_CHINESE -> it.paymentNameTw
                        LanguageType.SIMPLIFIED_CHINESE -> it.paymentNameCn
                        LanguageType.JAPANESE -> it.paymentNameJp
                        else -> it.paymentNameEnglish
                    }
                )
            }
            val builder = AlertDialog.Builder(requireContext())
            builder.setTitle(R.string.payment_pay_way_choose)
            // which is an adapter position, and the adapter was filled from paymentMethods in the
            // same order, so it picks the matching method; the !! expects getPaymentType to return
            // a type for every configured payMethod.
            builder.setAdapter(
                paymentNames,
                DialogInterface.OnClickListener { dialog, which ->
                    paymentType =
                        PaymentType.getPaymentType(paymentMethods[which].payMethod)!!
                    requireView().findViewById<TextView>(R.id.textViewSelectPayment).text =
                        paymentNames.getItem(which)
                    selectedPaymentText =
                        requireView().findViewById<TextView>(R.id.textViewSelectPayment).text.toString()
                    setPaymentButton()
                }
            )
            builder.setNegativeButton(R.string.common_str_cancel, PayMethodDialogNoOpListener)
            builder.show()
        } catch (ex: Exception) {
            Timber.e(ex)
        }
    }

    /**
     * Checks every package, including those without a receiver that updatePriceOrderDetailView
     * skips; the first empty address triggers a warning and stops before the confirm dialog.
     */
    private fun checkCanPay() {
        for (element in priceOrderDetailEntity.packageInfos.indices) {
            if (priceOrderDetailEntity.packageInfos[element].received.address.isEmpty()) {
                onPaymentConfirmListener?.showWarningMsg(
                    getString(R.string.payment_choose_address_not_choose)
                )
                return
            }
        }
        showConfirmPayDialog()
    }

    /**
     * Confirming shows the progress dialog and starts the server amount check; afterCheckPayment
     * or the fail handlers dismiss it.
     */
    private fun showConfirmPayDialog() {
        val builder = AlertDialog.Builder(requireContext())
        builder.setMessage(R.string.payment_confirm)
        builder.setPositiveButton(
            R.string.common_str_confirm
        ) { _, _ ->
            progressDialog.show()
            checkPayment()
        }
        builder.setNegativeButton(R.string.common_str_cancel, ConfirmPayDialogNoOpListener)
        builder.show()
    }

    /**
     * Fills the order object carried in the price detail: pay method, a request time from
     * UtilityTools.japanTime, the amount as finalPrice truncated by toInt (1350.9 becomes 1350), a
     * fixed free1, and the coupon ID in free3. When coupon data exists but no coupon is chosen,
     * free3 keeps its earlier value.
     */
    private fun paySoftBank() {
        priceOrderDetailEntity.softBankOrder.pay_method = paymentType.payMethod
        priceOrderDetailEntity.softBankOrder.request_date = UtilityTools.japanTime
        priceOrderDetailEntity.softBankOrder.amount = finalPrice.toInt()
        priceOrderDetailEntity.softBankOrder.free1 = "0"
        if (rewardEntity.coupon != null) {
            if (selectedTransportationCoupon != null) {
                priceOrderDetailEntity.softBankOrder.free3 = selectedTransportationCoupon!!.id
            } else {
                if (selectedServiceFeeCoupon != null) {
                    priceOrderDetailEntity.softBankOrder.free3 = selectedServiceFeeCoupon!!.id
                }
            }
        } else {
            priceOrderDetailEntity.softBankOrder.free3 = ""
        }
        // Computed after every field above is set, from the order's own makeString output.
        priceOrderDetailEntity.softBankOrder.sps_hashcode =
            UtilityTools.toSha1(priceOrderDetailEntity.softBankOrder.makeString())

        if (priceOrderDetailEntity.softBankOrder != null) {
            // The order goes in as a Serializable extra, and the request code lets
            // onActivityResult pick up the result.
            val intent = Intent(requireActivity(), SoftBankPayWebActivity::class.java)
            val bundle = Bundle()
            bundle.putSerializable(
                "EXTRA_SOFT_BANK_ORDER",
                priceOrderDetailEntity.softBankOrder
            )
            intent.putExtras(bundle)
            startActivityForResult(intent, REQUEST_CODE_SOFT_BANK_PAYMENT)
        }
    }

    /**
     * Not cancelable, so the only way out is confirm, which asks the host to finish.
     */
    private fun showSoftBankDoneDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val successView = View.inflate(builder.context, R.layout.dialog_success, null)
        successView.findViewById<TextView>(R.id.tvMsg).text = getString(R.string.payment_done)
        builder.setPositiveButton(
            R.string.common_str_confirm
        ) { _, _ ->
            onPaymentConfirmListener?.finish()
        }
        builder.setView(successView)
        builder.setCancelable(false)
        builder.show()
    }

    /**
     * Unlike the done dialog this one can be cancelled, and the host is not asked to finish, so
     * the user stays on this screen.
     */
    private fun showSoftBankFailedDialog() {
        val builder = AlertDialog.Builder(requireContext())
        val failedView = View.inflate(builder.context, R.layout.dialog_error, null)
        failedView.findViewById<TextView>(R.id.tvMsg).text =
            getString(R.string.payment_soft_bank_failed)
        builder.setPositiveButton(R.string.common_str_confirm, SoftBankFailedDialogNoOpListener)
        builder.setView(failedView)
        builder.show()
    }

    /**
     * Only hasAddress decides the state; the payment type is logged but not checked. A disabled
     * button also gets the plain shape background instead of the selector.
     */
    private fun setPaymentButton() {
        Timber.d("hasAddress: $hasAddress, payMethod: $paymentType")
        if (hasAddress) {
            requireView().findViewById<Button>(R.id.buttonPayment).apply {
                setEnabled(true)
                setBackgroundResource(R.drawable.selector_main_button)
            }
        } else {
            requireView().findViewById<Button>(R.id.buttonPayment).apply {
                setEnabled(false)
                setBackgroundResource(R.drawable.shape_corner_solid_d7d7d7)
            }
        }
    }

    /**
     * Matches the clicked view by equality with fresh lookups, so it reacts to the four views
     * wired in initViews. The detail link tells the host which coupon kind is chosen by comparing
     * the stored positions with the no-selection value.
     */
    private val onClickListener = View.OnClickListener { v ->
        when (v) {
            requireView().findViewById<TextView>(R.id.textViewSelectCoupon) -> {
                showChooseCouponDialog()
            }
            requireView().findViewById<TextView>(R.id.textViewSelectPayment) -> {
                showPayMethodDialog()
            }
            requireView().findViewById<LinearLayout>(R.id.viewCheckDetail) -> {
                onPaymentConfirmListener?.toFeeDetail(
                    priceOrderDetailEntity,
                    selectedTransportationCouponIndex != 99999,
                    selectedServiceFeeCouponIndex != 99999
                )
            }
            requireView().findViewById<Button>(R.id.buttonPayment) -> {
                checkCanPay()
            }
        }
    }

    /**
     * Contract the host activity must implement; onAttach enforces it.
     */
    interface OnPaymentConfirmListener {
        fun showWarningMsg(msg: String)
        fun setActivityTitle(title: String)
        fun toSelectedAddressActivity(
            isIncludeTax: Boolean,
            packageIds: ArrayList<String>,
            clickPackageId: String
        )

        /**
         * price is in minor units as built by payStripe, e.g. 1234 for 12.34.
         */
        fun toStripePayment(paymentType: PaymentType, price: String, informId: String, coupon: Array<String>)

        fun toFeeDetail(
            priceOrderDetailEntity: PriceOrderDetailEntity,
            hasSelectedTransportCoupon: Boolean,
            hasSelectedServiceCoupon: Boolean
        )

        fun toPaymentCustom(
            packageInfo: PriceOrderDetailEntity.PackageInfo,
            canEdit: Boolean
        )

        /**
         * Called when the user confirms the done dialog.
         */
        fun finish()
    }

    companion object {
        /**
         * Matched in onActivityResult for the activity started by paySoftBank.
         */
        private const val REQUEST_CODE_SOFT_BANK_PAYMENT = 2541

        /**
         * Argument keys read in initViews: a boolean region flag and the shipment ID string.
         */
        const val ARGUMENTS_IS_JP = "ARGUMENTS_IS_JP"
        const val ARGUMENTS_WMS_INFORM_SHIP_ID = "ARGUMENTS_WMS_INFORM_SHIP_ID"
    }
}
