/*
 * Shows an itemized fee breakdown for one price order as a stack of package cards built at
 * runtime, each card with nested rows for its items. The host activity must implement
 * OnFeeDetailFragmentListener; onAttach enforces this, and the host gets the screen title once the
 * view exists. onViewCreated reads the order and the coupon flags from the arguments. Only when an
 * order entity is present does initViews fill the header and inflate the cards, hiding each fee
 * row whose amount is zero or less. Tapping a storage fee opens a dialog kept in alertDialog,
 * which onDetach dismisses when it also drops the listener.
 */
package com.dalveria.tw.view.fragment

import android.annotation.SuppressLint
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TableRow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity
import com.dalveria.tw.enumeration.TransportType
import com.dalveria.tw.utility.UtilityTools
import timber.log.Timber

class FeeDetailFragment : Fragment() {

    /**
     * Picks the currency format string and the header backgrounds, and is passed to
     * UtilityTools.formattedPrice for every amount; it stays false when the argument is missing,
     * which gives the non-JP look.
     */
    private var isJP: Boolean = false
    /**
     * Stays null until onViewCreated reads it; initViews dereferences it with !! throughout, so
     * initViews must only run after this has been checked non-null, as onViewCreated does.
     */
    private var priceOrderDetailEntity: PriceOrderDetailEntity? = null
    /**
     * Holds a format pattern, not just a symbol: every amount is passed through
     * String.format(currency, formatted), so the chosen resource must take exactly one argument.
     */
    private var currency: String = ""
    /**
     * When true, each package card hides its plain transport discount row even if a discount
     * exists, so only the coupon row can show a transport reduction.
     */
    private var hasSelectedTransportCoupon: Boolean = false
    /**
     * Does for the handling (service) discount row what hasSelectedTransportCoupon does for the
     * transport one.
     */
    private var hasSelectedServiceCoupon: Boolean = false
    /**
     * Set from the host context in onAttach and cleared in onDetach, so callers reach it through
     * ?. and do nothing while detached.
     */
    private var onFeeDetailFragmentListener: OnFeeDetailFragmentListener? = null
    /**
     * Holds the most recent storage fee dialog so its confirm button and onDetach can dismiss it;
     * each new dialog replaces the reference.
     */
    private var alertDialog: AlertDialog? = null

