/*
 * Renders the fee breakdown for a priced order. afterViews reads the order entity, the region flag
 * and the coupon flags held in fields, picks a currency format and a header colour, then inflates
 * one card per package into llBoxList, with a row for each charge and a nested list of per-item
 * charges. Most fee rows are hidden when their amount is zero or below, so a card shows only the
 * charges that apply. Tapping an item's storage fee opens showStorageFeeDialog, which keeps the
 * dialog in mAlertDialog so that onDetach can dismiss it. The host activity must implement
 * OnFragmentInteractionListener, which onAttach checks, and afterViews and showFailMsg call that
 * listener, so both must run while the fragment is attached.
 */
package com.dalveria.tw.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity;

import timber.log.Timber;

import static android.view.View.GONE;
import static android.view.View.VISIBLE;
import static com.dalveria.tw.utility.UtilityTools.formattedPrice;

public class FragmentFeeDetailV2 extends Fragment {
    /**
     * Order-level view references that afterViews reads directly, so they must already be bound to
     * the layout before it runs.
     */
    TableRow rlHandleFee;
    TextView tvHandleFee;
    TableRow rlDomestic;
    TextView tvDomesticFee;
    LinearLayout llBoxList;
    LinearLayout llOtherFeeTitle;
    LinearLayout llOtherFee;

    /**
     * When true, the per-package order-discount row for shipping is always hidden, whatever the
     * package's discount value is.
     */
    boolean mHasSelectedTransportCoupon = false;
    /**
     * Same role as the transport flag, but for the handling-charge order-discount row.
     */
    boolean mHasSelectedServiceCoupon = false;
    /**
     * Unboxed in every if that tests it, so it must be non-null before afterViews or
     * showStorageFeeDialog runs, or a NullPointerException is thrown.
     */
    Boolean mIsJP;
    /**
     * Source of every amount shown; afterViews reads it without a null check, so it must be set
     * first.
     */
    PriceOrderDetailEntity mPriceOrderDetailEntity;

    //Dialog
    private AlertDialog mAlertDialog;
    /**
     * Set in onAttach and cleared in onDetach, so calls through it are valid only while the
     * fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    /**
     * Format string taken from resources in afterViews; each price is inserted into it with
     * String.format, so it must be chosen before any row is filled.
     */
    private String mCurrencyStr = "";

    /**
     * Callbacks the host activity provides: afterViews sets the title through one, and showFailMsg
     * forwards to the other.
     */
    public interface OnFragmentInteractionListener {
        void setActivityTitle(String title);
        void showWarningMsg(String msg);
    }

