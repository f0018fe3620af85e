/*
 * Shows a read-only payment detail for one order. The id and region flag set the header colours
 * and currency text, then a request fetches the price order detail. The response becomes one card
 * per package, plus total weight, total price and payment method. The host activity must implement
 * OnFragmentInteractionListener, which receives the title, warnings and taps that open fee or
 * per-package customs detail. A progress dialog made in onCreate is shown in afterViews and
 * dismissed by setView2, showMsg or onDestroy.
 */
package com.dalveria.tw.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity;
import com.dalveria.tw.interfaces.OnHttpRequestStateListener;
import com.dalveria.tw.utility.ApiUtil;
import com.dalveria.tw.utility.UtilityTools;

import java.util.Locale;

import timber.log.Timber;

public class FragmentPaymentDetailV2 extends Fragment {
    /**
     * Hidden in afterViews while loading and made visible again only at the end of setView2.
     */
    ScrollView scrollView;

    /**
     * Header whose background colour depends on mIsJP.
     */
    RelativeLayout llItemId;

    /**
     * Container for one inflated card per package; it is emptied before each render.
     */
    LinearLayout llItems;

    TextView tvInformId;
    TextView tvTotalWeight;
    TextView tvPrice;
    TextView tvSelectCoupon;
    TextView tvSelectedPayment;
    LinearLayout llCouponArea;

    /**
     * Order id shown in the header and sent with the detail request; it comes from the fragment
     * arguments.
     */
    String mInformId;

    /**
     * When true, selects the color_005f95 resources, the yen currency strings and whole-number
     * customs totals; otherwise the color_0087d3 resources, dollar strings and two-decimal totals.
     */
    boolean mIsJP;

    private ProgressDialog mProgressDialog;

    /**
     * Null until the first successful response; llCheckDetail and the package click handlers pass
     * it on as it is held.
     */
    private PriceOrderDetailEntity priceOrderDetailEntity;

    /**
     * Format string for the total price, picked in afterViews; setView2 relies on afterViews
     * having run first.
     */
    private String mCurrencyStr = "";
    /**
     * Set in onAttach and cleared in onDetach, so calls through it need the fragment to be
     * attached.
     */
    private OnFragmentInteractionListener mListener;

    public FragmentPaymentDetailV2() {
        // Required empty public constructor
    }