    companion object {
        /**
         * Bundle keys the caller uses to build this fragment's arguments; the entity key expects a
         * Serializable PriceOrderDetailEntity, and the three flags are read as booleans defaulting
         * to false.
         */
        const val ARGUMENTS_IS_JP = "ARGUMENTS_IS_JP"
        const val ARGUMENTS_PRICE_ORDER_DETAIL_ENTITY =
            "ARGUMENTS_PRICE_ORDER_DETAIL_ENTITY"
        const val ARGUMENTS_HAS_SELECTED_SERVICE_COUPON = "ARGUMENTS_HAS_SELECTED_SERVICE_COUPON"
        const val ARGUMENTS_HAS_SELECTED_TRANSPORT_COUPON = "ARGUMENTS_HAS_SELECTED_TRANSPORT_COUPON"
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Fails fast with a RuntimeException when the host does not implement the listener,
        // instead of silently losing the title update.
        onFeeDetailFragmentListener =
            context as? OnFeeDetailFragmentListener
                ?: throw RuntimeException("$context must implement onFeeDetailFragmentListener")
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
        // Inflated without attaching to the container; the content is filled later in
        // onViewCreated, because initViews finds its views through requireView.
        return inflater.inflate(R.layout.fragment_fee_detail, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The title is set before the arguments are read, so it appears even when no order entity
        // was passed.
        onFeeDetailFragmentListener?.setActivityTitle(getString(R.string.payment_detail_title))

        // With no arguments bundle every field keeps its default, the entity stays null, initViews
        // is skipped, and the layout stays as inflated.
        arguments?.let {
            isJP = it.getBoolean(ARGUMENTS_IS_JP, false)
            // The cast is to a nullable type, so a missing key gives null rather than throwing; a
            // value of another type would still throw ClassCastException.
            priceOrderDetailEntity = it.getSerializable(ARGUMENTS_PRICE_ORDER_DETAIL_ENTITY)
                    as PriceOrderDetailEntity?
            hasSelectedTransportCoupon =
                it.getBoolean(ARGUMENTS_HAS_SELECTED_TRANSPORT_COUPON, false)
            hasSelectedServiceCoupon = it.getBoolean(ARGUMENTS_HAS_SELECTED_SERVICE_COUPON, false)

        }

        Timber.d("isJP: $isJP, priceOrderDetailEntity: $priceOrderDetailEntity, hasSelectedTransportCoupon: $hasSelectedTransportCoupon, hasSelectedServiceCoupon: $hasSelectedServiceCoupon")
        // This null check is what lets initViews use !! on the entity without a null pointer
        // failure.
        priceOrderDetailEntity?.let {
            initViews()
        }
    }

    @SuppressLint("SetTextI18n")
    private fun initViews() {
        //标题背景和货币区分
        currency = if (this.isJP) {
            // The non-JP branch below uses the other drawable; the same pair of drawables is
            // applied to each package title so the colours match.
            this.requireView().findViewById<LinearLayout>(R.id.llOtherFeeTitle)
                .setBackgroundResource(R.drawable.bg_005f95_up_rounded)
            getString(R.string.common_currency_jp_v2)
        } else {
            this.requireView().findViewById<LinearLayout>(R.id.llOtherFeeTitle)
                .setBackgroundResource(R.drawable.bg_0087d3_up_rounded)
            getString(R.string.common_currency_us_v2)
        }

        //手续费
        if (priceOrderDetailEntity!!.packFee.toDouble() <= 0) {
            this.requireView().findViewById<TableRow>(R.id.rlHandleFee).visibility =
                View.GONE
        } else {
            // The raw amount goes through UtilityTools.formattedPrice with isJP, and that result
            // fills the single placeholder of the currency pattern.
            this.requireView().findViewById<TextView>(R.id.tvHandleFee).text =
                String.format(
                    currency,
                    UtilityTools.formattedPrice(
                        priceOrderDetailEntity!!.packFee,
                        this.isJP
                    )
                )
        }

        //合单信息是否没有数据
        if (priceOrderDetailEntity!!.packFee.toDouble() <= 0) {
            this.requireView().findViewById<LinearLayout>(R.id.llOtherFee).visibility = View.GONE
        }

        // Cleared first so that running initViews again replaces the package cards instead of
        // appending a second set.
        this.requireView().findViewById<LinearLayout>(R.id.llBoxList).removeAllViews()
        // box is the zero-based package index; each pass inflates one card, fills its rows, adds
        // item blocks, and appends the card to llBoxList at the end of the pass.
        for (box in priceOrderDetailEntity!!.packageInfos.indices) {
            //包裹块
            val itemBlock = View.inflate(context, R.layout.item_package_fee, null)

            //抬头背景
            if (this.isJP)
                itemBlock.findViewById<LinearLayout>(R.id.llPackageTitle)
                    .setBackgroundResource(R.drawable.bg_005f95_up_rounded)
            else
                itemBlock.findViewById<LinearLayout>(R.id.llPackageTitle)
                    .setBackgroundResource(R.drawable.bg_0087d3_up_rounded)

            // The box number is shown one-based, so the package at index 0 reads as box 1.
            itemBlock.findViewById<TextView>(R.id.tvBoxNum).text =
                String.format(getString(R.string.common_str_box_count), box + 1)
            // The weight resource takes two arguments, dimension first and weight second, in that
            // order.
            itemBlock.findViewById<TextView>(R.id.tvBoxSize).text = String.format(
                getString(R.string.common_str_weight),
                priceOrderDetailEntity!!.packageInfos[box].dimension,
                priceOrderDetailEntity!!.packageInfos[box].weight
            )
            itemBlock.findViewById<TextView>(R.id.tvPackageId).text = priceOrderDetailEntity!!.packageInfos[box].packageNumber
            // The enableStrengthen flag only chooses the yes or no string that fills the same
            // title pattern; the strengthen fee row itself is decided separately below.
            if(priceOrderDetailEntity!!.packageInfos[box].enableStrengthen){
                itemBlock.findViewById<TextView>(R.id.tvIsNormalEnhance).text = String.format(getString(R.string.payment_detail_normal_enhance_title), getString(R.string.common_str_yes))
            }else {
                itemBlock.findViewById<TextView>(R.id.tvIsNormalEnhance).text =
                    String.format(getString(R.string.payment_detail_normal_enhance_title), getString(R.string.common_str_no))
            }


            //箱子处理费用
            if (priceOrderDetailEntity!!.packageInfos[box].boxFee == "0")
                // This compares text, not numbers: "0" and an empty string hide the box fee row,
                // while a value such as "0.00" is formatted and shown.
                itemBlock.findViewById<TableRow>(R.id.rlBoxFee).visibility = View.GONE
            else {
                if (priceOrderDetailEntity!!.packageInfos[box].boxFee.isNotEmpty()) {
                    itemBlock.findViewById<TextView>(R.id.tvBoxFee).text = String.format(
                        currency,
                        UtilityTools.formattedPrice(
                            priceOrderDetailEntity!!.packageInfos[box].boxFee,
                            this.isJP
                        )
                    )
                } else {
                    itemBlock.findViewById<TableRow>(R.id.rlBoxFee).visibility = View.GONE
                }
            }

            //保险费用
            if (priceOrderDetailEntity!!.packageInfos[box].enableInsurance) {
                // Insurance shows only when the enable flag is set and the amount is positive; if
                // either fails, the row is hidden.
                if (priceOrderDetailEntity!!.packageInfos[box].insurance.toDouble() > 0) {
                    itemBlock.findViewById<TextView>(R.id.tvInsurance).text = String.format(
                        currency, UtilityTools.formattedPrice(
                            priceOrderDetailEntity!!.packageInfos[box].insurance,
                            this.isJP
                        )
                    )
                } else
                    itemBlock.findViewById<TableRow>(R.id.rlInsurance).visibility = View.GONE
            } else
                itemBlock.findViewById<TableRow>(R.id.rlInsurance).visibility = View.GONE
            //标准强化费用
            if (priceOrderDetailEntity!!.packageInfos[box].boxStrengthenFee.toDouble() > 0) {
                // A positive boxStrengthenFee fills the row; zero or less hides it, whatever
                // enableStrengthen says.
                itemBlock.findViewById<TextView>(R.id.tvNormalEnhance).text = String.format(
                    currency, UtilityTools.formattedPrice(
                        priceOrderDetailEntity!!.packageInfos[box].boxStrengthenFee,
                        this.isJP
                    )
                )
            } else
                itemBlock.findViewById<TableRow>(R.id.rlNormalEnhance).visibility = View.GONE

            //酒精强化费用
            if (priceOrderDetailEntity!!.packageInfos[box].boxAlcoholStrengthenFee.toDouble() <= 0)
                // The alcohol strengthen row and the alcohol fee row below each follow the same
                // rule: hide at zero or less, otherwise show the formatted amount.
                itemBlock.findViewById<TableRow>(R.id.rlAlcoholEnhance).visibility = View.GONE
            else
                itemBlock.findViewById<TextView>(R.id.tvAlcoholEnhance).text = String.format(
                    currency, UtilityTools.formattedPrice(
                        priceOrderDetailEntity!!.packageInfos[box].boxAlcoholStrengthenFee,
                        this.isJP
                    )
                )

            //酒精费用
            if (priceOrderDetailEntity!!.packageInfos[box].alcoholFee.toDouble() <= 0)
                itemBlock.findViewById<TableRow>(R.id.rlAlcoholFee).visibility = View.GONE
            else
                itemBlock.findViewById<TextView>(R.id.tvAlcoholFee).text = String.format(
                    currency, UtilityTools.formattedPrice(
                        priceOrderDetailEntity!!.packageInfos[box].alcoholFee,
                        this.isJP
                    )
                )

           //运输费用
            if (priceOrderDetailEntity!!.packageInfos[box].shipping.original <= 0)
                // shipping.original is numeric (compared with 0 directly and turned into a string
                // before formatting), unlike the string-typed fee fields.
                itemBlock.findViewById<TableRow>(R.id.rlTransportFee).visibility = View.GONE
            else {
                // Only the title resource depends on whether the recipient countryId equals "234";
                // the amount shown is built the same way in both cases.
                if(priceOrderDetailEntity!!.packageInfos[box].received.countryId == "234")
                    itemBlock.findViewById<TextView>(R.id.tvTransportFeeTitle).setText(R.string.payment_detail_transport_fee_jp)
                else
                    itemBlock.findViewById<TextView>(R.id.tvTransportFeeTitle).setText(R.string.payment_detail_transport_fee)

                if(priceOrderDetailEntity!!.packageInfos[box].shipping.original <= 0)
                    itemBlock.findViewById<TextView>(R.id.tvTransportFee).text = String.format(currency,"0",isJP)
                else
                    itemBlock.findViewById<TextView>(R.id.tvTransportFee).text = String.format(
                        currency,UtilityTools.formattedPrice(
                            priceOrderDetailEntity!!.packageInfos[box].shipping.original.toString(),
                            this.isJP
                        )
                    )
            }

            //运输费用 - 折扣助攻
            if(hasSelectedTransportCoupon)
                // The plain discount row shows only when no transport coupon is selected,
                // shipping.discount is positive and couponDiscount is zero or less. For example,
                // discount 50 with couponDiscount "0" shows the formatted 50 wrapped in the
                // negative pattern; any positive couponDiscount hides this row.
                itemBlock.findViewById<TableRow>(R.id.rlTransportFeeDiscount).visibility = View.GONE
            else if (priceOrderDetailEntity!!.packageInfos[box].shipping.discount <= 0)
                itemBlock.findViewById<TableRow>(R.id.rlTransportFeeDiscount).visibility = View.GONE
            else if (priceOrderDetailEntity!!.packageInfos[box].shipping.couponDiscount.toDouble() <= 0) {
                itemBlock.findViewById<TableRow>(R.id.rlTransportFeeDiscount).visibility = View.VISIBLE
                // The amount is formatted, wrapped in common_price_negative, and then wrapped in
                // the currency pattern, so the negative pattern's output fills the currency
                // placeholder.
                itemBlock.findViewById<TextView>(R.id.tvTransportFeeDiscount).text = String.format(
                    currency, String.format(
                        getString(R.string.common_price_negative),
                        UtilityTools.formattedPrice(
                            priceOrderDetailEntity!!.packageInfos[box].shipping.discount.toString(),
                            this.isJP
                        )
                    )
                )
            }else
                itemBlock.findViewById<TableRow>(R.id.rlTransportFeeDiscount).visibility = View.GONE

            //运输费用 - 折扣券
            if (priceOrderDetailEntity!!.packageInfos[box].shipping.couponDiscount.toDouble() <= 0)
                // The coupon row depends only on couponDiscount, not on
                // hasSelectedTransportCoupon, so when a coupon amount is present this row takes
                // the place of the discount row.
                itemBlock.findViewById<TableRow>(R.id.rlTransportCouponDiscount).visibility = View.GONE
            else {
                itemBlock.findViewById<TableRow>(R.id.rlTransportCouponDiscount).visibility =
                    View.VISIBLE
                itemBlock.findViewById<TextView>(R.id.tvTransportCouponDiscount).text =
                    String.format(
                        currency, String.format(
                            getString(R.string.common_price_negative),
                            UtilityTools.formattedPrice(
                                priceOrderDetailEntity!!.packageInfos[box].shipping.couponDiscount,
                                this.isJP
                            )
                        )
                    )
            }

            //服务费用
            if (priceOrderDetailEntity!!.packageInfos[box].handling.original <= 0)
                // handling.original is numeric like shipping.original; zero or less hides the
                // handling charge row.
                itemBlock.findViewById<TableRow>(R.id.rlHandlingCharge).visibility = View.GONE
            else
                itemBlock.findViewById<TextView>(R.id.tvHandlingCharge).text = String.format(
                    currency,
                    UtilityTools.formattedPrice(
                        priceOrderDetailEntity!!.packageInfos[box].handling.original.toString(),
                        this.isJP
                    )
                )

            //服务费用 - 折扣助攻
            if(hasSelectedServiceCoupon)
                // Uses the same three-way rule as the transport discount, driven by
                // hasSelectedServiceCoupon and the handling discount and couponDiscount fields.
                itemBlock.findViewById<TableRow>(R.id.rlHandlingChargeDiscount).visibility = View.GONE
            else if (priceOrderDetailEntity!!.packageInfos[box].handling.discount <= 0)
                itemBlock.findViewById<TableRow>(R.id.rlHandlingChargeDiscount).visibility = View.GONE
            else if (priceOrderDetailEntity!!.packageInfos[box].handling.couponDiscount.toDouble() <= 0) {
                itemBlock.findViewById<TableRow>(R.id.rlHandlingChargeDiscount).visibility = View.VISIBLE
                itemBlock.findViewById<TextView>(R.id.tvHandlingChargeDiscount).text = String.format(
                    currency, String.format(
                        getString(R.string.common_price_negative),
                        UtilityTools.formattedPrice(
                            priceOrderDetailEntity!!.packageInfos[box].handling.discount.toString(),
                            this.isJP
                        )
                    )
                )
            }else
                itemBlock.findViewById<TableRow>(R.id.rlHandlingChargeDiscount).visibility = View.GONE

            //服务费用 - 折扣券
            if (priceOrderDetailEntity!!.packageInfos[box].handling.couponDiscount.toDouble() <= 0)
                // The handling coupon row shows whenever handling.couponDiscount is positive,
                // shown as a negative amount like the transport coupon.
                itemBlock.findViewById<TableRow>(R.id.rlHandlingChargeCouponDiscount).visibility = View.GONE
            else {
                itemBlock.findViewById<TableRow>(R.id.rlHandlingChargeCouponDiscount).visibility =
                    View.VISIBLE
                itemBlock.findViewById<TextView>(R.id.tvHandlingChargeCouponDiscount).text =
                    String.format(
                        currency, String.format(
                            getString(R.string.common_price_negative),
                            UtilityTools.formattedPrice(
                                priceOrderDetailEntity!!.packageInfos[box].handling.couponDiscount,
                                this.isJP
                            )
                        )
                    )
            }
            //兑点获得折扣
            if (priceOrderDetailEntity!!.packageInfos[box].handling.redeem.toDouble() <= 0)
                // A positive redeem amount is shown as a negative line, using the same nested
                // format as the discount rows.
                itemBlock.findViewById<TableRow>(R.id.rlHandlingChargeRedeem).visibility = View.GONE
            else {
                itemBlock.findViewById<TableRow>(R.id.rlHandlingChargeRedeem).visibility =
                    View.VISIBLE
                itemBlock.findViewById<TextView>(R.id.tvHandlingChargeRedeem).text = String.format(
                    currency, String.format(
                        getString(R.string.common_price_negative),
                        UtilityTools.formattedPrice(
                            priceOrderDetailEntity!!.packageInfos[box].handling.redeem,
                            this.isJP
                        )
                    )
                )
            }

            //关税费用
            if (priceOrderDetailEntity!!.packageInfos[box].includeTax.toDouble() <= 0)
                // These rows are set VISIBLE explicitly as well as hidden, so they do not rely on
                // the layout's default visibility.
                itemBlock.findViewById<TableRow>(R.id.rlClearCustoms).visibility = View.GONE
            else {
                itemBlock.findViewById<TableRow>(R.id.rlClearCustoms).visibility = View.VISIBLE
                itemBlock.findViewById<TextView>(R.id.tvClearCustoms).text = String.format(
                    currency,
                    UtilityTools.formattedPrice(
                        priceOrderDetailEntity!!.packageInfos[box].includeTax,
                        this.isJP
                    )
                )
            }

            //国内配送费用
            if (priceOrderDetailEntity!!.packageInfos[box].domesticShipping.toDouble() <= 0)
                // Domestic shipping follows the same rule: zero or less hides the row; a positive
                // amount shows it and fills in the formatted amount.
                itemBlock.findViewById<TableRow>(R.id.rlDomestic).visibility = View.GONE
            else {
                itemBlock.findViewById<TableRow>(R.id.rlDomestic).visibility = View.VISIBLE
                itemBlock.findViewById<TextView>(R.id.tvDomestic).text = String.format(
                    currency,
                    UtilityTools.formattedPrice(
                        priceOrderDetailEntity!!.packageInfos[box].domesticShipping,
                        this.isJP
                    )
                )
            }
            //额外地址费用
            if (priceOrderDetailEntity!!.packageInfos[box].boxExtraAddressFee.toDouble() <= 0)
                // The extra address fee row follows the same show-or-hide rule, with its own view
                // IDs.
                itemBlock.findViewById<TableRow>(R.id.tableRowBoxExtraAddressFee).visibility =
                    View.GONE
            else {
                itemBlock.findViewById<TableRow>(R.id.tableRowBoxExtraAddressFee).visibility =
                    View.VISIBLE
                itemBlock.findViewById<TextView>(R.id.textViewBoxExtraAddressFee).text =
                    String.format(
                        currency, UtilityTools.formattedPrice(
                            priceOrderDetailEntity!!.packageInfos[box].boxExtraAddressFee,
                            this.isJP
                        )
                    )
            }
            //超重费用
            if (priceOrderDetailEntity!!.packageInfos[box].overweightFee.toDouble() <= 0) {
                // Unlike the rows above, the overweight row is only ever hidden here, so when
                // shown it keeps the layout's default visibility.
                itemBlock.findViewById<TableRow>(R.id.rowOverWeightFee).visibility = View.GONE
            } else {
                itemBlock.findViewById<TextView>(R.id.tvOverWeightFee).text = String.format(
                    currency,
                    UtilityTools.formattedPrice(
                        priceOrderDetailEntity!!.packageInfos[box].overweightFee,
                        this.isJP
                    )
                )
            }

            // Inner loop over the current package's items; each item gets its own detail block,
            // which goes into this card's llItemBlock.
            for (items in priceOrderDetailEntity!!.packageInfos[box].items.indices) {
                //加处理内容(隐藏判断)
                var visibilityPosition = 0

                // The item block is inflated every time, but it is added below only if at least
                // one of its three rows (CBE, storage, sp) got a value; visibilityPosition counts
                // those rows.
                val detailItemBlock = View.inflate(context, R.layout.item_detail_fee_item, null)
                detailItemBlock.findViewById<TextView>(R.id.tvItemName).text = priceOrderDetailEntity!!.packageInfos[box].items[items].name

                //CBE费用
                if (priceOrderDetailEntity!!.packageInfos[box].shipShortCode.lowercase() ==  TransportType.CBE.value) {
                    // The CBE tax row applies only when the package's shipShortCode, lowercased,
                    // equals TransportType.CBE.value and the item's tax_price is positive.
                    if (priceOrderDetailEntity!!.packageInfos[box].items[items].tax_price.toDouble() > 0) {
                        detailItemBlock.findViewById<TextView>(R.id.tvCBEFee).text =
                            String.format(
                                currency,
                                UtilityTools.formattedPrice(
                                    priceOrderDetailEntity!!.packageInfos[box].items[items].tax_price,
                                    this.isJP
                                )
                            )
                        visibilityPosition++
                    } else
                        detailItemBlock.findViewById<TableRow>(R.id.rlCBEFee).visibility =
                            View.GONE
                } else
                    detailItemBlock.findViewById<TableRow>(R.id.rlCBEFee).visibility =
                        View.GONE

                //保存费用
                if (priceOrderDetailEntity!!.packageInfos[box].items[items].warehouseFee == null)
                    // A null warehouseFee hides the storage row; the !! uses in the else branch
                    // depend on this check.
                    detailItemBlock.findViewById<TableRow>(R.id.rlStorageFee).visibility =
                        View.GONE
                else {
                    if (priceOrderDetailEntity!!.packageInfos[box].items[items].warehouseFee!!.totalWarehouseFee.toDouble() > 0) {
                        detailItemBlock.findViewById<TextView>(R.id.tvStorageFee).apply {
                            // Inside apply, this is the TextView, so the fragment's isJP is
                            // reached through the labelled this@FeeDetailFragment.
                            text = String.format(
                                currency,
                                UtilityTools.formattedPrice(
                                    priceOrderDetailEntity!!.packageInfos[box].items[items].warehouseFee!!.totalWarehouseFee,
                                    this@FeeDetailFragment.isJP
                                )
                            )
                            // The listener captures the box and item indices and indexes
                            // priceOrderDetailEntity again when tapped, so the dialog uses the
                            // warehouseFee held by the entity at tap time.
                            setOnClickListener {
                                showStorageFeeDialog(
                                    priceOrderDetailEntity!!.packageInfos[box].items[items].warehouseFee!!,
                                    this@FeeDetailFragment.isJP
                                )
                            }
                        }
                        visibilityPosition++
                    } else {
                        detailItemBlock.findViewById<TableRow>(R.id.rlStorageFee).visibility =
                            View.GONE
                    }
                }

                //sp费用
                if (priceOrderDetailEntity!!.packageInfos[box].items[items].itemTotalSpPrice.toDouble() <= 0)
                    detailItemBlock.findViewById<TableRow>(R.id.rlSpServiceFee).visibility =
                        View.GONE
                else {
                    detailItemBlock.findViewById<TextView>(R.id.tvSpServiceFee).text = String.format(
                        currency,
                        UtilityTools.formattedPrice(
                            priceOrderDetailEntity!!.packageInfos[box].items[items].itemTotalSpPrice,
                            this.isJP
                        )
                    )
                    visibilityPosition++
                }
                // For example, an item in a non-CBE package with a positive storage fee and sp
                // price counts 2 and is added; if all three rows are empty the count stays 0 and
                // the block is dropped.
                if (visibilityPosition > 0) {
                    itemBlock.findViewById<LinearLayout>(R.id.llItemBlock).addView(detailItemBlock)
                }
            }

            // Each card is full width and wraps its height; setMargins takes raw pixels, so the
            // 20-pixel top and bottom spacing changes in size with screen density.
            val param = LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            )
            param.setMargins(0,20,0,20)
            this.requireView().findViewById<LinearLayout>(R.id.llBoxList).addView(itemBlock, param)
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    override fun onDetach() {
        super.onDetach()
        // Clearing the listener stops any late title call from reaching a host that has gone.
        onFeeDetailFragmentListener = null
        // Closes a storage dialog that is still showing, so it does not outlive the fragment's
        // attachment.
        alertDialog?.dismiss()
    }

    /**
     * Builds and shows one item's storage fee dialog: a warning with the daily amount and a
     * currency word, then optional rows for the not-notified and not-paid day counts. The dialog
     * is stored in alertDialog before it is shown, so the confirm button and onDetach can close
     * it.
     */
    @SuppressLint("SetTextI18n")
    private fun showStorageFeeDialog(
        warehouseFee: PriceOrderDetailEntity.WarehouseFee,
        isJP: Boolean
    ) {
        val dialogLayout = View.inflate(context, R.layout.dialog_storage_fee, null)
        val builder =
            AlertDialog.Builder(requireContext())

        val rlNotInformDays = dialogLayout.findViewById<RelativeLayout>(R.id.rlNotInformDays)
        val rlNotPayDays = dialogLayout.findViewById<RelativeLayout>(R.id.rlNotPayDays)
        val tvWarningMsg = dialogLayout.findViewById<TextView>(R.id.tvWarningMsg)
        val vLine = dialogLayout.findViewById<View>(R.id.vLine)

        // This parameter shadows the field of the same name; the only caller passes the field's
        // value, and here it picks the yen or USD word for the warning.
        if (isJP) {
            tvWarningMsg.text = String.format(
                getString(R.string.warehouse_storage_fee_warning),
                warehouseFee.dailyAmount, getString(R.string.common_str_single_yen)
            )
        } else {
            tvWarningMsg.text = String.format(
                getString(R.string.warehouse_storage_fee_warning),
                warehouseFee.dailyAmount, getString(R.string.common_str_single_usd)
            )
        }

        val tvNotInformDays = dialogLayout.findViewById<TextView>(R.id.tvNotInformDays)
        // A literal "0" hides the not-informed row and the divider; any other value, including an
        // empty string, fills the days pattern.
        if (warehouseFee.notNotifyShipment == "0") {
            rlNotInformDays.visibility = View.GONE
            vLine.visibility = View.GONE
        } else
            tvNotInformDays.text = String.format(
                getString(R.string.warehouse_storage_fee_days),
                warehouseFee.notNotifyShipment
            )

        val tvNotPayDays = dialogLayout.findViewById<TextView>(R.id.tvNotPayDays)
        // The divider is hidden when either day count is "0", so it appears only when both rows
        // are shown.
        if (warehouseFee.notPayShipment == "0") {
            rlNotPayDays.visibility = View.GONE
            vLine.visibility = View.GONE
        } else
            tvNotPayDays.text = String.format(
                getString(R.string.warehouse_storage_fee_days),
                warehouseFee.notPayShipment
            )

        // The !! depends on alertDialog being assigned below before show, which happens before the
        // button can be tapped.
        dialogLayout.findViewById<View>(R.id.btnConfirm).setOnClickListener {
            alertDialog!!.dismiss()
        }
        builder.setView(dialogLayout)
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    /**
     * Implemented by the host activity, which onAttach enforces; the fragment calls it once, from
     * onViewCreated, to set the title.
     */
    interface OnFeeDetailFragmentListener {
        fun setActivityTitle(title: String)
    }
}