    /**
     * The framework recreates fragments through a public no-argument constructor, so none of the
     * state is passed in here.
     */
    public FragmentFeeDetailV2() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // A host that does not implement the callbacks fails fast with a RuntimeException instead
        // of failing later on a null listener.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Builds the whole breakdown in one pass: header styling and currency first, then order-level
     * fees, then one card per package, each with its item rows. Every numeric string passed to
     * Double.parseDouble must parse, because an empty or non-numeric value throws
     * NumberFormatException and stops the build.
     */
    void afterViews(){
        mListener.setActivityTitle(getString(R.string.payment_detail_title));

        // The region flag selects both the header background and the currency format used for
        // every price row below.
        if(mIsJP){
            llOtherFeeTitle.setBackgroundResource(R.drawable.bg_005f95_up_rounded);
            mCurrencyStr = getString(R.string.common_currency_jp_v2);
        }else{
            llOtherFeeTitle.setBackgroundResource(R.drawable.bg_0087d3_up_rounded);
            mCurrencyStr = getString(R.string.common_currency_us_v2);
        }

        // A packFee of "0" or "-1" parses to a value of zero or below and hides the row; "12.5" is
        // formatted through formattedPrice together with the region flag and shown.
        if(Double.parseDouble(mPriceOrderDetailEntity.packFee) <= 0){
            rlHandleFee.setVisibility(GONE);
        }else{
            tvHandleFee.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packFee, mIsJP)));
        }

        //手續費是0 , 就把這欄拿掉
        if(Double.parseDouble(mPriceOrderDetailEntity.packFee) <= 0) {
            // The same packFee test also hides the whole other-fee block, so a zero handling fee
            // removes the section rather than leaving an empty table.
            llOtherFee.setVisibility(GONE);
        }


        //動態長出盒子清單
        llBoxList.removeAllViews();
        // The box list is cleared just before this loop, so calling afterViews again rebuilds the
        // cards instead of appending duplicates.
        for (int i = 0; i < mPriceOrderDetailEntity.packageInfos.size(); i++) {
            // Each package gets its own freshly inflated card; the findViewById calls below search
            // only inside this card, so ids repeated across cards do not collide.
            final View viewBox = View.inflate(getContext(), R.layout.item_package_fee, null);
            LinearLayout llPackageTitle = viewBox.findViewById(R.id.llPackageTitle);

            if(mIsJP){
                llPackageTitle.setBackgroundResource(R.drawable.bg_005f95_up_rounded);
            }else{
                llPackageTitle.setBackgroundResource(R.drawable.bg_0087d3_up_rounded);
            }

            //編號
            TextView tvBoxNum = viewBox.findViewById(R.id.tvBoxNum);
            // Box numbers shown are one-based: the first package (i = 0) is labelled with 1.
            tvBoxNum.setText(String.format(getString(R.string.common_str_box_count), i+1));

            //尺吋
            TextView tvBoxSize = viewBox.findViewById(R.id.tvBoxSize);
            // Dimension and weight are inserted into the resource format string in that order, so
            // the placeholders in the string must match that order.
            tvBoxSize.setText(String.format(getString(R.string.common_str_weight)
                    , mPriceOrderDetailEntity.packageInfos.get(i).dimension
                    , mPriceOrderDetailEntity.packageInfos.get(i).weight));

            //編號
            TextView tvPackageId = viewBox.findViewById(R.id.tvPackageId);
            tvPackageId.setText(mPriceOrderDetailEntity.packageInfos.get(i).packageNumber);

            //加固標籤
            //此內容依照後端回覆的值判斷(boolean)，若為true顯示「加固：是」，反之顯示「加固：否」
            TextView tvIsNormalEnhance = viewBox.findViewById(R.id.tvIsNormalEnhance);
            // The strengthen flag only switches the yes or no word inside the same title format;
            // this row is never hidden.
            if(mPriceOrderDetailEntity.packageInfos.get(i).enableStrengthen){
                tvIsNormalEnhance.setText(String.format(getString(R.string.payment_detail_normal_enhance_title), getString(R.string.common_str_yes)));
            }else{
                tvIsNormalEnhance.setText(String.format(getString(R.string.payment_detail_normal_enhance_title), getString(R.string.common_str_no)));
            }

            //箱體費 (不是加固費用)
            //"0" 或空字串 = UI不顯示
            Timber.i("box_fee: %s", mPriceOrderDetailEntity.packageInfos.get(i).boxFee);
            TableRow rlBoxFee = viewBox.findViewById(R.id.rlBoxFee);
            // The row hides only for the exact strings "0" or empty, so a value such as "0.00"
            // passes both checks and is displayed. Because equals is called before isEmpty, a null
            // boxFee throws instead of hiding the row.
            if(!mPriceOrderDetailEntity.packageInfos.get(i).boxFee.equals("0")
                    && !mPriceOrderDetailEntity.packageInfos.get(i).boxFee.isEmpty()) {

                TextView tvBoxFee = viewBox.findViewById(R.id.tvBoxFee);
                tvBoxFee.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).boxFee, mIsJP)));
            }else{
                rlBoxFee.setVisibility(GONE);
            }

            //保險費
            TableRow rlInsurance = viewBox.findViewById(R.id.rlInsurance);
            // Insurance shows only when the package both has insurance enabled and has a positive
            // amount; either condition failing hides the row.
            if(mPriceOrderDetailEntity.packageInfos.get(i).enableInsurance){
                if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).insurance) > 0){
                    TextView tvInsurance = viewBox.findViewById(R.id.tvInsurance);
                    tvInsurance.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).insurance, mIsJP)));
                }else{
                    rlInsurance.setVisibility(GONE);
                }
            }else{
                rlInsurance.setVisibility(GONE);
            }

            //普通強度
            TableRow rlNormalEnhance = viewBox.findViewById(R.id.rlNormalEnhance);
            // Strengthening fee, alcohol strengthening fee and alcohol fee each follow the same
            // rule: a positive parsed value fills the row, otherwise the row is hidden.
            if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).boxStrengthenFee) > 0){
                TextView tvNormalEnhance = viewBox.findViewById(R.id.tvNormalEnhance);
                tvNormalEnhance.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).boxStrengthenFee, mIsJP)));
            }else{
                rlNormalEnhance.setVisibility(GONE);
            }

            //酒精強度
            TableRow rlAlcoholEnhance = viewBox.findViewById(R.id.rlAlcoholEnhance);
            if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).boxAlcoholStrengthenFee) > 0){
                TextView tvAlcoholEnhance = viewBox.findViewById(R.id.tvAlcoholEnhance);
                tvAlcoholEnhance.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).boxAlcoholStrengthenFee, mIsJP)));
            }else{
                rlAlcoholEnhance.setVisibility(GONE);
            }

            //酒精運費
            TableRow rlAlcoholFee = (TableRow)viewBox.findViewById(R.id.rlAlcoholFee);
            if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).alcoholFee) > 0){
                TextView tvAlcoholFee = viewBox.findViewById(R.id.tvAlcoholFee);
                tvAlcoholFee.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).alcoholFee, mIsJP)));
            }else{
                rlAlcoholFee.setVisibility(GONE);
            }

            //運費
            TableRow rlTransportFee = viewBox.findViewById(R.id.rlTransportFee);
            // The shipping row shows only for a positive original amount; inside it, the received
            // country id picks which title string labels the row.
            if(mPriceOrderDetailEntity.packageInfos.get(i).shipping.original > 0){
                TextView tvTransportFeeTitle = viewBox.findViewById(R.id.tvTransportFeeTitle);
                // The id is compared as a string, so only the exact text "234" selects
                // payment_detail_transport_fee_jp; every other id uses the general title.
                if(mPriceOrderDetailEntity.packageInfos.get(i).received.countryId.equals("234")){
                    tvTransportFeeTitle.setText(R.string.payment_detail_transport_fee_jp);
                }else{
                    tvTransportFeeTitle.setText(R.string.payment_detail_transport_fee);
                }

                TextView tvTransportFee = viewBox.findViewById(R.id.tvTransportFee);
                if(mPriceOrderDetailEntity.packageInfos.get(i).shipping.original <= 0) {
                    tvTransportFee.setText(String.format(mCurrencyStr, "0", mIsJP));
                }else{
                    tvTransportFee.setText(String.format(mCurrencyStr, formattedPrice(String.valueOf(mPriceOrderDetailEntity.packageInfos.get(i).shipping.original), mIsJP)));
                }
            }else{
                rlTransportFee.setVisibility(GONE);
            }

            //運費優惠(訂購折扣使用)
            TableRow rlTransportFeeDiscount = viewBox.findViewById(R.id.rlTransportFeeDiscount);
            // Order-discount row for shipping: it shows only when no transport coupon is selected,
            // the package discount is positive and couponDiscount is zero or below. For example,
            // discount 50 with couponDiscount "0" shows this row, while discount 50 with
            // couponDiscount "30" hides it and leaves the coupon row below to show.
            if(mHasSelectedTransportCoupon){
                rlTransportFeeDiscount.setVisibility(GONE);
            }else {
                if(mPriceOrderDetailEntity.packageInfos.get(i).shipping.discount > 0){
                    //couponDiscount可用折扣
                    if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).shipping.couponDiscount) <= 0) {
                        rlTransportFeeDiscount.setVisibility(VISIBLE);
                        TextView tvTransportFeeDiscount = viewBox.findViewById(R.id.tvTransportFeeDiscount);
                        // The amount is first wrapped in the negative-price format and the result
                        // is then put into the currency format, so the sign sits inside the
                        // currency text.
                        tvTransportFeeDiscount.setText(String.format(mCurrencyStr, String.format(getString(R.string.common_price_negative), formattedPrice(String.valueOf(mPriceOrderDetailEntity.packageInfos.get(i).shipping.discount), mIsJP))));
                    }else{
                        rlTransportFeeDiscount.setVisibility(GONE);
                    }
                }else{
                    rlTransportFeeDiscount.setVisibility(GONE);
                }
            }

            //運費優惠(折抵券使用)
            TableRow rlTransportCouponDiscount = viewBox.findViewById(R.id.rlTransportCouponDiscount);
            // Coupon deduction for shipping is shown for any positive couponDiscount, independent
            // of the transport coupon flag; together with the test above, at most one shipping
            // discount row is visible per package.
            if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).shipping.couponDiscount) > 0){
                rlTransportCouponDiscount.setVisibility(VISIBLE);
                TextView tvTransportCouponDiscount = viewBox.findViewById(R.id.tvTransportCouponDiscount);
                tvTransportCouponDiscount.setText(String.format(mCurrencyStr, String.format(getString(R.string.common_price_negative), formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).shipping.couponDiscount, mIsJP))));
            }else{
                rlTransportCouponDiscount.setVisibility(GONE);
            }

            //服務費
            TableRow rlHandlingCharge = viewBox.findViewById(R.id.rlHandlingCharge);
            // handling.original is numeric and is converted with String.valueOf before formatting,
            // unlike the string-typed fees.
            if(mPriceOrderDetailEntity.packageInfos.get(i).handling.original > 0){
                TextView tvHandlingCharge = viewBox.findViewById(R.id.tvHandlingCharge);
                tvHandlingCharge.setText(String.format(mCurrencyStr, formattedPrice(String.valueOf(mPriceOrderDetailEntity.packageInfos.get(i).handling.original), mIsJP)));
            }else{
                rlHandlingCharge.setVisibility(GONE);
            }

            //服務費優惠
            TableRow rlHandlingChargeDiscount = viewBox.findViewById(R.id.rlHandlingChargeDiscount);
            // Mirrors the shipping discount rule: the handling order-discount shows only with no
            // service coupon selected, a positive discount and a couponDiscount of zero or below.
            if(mHasSelectedServiceCoupon){
                rlHandlingChargeDiscount.setVisibility(GONE);
            }else{
                Timber.d("handling.discount: %s", String.valueOf(mPriceOrderDetailEntity.packageInfos.get(i).handling.discount));
                if(mPriceOrderDetailEntity.packageInfos.get(i).handling.discount > 0){
                    //couponDiscount可用折扣
                    if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).handling.couponDiscount) <= 0) {
                        rlHandlingChargeDiscount.setVisibility(VISIBLE);
                        TextView tvHandlingChargeDiscount = viewBox.findViewById(R.id.tvHandlingChargeDiscount);
                        tvHandlingChargeDiscount.setText(String.format(mCurrencyStr, String.format(getString(R.string.common_price_negative), formattedPrice(String.valueOf(mPriceOrderDetailEntity.packageInfos.get(i).handling.discount), mIsJP))));
                    }else{
                        rlHandlingChargeDiscount.setVisibility(GONE);
                    }
                }else{
                    rlHandlingChargeDiscount.setVisibility(GONE);
                }
            }

            //服務費優惠(折抵券)
            TableRow rlHandlingChargeCouponDiscount = viewBox.findViewById(R.id.rlHandlingChargeCouponDiscount);
            // Handling coupon deduction shows for any positive couponDiscount, so when it is shown
            // the order-discount row above is always hidden.
            if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).handling.couponDiscount) > 0){
                rlHandlingChargeCouponDiscount.setVisibility(VISIBLE);
                TextView tvHandlingChargeCouponDiscount = viewBox.findViewById(R.id.tvHandlingChargeCouponDiscount);
                tvHandlingChargeCouponDiscount.setText(String.format(mCurrencyStr, String.format(getString(R.string.common_price_negative), formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).handling.couponDiscount, mIsJP))));
            }else{
                rlHandlingChargeCouponDiscount.setVisibility(GONE);
            }

            //服務費優惠(點數扣除)
            TableRow rlHandlingChargeRedeem = viewBox.findViewById(R.id.rlHandlingChargeRedeem);
            // A points deduction on the handling charge has its own row and is tested
            // independently of both discount rows, so it can appear alongside either of them.
            if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).handling.redeem) > 0){
                rlHandlingChargeRedeem.setVisibility(VISIBLE);
                TextView tvHandlingChargeRedeem = viewBox.findViewById(R.id.tvHandlingChargeRedeem);
                tvHandlingChargeRedeem.setText(String.format(mCurrencyStr, String.format(getString(R.string.common_price_negative), formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).handling.redeem, mIsJP))));
            }else{
                rlHandlingChargeRedeem.setVisibility(GONE);
            }

            //關稅
            TableRow rlClearCustoms = viewBox.findViewById(R.id.rlClearCustoms);
            // Tax, domestic delivery, extra address fee and overweight fee each set visibility
            // explicitly in both branches and show only positive parsed amounts.
            if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).includeTax) > 0){
                rlClearCustoms.setVisibility(VISIBLE);
                TextView tvClearCustoms = viewBox.findViewById(R.id.tvClearCustoms);
                tvClearCustoms.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).includeTax, mIsJP)));
            }else{
                rlClearCustoms.setVisibility(GONE);
            }

            //配送至您指定的地址費用
            TableRow rlDomestic = viewBox.findViewById(R.id.rlDomestic);
            // This local rlDomestic is the row inside the package card and shadows the field of
            // the same name, so the order-level row is left unchanged.
            if (Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).domesticShipping) > 0) {
                rlDomestic.setVisibility(VISIBLE);
                TextView tvDomestic = viewBox.findViewById(R.id.tvDomestic);
                tvDomestic.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).domesticShipping, mIsJP)));
            } else {
                rlDomestic.setVisibility(GONE);
            }

            //快遞到宅
            TableRow tableRowBoxExtraAddressFee = viewBox.findViewById(R.id.tableRowBoxExtraAddressFee);
            if (Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).boxExtraAddressFee) > 0) {
                tableRowBoxExtraAddressFee.setVisibility(VISIBLE);
                TextView textViewBoxExtraAddressFee = viewBox.findViewById(R.id.textViewBoxExtraAddressFee);
                textViewBoxExtraAddressFee.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).boxExtraAddressFee, mIsJP)));
            } else {
                tableRowBoxExtraAddressFee.setVisibility(GONE);
            }

            //超重
            TableRow rowOverWeightFee = viewBox.findViewById(R.id.rowOverWeightFee);
            // Overweight fee follows the same positive-only rule, with the test written the other
            // way round: zero or below hides the row.
            if (Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).overweightFee) <= 0) {
                rowOverWeightFee.setVisibility(GONE);
            }else{
                TextView tvOverWeightFee = viewBox.findViewById(R.id.tvOverWeightFee);
                tvOverWeightFee.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).overweightFee, mIsJP)));
            }



            /***********************************以下為商品費用***************************************/

            LinearLayout llItemBlock = viewBox.findViewById(R.id.llItemBlock);
            // Items are added to this package's own item block, so each card lists only its own
            // items.
            Timber.d("mItems: %s", String.valueOf(mPriceOrderDetailEntity.packageInfos.get(i).items.size()));
            // An item view is inflated for every item, but it is added only if at least one of its
            // fee rows is left visible, tracked by isShowItem. For example, an item with tax_price
            // "0", no warehouse fee and itemTotalSpPrice "0" is skipped entirely.
            for(int j=0; j<mPriceOrderDetailEntity.packageInfos.get(i).items.size(); j++){
                //只有至少一項費用要顯示時才加入此商品
                boolean isShowItem = false;
                //每一個Item都長出來
                final View viewItem= View.inflate(getContext(), R.layout.item_detail_fee_item, null);

                //商品名稱
                TextView tvItemName = viewItem.findViewById(R.id.tvItemName);
                tvItemName.setText(mPriceOrderDetailEntity.packageInfos.get(i).items.get(j).name);

                //CBE稅金
                TableRow rlCBEFee = viewItem.findViewById(R.id.rlCBEFee);
                // The tax row applies only when the package's ship short code matches "cbe"
                // without regard to case, so "CBE" also matches; for other codes the row is hidden
                // even if tax_price is positive.
                if(mPriceOrderDetailEntity.packageInfos.get(i).shipShortCode.toLowerCase().equals("cbe")){
                    if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).items.get(j).tax_price) > 0) {
                        isShowItem = true;
                        TextView tvCBEFee = viewItem.findViewById(R.id.tvCBEFee);
                        tvCBEFee.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).items.get(j).tax_price, mIsJP)));
                    }else{
                        rlCBEFee.setVisibility(GONE);
                    }
                }else{
                    rlCBEFee.setVisibility(GONE);
                }

                //倉儲費(點擊顯示詳細對話框)
                TableRow rlStorageFee = viewItem.findViewById(R.id.rlStorageFee);
                // A missing warehouseFee object hides the row before its total is parsed, which
                // keeps the parse below away from a null object.
                if(mPriceOrderDetailEntity.packageInfos.get(i).items.get(j).warehouseFee == null){
                    rlStorageFee.setVisibility(GONE);
                }else if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).items.get(j).warehouseFee.totalWarehouseFee) > 0){
                    isShowItem = true;
                    TextView tvStorageFee = viewItem.findViewById(R.id.tvStorageFee);
                    tvStorageFee.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).items.get(j).warehouseFee.totalWarehouseFee, mIsJP)));
                    // Copies of the loop indexes are made because a lambda can capture only
                    // effectively final locals; the listener reads the warehouse fee from the
                    // entity again when clicked.
                    final int finalI = i;
                    final int finalJ = j;
                    tvStorageFee.setOnClickListener(v->{
                        showStorageFeeDialog(mPriceOrderDetailEntity.packageInfos.get(finalI).items.get(finalJ).warehouseFee, mIsJP);
                    });
                }else{
                    rlStorageFee.setVisibility(GONE);
                }

                TableRow rlSpServiceFee = viewItem.findViewById(R.id.rlSpServiceFee);
                // Special service price: zero or below hides the row; a positive value marks the
                // item as worth showing.
                if(Double.parseDouble(mPriceOrderDetailEntity.packageInfos.get(i).items.get(j).itemTotalSpPrice) <= 0) {
                    rlSpServiceFee.setVisibility(GONE);
                }else{
                    isShowItem = true;
                    TextView tvSpServiceFee = viewItem.findViewById(R.id.tvSpServiceFee);
                    tvSpServiceFee.setText(String.format(mCurrencyStr, formattedPrice(mPriceOrderDetailEntity.packageInfos.get(i).items.get(j).itemTotalSpPrice, mIsJP)));
                }

                Timber.d("isShowItem: "+String.valueOf(isShowItem));
                // Skipped items are simply not attached, so nothing in the item block shows for
                // them.
                if(isShowItem){
                    llItemBlock.addView(viewItem);
                }
            }

            // Each card gets full width and wrapped height, with 20-pixel top and bottom margins,
            // since setMargins takes pixel values.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);

            params.setMargins(0, 20, 0, 20);
            llBoxList.addView(viewBox, params);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener here means afterViews and showFailMsg must not run after detach,
        // or they will throw on the null reference.
        mListener = null;

        // Dismissing the stored dialog on detach stops it from staying on screen after the
        // fragment has left its host.
        if(mAlertDialog != null)
            mAlertDialog.dismiss();
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy()");
        super.onDestroy();
    }

    /**
     * Builds and shows a one-button dialog for one item's warehouse fee. The daily amount sits in
     * a warning line with a yen or dollar word chosen by the flag, and two day-count rows are
     * hidden when their value is the string "0".
     */
    private void showStorageFeeDialog(PriceOrderDetailEntity.WarehouseFee warehouseFee, Boolean isJP){
        View view = View.inflate(getContext(), R.layout.dialog_storage_fee, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        RelativeLayout rlNotInformDays = view.findViewById(R.id.rlNotInformDays);
        RelativeLayout rlNotPayDays = view.findViewById(R.id.rlNotPayDays);
        TextView tvWarningMsg = view.findViewById(R.id.tvWarningMsg);
        View vLine = view.findViewById(R.id.vLine);
        // Only the currency word passed into the warning format differs between the branches; the
        // daily amount is inserted as given.
        if(isJP){
            tvWarningMsg.setText(String.format(getString(R.string.warehouse_storage_fee_warning), warehouseFee.dailyAmount, getString(R.string.common_str_single_yen)));
        }else{
            tvWarningMsg.setText(String.format(getString(R.string.warehouse_storage_fee_warning), warehouseFee.dailyAmount, getString(R.string.common_str_single_usd)));
        }
        TextView tvNotInformDays = view.findViewById(R.id.tvNotInformDays);
        // A day count equal to exactly "0" hides its row along with the divider; any other string,
        // "00" included, is shown.
        if(!warehouseFee.notNotifyShipment.equals("0")){
            tvNotInformDays.setText(String.format(getString(R.string.warehouse_storage_fee_days), warehouseFee.notNotifyShipment));
        }else{
            rlNotInformDays.setVisibility(GONE);
            vLine.setVisibility(GONE);
        }

        TextView tvNotPayDays = view.findViewById(R.id.tvNotPayDays);
        // The divider is hidden when either day row is hidden, so it stays visible only when both
        // rows are shown.
        if(!warehouseFee.notPayShipment.equals("0")){
            tvNotPayDays.setText(String.format(getString(R.string.warehouse_storage_fee_days), warehouseFee.notPayShipment));
        }else{
            rlNotPayDays.setVisibility(GONE);
            vLine.setVisibility(GONE);
        }

        /*******************************確認*******************************/
        view.findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            // This reads mAlertDialog at click time; it is assigned below before the dialog is
            // shown, so by the time the button can be tapped it refers to this dialog.
            mAlertDialog.dismiss();
        });

        builder.setView(view);
        // Storing the created dialog lets the confirm button and onDetach reach it later; opening
        // a new dialog overwrites the previous reference.
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Forwards a message to the host's warning callback, so it must be called only while the
     * fragment is attached.
     */
    void showFailMsg(String msg){
        mListener.showWarningMsg(msg);
    }
}