    void llCheckDetail() {
        // Opens the fee breakdown; a tap before a response has arrived forwards null.
        mListener.toFeeDetail(priceOrderDetailEntity);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Timber.d("onCreate()");

        // Not cancelable, so the user cannot dismiss the wait message while the request runs.
        // It is dismissed when the request ends or when the fragment is destroyed.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.common_str_waiting));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host cannot receive the callbacks.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Runs once the views are bound: it applies region styling and the header, then starts loading
     * with the dialog shown and the content hidden.
     */
    void afterViews() {
        if (mIsJP) {
            llItemId.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_005f95));

            mCurrencyStr = getString(R.string.common_currency_jp_v2);
        } else {
            mCurrencyStr = getString(R.string.common_currency_us_v2);

            llItemId.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_0087d3));
        }

        tvInformId.setText(mInformId);

        mProgressDialog.show();

        scrollView.setVisibility(View.GONE);
        getPriceOrderDetail();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set on every resume, so the title is restored when the user comes back to this screen.
        mListener.setActivityTitle(getString(R.string.ship_informed_detail));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy()");
        // Dismissed here so the dialog does not outlive the fragment.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    //region 網路請求
    void getPriceOrderDetail() {
        // Exactly one callback fires: success parses the JSON and renders, failure shows the
        // server message, and error shows a generic message.
        ApiUtil.getPriceOrderDetail(mInformId, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String json) {
                priceOrderDetailEntity = new PriceOrderDetailEntity(json);

                setView2();
            }

            @Override
            public void onFailed(String errorMsg) {
                showMsg(errorMsg);
            }

            @Override
            public void onError() {
                // getString needs an attached context, so the generic message is skipped when the
                // fragment is detached.
                if (isAdded()) {
                    showMsg(getString(R.string.common_str_system_error));
                }
            }
        });
    }
    //endregion

    //region 設定頁面資訊
    void setView2() {
        // The response can arrive after the user has left, and rendering needs a host context for
        // inflation and strings.
        if(!isAdded()) {
            return;
        }

        mProgressDialog.dismiss();

        // Removes cards from an earlier render so a repeated call does not duplicate them.
        llItems.removeAllViews();

        // Sum of the package weight strings: "1.5" and "2.25" give 3.75, shown as "3.75".
        double totalWeight = 0;
        for (int i = 0; i < priceOrderDetailEntity.packageInfos.size(); i++) {
            //總重量
            totalWeight += Double.parseDouble(priceOrderDetailEntity.packageInfos.get(i).weight);
            View item = View.inflate(getContext(), R.layout.item_payment_package, null);

            LinearLayout llPackageTitle = item.findViewById(R.id.llPackageTitle);
            if (mIsJP) {
                llPackageTitle.setBackgroundResource(R.drawable.bg_005f95_up_rounded);
            } else {
                llPackageTitle.setBackgroundResource(R.drawable.bg_0087d3_up_rounded);
            }

            // The receiver, vendor, delivery estimate, insurance and ship date fields are filled
            // only when the package has a receiver address; otherwise the layout defaults stay.
            if (!priceOrderDetailEntity.packageInfos.get(i).received.address.isEmpty()) {
                //收件人資訊
                LinearLayout llReceiverInfo = item.findViewById(R.id.llReceiveInfo);
                if (priceOrderDetailEntity.packageInfos.get(i).received.address.isEmpty()) {
                    llReceiverInfo.setVisibility(View.GONE);
                } else {
                    llReceiverInfo.setVisibility(View.VISIBLE);
                }

                //收件人
                TextView tvReceiverName = item.findViewById(R.id.tvReceiverName);
                tvReceiverName.setText(priceOrderDetailEntity.packageInfos.get(i).received.receiver);

                //收件人國籍/州
                TextView tvReceiverCountryProvince = item.findViewById(R.id.tvReceiverCountryProvince);
                String countryAndProvince = priceOrderDetailEntity.packageInfos.get(i).received.countryName
                        + priceOrderDetailEntity.packageInfos.get(i).received.provinceName;
                tvReceiverCountryProvince.setText(countryAndProvince);

                //收件人地址
                TextView tvReceiverAddress = item.findViewById(R.id.tvReceiverAddress);
                tvReceiverAddress.setText(priceOrderDetailEntity.packageInfos.get(i).received.address);

                //收件人電話
                TextView tvReceiverPhone = item.findViewById(R.id.tvReceiverPhone);
                tvReceiverPhone.setText(priceOrderDetailEntity.packageInfos.get(i).received.phone);

                //身分證字號
                LinearLayout llIDArea = item.findViewById(R.id.llIDArea);
                // Packages with the ship method "direct" hide the personal ID row; any other
                // method shows it.
                if (priceOrderDetailEntity.packageInfos.get(i).shipMethod.equals("direct")) {
                    llIDArea.setVisibility(View.GONE);
                } else {
                    llIDArea.setVisibility(View.VISIBLE);
                    TextView tvIdNum = item.findViewById(R.id.tvIdNum);
                    tvIdNum.setText(priceOrderDetailEntity.packageInfos.get(i).received.personalId);
                }

                //選擇的物流廠商
                TextView tvSelectedShipVendor = item.findViewById(R.id.tvDeliverVendor);
                tvSelectedShipVendor.setText(priceOrderDetailEntity.packageInfos.get(i).shipName);

                //預計到貨時間/運費
                TextView tvEstDays = item.findViewById(R.id.tvDeliverDay);
                // Both branches fill in the estimated days and the final shipping price; only the
                // format string differs by region.
                if (mIsJP) {
                    tvEstDays.setText(String.format(getString(R.string.payment_selected_deliver_days_v2_jp)
                            , priceOrderDetailEntity.packageInfos.get(i).estDay
                            , UtilityTools.formattedPrice
                                    (String.valueOf(priceOrderDetailEntity.packageInfos.get(i).shipping.finalPrice), mIsJP)));
                } else {
                    tvEstDays.setText(String.format(getString(R.string.payment_selected_deliver_days_v2_us)
                            , priceOrderDetailEntity.packageInfos.get(i).estDay
                            , UtilityTools.formattedPrice
                                    (String.valueOf(priceOrderDetailEntity.packageInfos.get(i).shipping.finalPrice), mIsJP)));
                }

                //保險選項
                TextView tvDeliverInsurance = item.findViewById(R.id.tvDeliverInsurance);
                tvDeliverInsurance.setText(String.format(getString(R.string.payment_selected_insurance),
                        getString(priceOrderDetailEntity.packageInfos.get(i).enableInsurance ?
                                R.string.common_str_yes : R.string.common_str_no)));

                //預計寄件日期
                TextView tvShipDate = item.findViewById(R.id.tvDeliverDate);
                tvShipDate.setText(String.format(getString(R.string.payment_selected_ship_date), priceOrderDetailEntity.packageInfos.get(i).hopeShipDate));
            }

            //隱藏保險區塊
            LinearLayout llInsuranceRoot = item.findViewById(R.id.llInsuranceRoot);
            // The insurance block and the carrier chooser are hidden on every card in this view.
            llInsuranceRoot.setVisibility(View.GONE);

            //選擇物流
            TextView tvChooseDeliver = item.findViewById(R.id.tvChooseDeliver);
            tvChooseDeliver.setVisibility(View.GONE);

            //包裹序號
            TextView tvBoxNum = item.findViewById(R.id.tvBoxNum);
            // Package numbers start at 1, so index 0 shows box 1.
            tvBoxNum.setText(String.format(getString(R.string.common_str_box_count), i + 1));

            //包裹尺寸
            TextView tvBoxSIze = item.findViewById(R.id.tvBoxSize);
            tvBoxSIze.setText(String.format(getString(R.string.common_str_weight),
                    priceOrderDetailEntity.packageInfos.get(i).dimension,
                    priceOrderDetailEntity.packageInfos.get(i).weight));

            //商品名稱
            TextView tvItemName = item.findViewById(R.id.tvItemName);
            // Only the first item's name is shown; the count of the remaining items is appended to
            // the customs line below.
            tvItemName.setText(priceOrderDetailEntity.packageInfos.get(i).items.get(0).name);

            //海關稅值
            TextView tvCustoms = item.findViewById(R.id.tvItemCustoms);
            // Customs value summed over all items of this package.
            double totalCustom = 0;
            for (int j = 0; j < priceOrderDetailEntity.packageInfos.get(i).items.size(); j++) {
                Timber.d("total_custom: %s", String.valueOf(priceOrderDetailEntity.packageInfos.get(i).items.get(j).totalCustom));
                Timber.d("total_custom 01: %s", String.valueOf(priceOrderDetailEntity.packageInfos.get(i).items.get(j).totalCustom));

                totalCustom += priceOrderDetailEntity.packageInfos.get(i).items.get(j).totalCustom;
                Timber.d("total_custom 02:%s", String.valueOf(priceOrderDetailEntity.packageInfos.get(i).items.get(j).totalCustom));
            }
            StringBuilder stringBuilder = new StringBuilder();
            // Yen totals are truncated to an int, so 1234.7 shows as 1234. Other totals keep two
            // decimals, so 12.5 becomes "12.50", using the decimal separator of the device locale.
            if (mIsJP) {
                stringBuilder.append(String.format(getString(R.string.payment_total_customs),
                        UtilityTools.formattedPrice(String.valueOf((int) totalCustom), mIsJP),
                        getString(R.string.common_str_single_yen)));
            } else {
                stringBuilder.append(String.format(getString(R.string.payment_total_customs),
                        UtilityTools.formattedPrice(String.format(Locale.getDefault(), "%.02f", totalCustom), mIsJP),
                        getString(R.string.common_str_single_usd)));
            }

            // With 3 items this appends 2, because the first item is already named above.
            if (priceOrderDetailEntity.packageInfos.get(i).items.size() > 1) {//若只有一個商品則不顯示共?項
                stringBuilder.append(String.format(getString(R.string.payment_total_item), priceOrderDetailEntity.packageInfos.get(i).items.size() - 1));
            }

            tvCustoms.setText(stringBuilder.toString());

            // Effectively final copy of the index for the lambda; a tap opens that package's
            // customs detail.
            final int finalI = i;
            LinearLayout llTotalItems = item.findViewById(R.id.llShippingDetail);
            llTotalItems.setOnClickListener(
                    view -> {
                        mListener.toPaymentCustom(priceOrderDetailEntity.packageInfos.get(finalI));
                    }
            );

            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixel values, 20 above and below each card.
            params.setMargins(0, 20, 0, 20);
            llItems.addView(item, params);
        }

        tvTotalWeight.setText(String.format(getString(R.string.payment_detail_total_weight),
                String.format(Locale.getDefault(), "%.02f", totalWeight)));
        //總金額
        tvPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, mIsJP)));


        //決定顯示的付款方式
        switch (priceOrderDetailEntity.paidInfo.paymentRecordMethod.toLowerCase()) {
            case "three_d_secure":
            case "credit":
            case "credit3d":
                tvSelectedPayment.setText(R.string.payment_record_credit);
                break;
            case "alipay":
                tvSelectedPayment.setText(R.string.payment_record_alipay);
                break;
            case "paypal":
                tvSelectedPayment.setText(R.string.payment_record_paypal);
                break;
            case "unionpay":
                tvSelectedPayment.setText(R.string.payment_record_unionpay);
                break;
            default:
                tvSelectedPayment.setText(R.string.payment_record_credit); //其他付款方式顯示為信用卡
                break;
        }

        // No coupon selection is offered here, so its area is hidden.
        llCouponArea.setVisibility(View.GONE);

        scrollView.setVisibility(View.VISIBLE);
    }
    //endregion

    //region 顯示訊息
    void showMsg(String msg) {
        // Dismissed before the attachment check, so the dialog goes away even when no message can
        // be shown.
        mProgressDialog.dismiss();
        if (!isAdded()) {
            return;
        }
        mListener.showWarningMsg(msg);
    }
    //endregion

    public interface OnFragmentInteractionListener {
        void setActivityTitle(String title);

        void finish();

        void toPaymentCustom(PriceOrderDetailEntity.PackageInfo packageInfo);

        void toFeeDetail(PriceOrderDetailEntity priceOrderDetailEntity);

        void showWarningMsg(String msg);
    }
}
