/*
 * Drives a payment confirmation screen for one shipment notice: on every resume it fetches the
 * price and order detail for mInformId, builds one card per package, then fetches the coupon list
 * and applies any chosen coupon to the payable total. The load chain runs getPriceOrderDetail,
 * setView2, getReward, setReward and setSelectedCouponData, with the progress dialog shown on
 * resume and dismissed at the end. The chosen coupon, coupon indexes, pay method and iFinalPrice
 * live in fields that outlast each reload, so the later steps reapply them to fresh data. Paying
 * runs checkCanPay, a confirm dialog and a server amount check. After that, JP users go to a web
 * payment activity whose result returns through onActivityResult, and other users go to a card
 * payment callback on the host.
 */
package com.dalveria.tw.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalveria.tw.R;
import com.dalveria.tw.data.local.sharedpreferences.DalveriaSharedPreferences;
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity;
import com.dalveria.tw.data.remote.entity.RewardEntity;
import com.dalveria.tw.interfaces.OnHttpRequestStateListener;
import com.dalveria.tw.utility.ApiUtil;
import com.dalveria.tw.utility.UtilityTools;
import com.dalveria.tw.view.activity.SoftBankPayWebActivity_;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Locale;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@EFragment
public class FragmentPaymentConfirmV2 extends Fragment {
    private OnFragmentInteractionListener mListener;
    /**
     * Request code for the web payment activity; onActivityResult only reacts to results that
     * carry this code.
     */
    private final int	INT_TO_SOFT_BANK_PAYMENT = 2541;

    /**
     * Notice id sent with both the detail request and the coupon request, and shown in tvInformId.
     * It is not assigned in this class, so it must hold a value before onResume runs.
     */
    String mInformId;
    /**
     * Coupon type chosen in the dialog: 1 for a shipping coupon, 2 for a service-fee coupon, 99999
     * for none. The value 99999 is the shared "nothing selected" marker for all three index
     * fields.
     */
    private int mSelectedTypeIndex = 99999;
    /**
     * Spinner position of the chosen shipping coupon. It counts from 1 because position 0 of the
     * coupon spinner is the placeholder, so the list index is this value minus 1.
     */
    private int mSelectedTransportationCouponIndex = 99999;
    /**
     * Spinner position of the chosen service-fee coupon, using the same 1-based counting and the
     * same 99999 marker as the shipping index.
     */
    private int mSelectedServiceFeeCouponIndex = 99999;
    /**
     * Package numbers handed to the address screen. setView2 clears the list and fills it with
     * packages whose named receiver has no address, and each card's deliver tap adds the tapped
     * package.
     */
    private ArrayList<String> wmspackageids = new ArrayList<>();
    /**
     * Pay method key. afterViews sets a per-region default and the pay method dialogs replace it;
     * afterCheckPayment compares it with string resources to route non-JP payments.
     */
    private String mPayMethod = "";
    /**
     * Amount to pay after any coupon. setView2 and resetTransportationFee reset it to totalFinal,
     * the two calculate methods recompute it, and checkPayment, doStripe and doSoftBankPayV2 read
     * it.
     */
    private double iFinalPrice = 0;

    /**
     * Parsed server detail for the notice, replaced on each load. The view, coupon and payment
     * methods all read it, so they need a completed first load.
     */
    private PriceOrderDetailEntity priceOrderDetailEntity;
    /**
     * After a dialog choice at most one of these two coupons is non-null, because
     * doTransportationCoupon clears the service-fee coupon and doServiceFeeCoupon clears the
     * shipping one.
     */
    private RewardEntity.CouponList mSelectedTransportationCoupon;
    private RewardEntity.ServiceFeeCouponList mSelectedServiceFeeCoupon;

    /**
     * Format string with one placeholder for the formatted price, chosen per region in afterViews.
     */
    private String mCurrencyStr = "";
    /**
     * Coupon lists from getReward. The coupon dialog, setReward, checkPayment and doSoftBankPayV2
     * read it, so they need a completed coupon load.
     */
    private RewardEntity rewardEntity;

    /**
     * Region switch read for currency, colors, rounding to whole units, the pay method dialog and
     * the payment route. It is not assigned in this class.
     */
    boolean mIsJP;
    /**
     * Created in onCreate and shown on resume, before insurance updates and before the payment
     * check. It is dismissed by setView2, setSelectedCouponData, showMsg, showFailMsg and
     * afterCheckPayment.
     */
    private ProgressDialog mProgressDialog;

    @ViewById
    LinearLayout llItems;
    @ViewById
    TextView tvPrice;
    @ViewById
    TextView tvRakutenCouponWarning;
    @ViewById
    TextView tvTotalWeight;
    @ViewById
    TextView tvSelectPayment;
    @ViewById
    Button btnDoPayment;
    @ViewById
    TextView tvInformId;
    @ViewById
    TextView tvPayPrice;
    @ViewById
    RelativeLayout llItemId;
    @ViewById
    ScrollView scrollView;
    @ViewById
    LinearLayout llUsedDiscount;
    @ViewById
    TextView tvUseDiscount;
    @ViewById
    TextView tvSelectCoupon;
    @ViewById
    LinearLayout llCoupon;

    /**
     * False when any package has a receiver name but an empty address, and setPaymentButton then
     * disables the pay button. Each setView2 pass starts it again from true.
     */
    private boolean mHasAddress = true;
    /**
     * Label of the last pay method chosen in a dialog. setReward writes it back onto
     * tvSelectPayment after reloads, because afterViews sets a default label.
     */
    String strSelectedPaymentText = "";

    public FragmentPaymentConfirmV2() {
        // Required empty public constructor
    }

    @Click
    void tvSelectCoupon() {
        showChooseCouponDialog();
    }

    /**
     * JP users get the method list stored in preferences; other users get one fixed option.
     */
    @Click
    void tvSelectPayment() {
        if (mIsJP)
            showPayMethodDialogJP();
        else
            showPayMethodDialog();
    }

    /**
     * Whether each kind of coupon is in use is derived from the 99999 marker, so the detail screen
     * can show the matching discount.
     */
    @Click
    void llCheckDetail() {
        // Go To Detail Page
        mListener.toFeeDetail(priceOrderDetailEntity,
                mSelectedTransportationCouponIndex != 99999, mSelectedServiceFeeCouponIndex != 99999);
    }

    @Click
    void btnDoPayment() {
        // setPaymentButton decides whether this button is enabled; the click still runs the
        // per-package address check before the confirm dialog.
        checkCanPay();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
        // Built before any view exists so that onResume and the async callbacks can show and
        // dismiss it. It cannot be cancelled by the user, so each request path has to dismiss it.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.common_str_waiting));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host is the only channel for navigation and messages, so attaching to a context that
        // lacks the listener fails at once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @AfterViews
    void afterViews() {
        // Picks the currency format, header color and default pay method for the region. The JP
        // default is the key "credit3d"; other regions default to the credit-card label string,
        // which afterCheckPayment later matches.
        if (mIsJP) {
            // Japan User
            llItemId.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_005f95));
            mCurrencyStr = getString(R.string.common_currency_jp_v2);
            mPayMethod = "credit3d";
        } else {
            // Other users
            mCurrencyStr = getString(R.string.common_currency_us_v2);
            mPayMethod = getString(R.string.second_payment_us_credit_card);
            llItemId.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_0087d3));
        }
        // Both regions start with the credit-card label; setReward restores a pay method chosen
        // earlier once the coupons have loaded.
        tvSelectPayment.setText(R.string.second_payment_us_credit_card);
        tvInformId.setText(mInformId);
    }

    @Override
    public void onResume() {
        super.onResume();
        mListener.setActivityTitle(getString(R.string.payment_confirm));
        // Data is fetched again on every resume, including returns from other screens, so package
        // and price info stay current. The content stays hidden until setSelectedCouponData shows
        // it after both requests finish.
        scrollView.setVisibility(View.GONE);
        mProgressDialog.show();
        getPriceOrderDetail();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == INT_TO_SOFT_BANK_PAYMENT) {
            // Only the two listed result codes open a dialog; any other result from the payment
            // activity leaves the screen unchanged.
            if (resultCode == 3801)
                showSoftBankDoneDialog();
            else if (resultCode == 3800)
                showSoftBankFailedDialog();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so that late callbacks cannot reach a detached host; showMsg and showFailMsg
        // check for null before they use it.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy()");
        // Dismissed here so the dialog does not outlive the fragment.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    void getPriceOrderDetail() {
        // First step of the load chain. On success the parsed entity replaces the previous one and
        // setView2 rebuilds the screen. onFailed passes the server text through unchanged, and
        // onError checks isAdded because getString needs an attached fragment.
        ApiUtil.getPriceOrderDetail(mInformId, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String ans) {
                priceOrderDetailEntity = new PriceOrderDetailEntity(ans);
                setView2();
            }

            @Override
            public void onFailed(String err) {
                showMsg(err);
            }

            @Override
            public void onError() {
                if (isAdded())
                    showMsg(getString(R.string.common_str_system_error));
            }
        });
    }

    /**
     * 顯示「包裹」資訊
     */
    void setView2() {
        // Network callbacks can arrive after the fragment is gone, so nothing is touched unless it
        // is still added.
        if (isAdded()) {
            mProgressDialog.dismiss();
            // Views and the no-address list are rebuilt from scratch on each load, so repeated
            // resumes do not duplicate cards or package numbers.
            llItems.removeAllViews();
            wmspackageids.clear();

            // 總重量
            double iTotalWeight = 0;
            mHasAddress = true;

            for (int i = 0; i < priceOrderDetailEntity.packageInfos.size(); i++) {
                // Weights arrive as strings and are parsed per package. For example, "1.5" and
                // "2.25" add up to 3.75, which the total label shows with two decimals.
                iTotalWeight += Double.parseDouble(priceOrderDetailEntity.packageInfos.get(i).weight);

                // 包裹列表
                View view = View.inflate(getContext(), R.layout.item_payment_package, null);

                LinearLayout mLayout = (LinearLayout) view.findViewById(R.id.llPackageTitle);

                if (mIsJP)
                    mLayout.setBackgroundResource(R.drawable.bg_005f95_up_rounded);
                else
                    mLayout.setBackgroundResource(R.drawable.bg_0087d3_up_rounded);

                // 收件人姓名
                if (!priceOrderDetailEntity.packageInfos.get(i).received.receiver.isEmpty()) {

                    // This block runs only for packages that have a receiver name. Packages
                    // without one keep the layout's default receiver views and do not affect
                    // mHasAddress.
                    LinearLayout llReceiveInfo = (LinearLayout) view.findViewById(R.id.llReceiveInfo);

                    Timber.d("address = %s", priceOrderDetailEntity.packageInfos.get(i).received.address);

                    // A named receiver with an empty address hides the address box, blocks payment
                    // through mHasAddress, and queues the package number for the address screen.
                    if (priceOrderDetailEntity.packageInfos.get(i).received.address.isEmpty()) {
                        llReceiveInfo.setVisibility(View.GONE);
                        mHasAddress = false;
                        wmspackageids.add(priceOrderDetailEntity.packageInfos.get(i).packageNumber);
                    } else {
                        llReceiveInfo.setVisibility(View.VISIBLE);
                    }

                    // 收件人姓名
                    TextView tvReceiverName = (TextView) view.findViewById(R.id.tvReceiverName);
                    tvReceiverName.setText(priceOrderDetailEntity.packageInfos.get(i).received.receiver);

                    // 所在國家/省分/縣市
                    TextView tvReceiverCountryProvince = (TextView) view.findViewById(R.id.tvReceiverCountryProvince);
                    String sCounryProvince = priceOrderDetailEntity.packageInfos.get(i).received.countryName + " " +
                            priceOrderDetailEntity.packageInfos.get(i).received.provinceName;
                    tvReceiverCountryProvince.setText(sCounryProvince);

                    // 收件人地址
                    TextView tvReceiverAddress = (TextView) view.findViewById(R.id.tvReceiverAddress);
                    tvReceiverAddress.setText(priceOrderDetailEntity.packageInfos.get(i).received.address);

                    // 收件人電話
                    TextView tvReceiverPhone = (TextView) view.findViewById(R.id.tvReceiverPhone);
                    tvReceiverPhone.setText(priceOrderDetailEntity.packageInfos.get(i).received.phone);

                    // 身分證資訊
                    LinearLayout llIDArea = (LinearLayout) view.findViewById(R.id.llIDArea);
                    TextView tvIdNum = (TextView) view.findViewById(R.id.tvIdNum);
                    // The ID number row appears for include_tax shipping, or when shipShortCode
                    // equals cbe in any letter case; otherwise it is hidden.
                    if (priceOrderDetailEntity.packageInfos.get(i).shipMethod.equals("include_tax")) {
                        llIDArea.setVisibility(View.VISIBLE);
                        tvIdNum.setText(priceOrderDetailEntity.packageInfos.get(i).received.personalId);
                    } else {
                        // Case insensitive
                        if (priceOrderDetailEntity.packageInfos.get(i).shipShortCode.toLowerCase().equals("cbe")) {
                            llIDArea.setVisibility(View.VISIBLE);
                            tvIdNum.setText(priceOrderDetailEntity.packageInfos.get(i).received.personalId);
                        } else
                            llIDArea.setVisibility(View.GONE);
                    }

                    // 配送公司
                    TextView tvDeliverVendor = (TextView) view.findViewById(R.id.tvDeliverVendor);
                    tvDeliverVendor.setText(priceOrderDetailEntity.packageInfos.get(i).shipName);

                    // 配送日與配送費用
                    TextView tvDeliverDay = (TextView) view.findViewById(R.id.tvDeliverDay);
                    // Both regions pass the same arguments, the estimated days and the formatted
                    // shipping final price, into different format strings.
                    if (mIsJP)
                        tvDeliverDay.setText(String.format(getString(R.string.payment_selected_deliver_days_v2_jp), priceOrderDetailEntity.packageInfos.get(i).estDay,
                                UtilityTools.formattedPrice(String.valueOf(priceOrderDetailEntity.packageInfos.get(i).shipping.finalPrice), mIsJP)));
                    else
                        tvDeliverDay.setText(String.format(getString(R.string.payment_selected_deliver_days_v2_us), priceOrderDetailEntity.packageInfos.get(i).estDay,
                                UtilityTools.formattedPrice(String.valueOf(priceOrderDetailEntity.packageInfos.get(i).shipping.finalPrice), mIsJP)));

                    // 是否保險
                    TextView tvDeliverInsurance = (TextView) view.findViewById(R.id.tvDeliverInsurance);
                    tvDeliverInsurance.setText(String.format(getString(R.string.payment_selected_insurance),
                            priceOrderDetailEntity.packageInfos.get(i).enableInsurance ?
                                    getString(R.string.common_str_yes) : getString(R.string.common_str_no)));

                    // 配送預計日期
                    TextView tvDeliverDate = (TextView) view.findViewById(R.id.tvDeliverDate);
                    tvDeliverDate.setText(String.format(getString(R.string.payment_selected_ship_date),
                            priceOrderDetailEntity.packageInfos.get(i).hopeShipDate));
                }

                // Copied into a final local so the listeners below read the package at this index
                // when tapped, not the loop counter.
                final int iPos = i;

                final LinearLayout wrapperInsurance = (LinearLayout) view.findViewById(R.id.llInsuranceRoot);
                boolean isOverInsurance = false;
                // A non-empty insuranceUpperLimitStr shows its message and the insurance checkbox,
                // and also switches the customs line further down to the red format.
                if (!priceOrderDetailEntity.packageInfos.get(i).insuranceUpperLimitStr.isEmpty()) {
                    TextView tvOverCustomMsg = (TextView) view.findViewById(R.id.tvOverCustomMsg);
                    tvOverCustomMsg.setText(priceOrderDetailEntity.packageInfos.get(i).insuranceUpperLimitStr);
                    wrapperInsurance.setVisibility(View.VISIBLE);
                    isOverInsurance = true;
                    CheckBox cbInsurance = (CheckBox) view.findViewById(R.id.cbInsurance);
                    // Each toggle sends the package's current ship code, date and receiver with
                    // the new insurance flag. A successful update reloads the whole screen so the
                    // prices reflect the change.
                    cbInsurance.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                            mProgressDialog.show();
                            updateSinglePackageShipInfo(priceOrderDetailEntity.packageInfos.get(iPos).shipShortCode,
                                    priceOrderDetailEntity.packageInfos.get(iPos).packageNumber, isChecked,
                                    priceOrderDetailEntity.packageInfos.get(iPos).hopeShipDate,
                                    priceOrderDetailEntity.packageInfos.get(iPos).received);
                        }
                    });
                } else {
                    wrapperInsurance.setVisibility(View.GONE);
                }

                // 選擇配送公司
                TextView tvChooseDeliver = (TextView) view.findViewById(R.id.tvChooseDeliver);
                tvChooseDeliver.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The tapped package is added once, so the list holds the no-address
                        // packages plus this one without duplicates. For example, with A queued
                        // and B tapped, the list is [A, B] and B is passed as the current package.
                        if (!wmspackageids.contains(priceOrderDetailEntity.packageInfos.get(iPos).packageNumber))
                            wmspackageids.add(priceOrderDetailEntity.packageInfos.get(iPos).packageNumber);
                        mListener.toSelectedAddressActivity(priceOrderDetailEntity.packageInfos.get(iPos).shipMethod.equals("include_tax"), wmspackageids, priceOrderDetailEntity.packageInfos.get(iPos).packageNumber);
                    }
                });

                TextView tvBoxNum = (TextView) view.findViewById(R.id.tvBoxNum);
                // Box numbers are 1-based, so the first package shows 1.
                tvBoxNum.setText(String.format(getString(R.string.common_str_box_count), i + 1));

                // 包裹尺寸與重量 長寬高/材積&重量
                TextView tvBoxSize = (TextView) view.findViewById(R.id.tvBoxSize);
                tvBoxSize.setText(String.format(getString(R.string.common_str_weight),
                        priceOrderDetailEntity.packageInfos.get(i).dimension,
                        String.format(Locale.getDefault(), "%.02f", Double.parseDouble(priceOrderDetailEntity.packageInfos.get(i).weight))));

                // 「包裹內商品」只顯示第一項
                TextView tvItemName = (TextView) view.findViewById(R.id.tvItemName);
                // Expects each package to have at least one item. Only the first item's name is
                // shown; the others are counted below.
                tvItemName.setText(priceOrderDetailEntity.packageInfos.get(i).items.get(0).name);

                TextView tvItemCustoms = (TextView) view.findViewById(R.id.tvItemCustoms);
                // Sums totalCustom over all items of the package, for example 10.5 + 4.25 = 14.75.
                double dTotalCustom = 0;
                for (int j = 0; j < priceOrderDetailEntity.packageInfos.get(i).items.size(); j++) {
                    dTotalCustom += priceOrderDetailEntity.packageInfos.get(i).items.get(j).totalCustom;
                }

                StringBuilder sb = new StringBuilder();

                String sFormat = "";
                if (isOverInsurance) sFormat = getString(R.string.payment_total_customs_red);
                else sFormat = getString(R.string.payment_total_customs);

                TextView tvIncludeTaxOverCustoms = (TextView) view.findViewById(R.id.tvIncludeTaxOverCustoms);
                // Reads through iPos, which equals i here. A non-empty includeTaxUpperLimitStr
                // also forces the red format and shows its own message.
                if (!priceOrderDetailEntity.packageInfos.get(iPos).includeTaxUpperLimitStr.isEmpty()) {
                    sFormat = getString(R.string.payment_total_customs_red);
                    tvIncludeTaxOverCustoms.setText(priceOrderDetailEntity.packageInfos.get(iPos).includeTaxUpperLimitStr);
                    tvIncludeTaxOverCustoms.setVisibility(View.VISIBLE);
                } else {
                    tvIncludeTaxOverCustoms.setVisibility(View.GONE);
                }

                // JP truncates the customs total through the long cast, so 14.75 becomes 14; other
                // regions keep two decimals and show 14.75.
                if (mIsJP)
                    sb.append(String.format(sFormat, UtilityTools.formattedPrice(String.valueOf((long) dTotalCustom), mIsJP),
                            getString(R.string.common_str_single_yen)));
                else
                    sb.append(String.format(sFormat, UtilityTools.formattedPrice(String.format(Locale.getDefault(), "%.02f", dTotalCustom), mIsJP),
                            getString(R.string.common_str_single_usd)));

                // With three items the extra text reports 2 more items, because the first one is
                // already named above.
                if (priceOrderDetailEntity.packageInfos.get(i).items.size() > 1) {
                    sb.append(String.format(getString(R.string.payment_total_item), priceOrderDetailEntity.packageInfos.get(i).items.size() - 1));
                }
                // Passed through Html.fromHtml so that any markup in the format strings renders.
                tvItemCustoms.setText(Html.fromHtml(sb.toString()));

                // 點選進入「運送詳細資訊」
                LinearLayout llShippingDetail = (LinearLayout) view.findViewById(R.id.llShippingDetail);
                llShippingDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // mouseType is true unless the receiver's countryId equals the region's
                        // fixed id, "234" for JP and "50" otherwise. The flag goes unchanged to
                        // toPaymentCustom.
                        boolean mouseType = true;
                        if (mIsJP)
                            mouseType = !priceOrderDetailEntity.packageInfos.get(iPos).received.countryId.equals("234");
                        else
                            mouseType = !priceOrderDetailEntity.packageInfos.get(iPos).received.countryId.equals("50");
                        mListener.toPaymentCustom(priceOrderDetailEntity.packageInfos.get(iPos), mouseType);
                    }
                });

                // Layout params
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so the 20 above and below each card does not scale with
                // screen density.
                params.setMargins(0,20,0,20);

                // 加入項目列表
                llItems.addView(view, params);
            }

            // Total Weight
            tvTotalWeight.setText(String.format(getString(R.string.payment_detail_total_weight), String.format(Locale.getDefault(), "%.02f", iTotalWeight)));

            // Total Final Price
            iFinalPrice = Double.parseDouble(priceOrderDetailEntity.totalInfo.totalFinal);

            // 未使用優惠折價
            tvPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, mIsJP)));
            // Both labels start at the undiscounted totalFinal, and iFinalPrice was reset to the
            // same value just above. setSelectedCouponData overwrites them later if a coupon is
            // still selected.
            tvPayPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, mIsJP)));

            // The warning starts visible for isRakuten orders. setReward and the coupon methods
            // hide it once a coupon whose activity is "rakuten" is applied.
            if (priceOrderDetailEntity.isRakuten)
                tvRakutenCouponWarning.setVisibility(View.VISIBLE);
            else
                tvRakutenCouponWarning.setVisibility(View.GONE);

            // Payment Button
            setPaymentButton();

            // 取得優惠資訊
            getReward();
        }
    }

    /**
     * Ends the loading state and passes the text to the host if one is still attached.
     */
    void showMsg(String msg) {
        mProgressDialog.dismiss();
        if (mListener != null)
            mListener.showWarningMsg(msg);
    }

    void getReward() {
        // Second step of the load chain, keyed by the notice id. Success parses a new RewardEntity
        // and continues in setReward.
        ApiUtil.getCouponList(mInformId, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String ans) {
                rewardEntity = new RewardEntity(ans);
                setReward();
            }

            @Override
            public void onFailed(String err) {
                showMsg(err);
            }

            @Override
            public void onError() {
                if (isAdded())
                    showMsg(getString(R.string.common_str_system_error));
            }
        });
    }

    void getReward_() {
        // 取得優惠折價
        ApiUtil.getReward(priceOrderDetailEntity.warehouseCode, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String ans) {
                rewardEntity = new RewardEntity(ans);
                setReward();
            }

            @Override
            public void onFailed(String err) {
                if (isAdded())
                    showFailMsg(getString(R.string.common_str_system_error));
            }

            @Override
            public void onError() {
                if (isAdded())
                    showFailMsg(getString(R.string.common_str_system_error));
            }
        });
    }

    void setReward() {
        if (isAdded()) {
            // 付款方式
            if (!strSelectedPaymentText.isEmpty())
                tvSelectPayment.setText(strSelectedPaymentText);

            // Automatic selection runs only when no coupon is held from an earlier choice, so a
            // user's choice survives reloads.
            if (mSelectedTransportationCoupon == null && mSelectedServiceFeeCoupon == null) {
                if (priceOrderDetailEntity.isRakuten) {
                    // The loop does not break, so when several coupons have the "rakuten" activity
                    // the last one wins. For example, matches at list indexes 0 and 2 leave index
                    // 2 selected, stored as spinner position 3.
                    for (int i = 0; i < rewardEntity.coupon.coupons.size(); i++) {
                        if (rewardEntity.coupon.coupons.get(i).activity.equals("rakuten")) {
                            mSelectedTransportationCoupon = rewardEntity.coupon.coupons.get(i);
                            mSelectedTypeIndex = 1;
                            mSelectedTransportationCouponIndex = i + 1;
                        }
                    }
                }
            }

            // Relabels the coupon button from the stored type. With the 99999 marker neither case
            // matches and the label keeps its current text.
            switch (mSelectedTypeIndex) {
                case 1:
                    tvSelectCoupon.setText(String.format(getString(R.string.coupon_choose_type_transportation_format), mSelectedTransportationCoupon.name));
                    if (priceOrderDetailEntity.isRakuten) {
                        if (mSelectedTransportationCoupon.activity.equals("rakuten"))
                            tvRakutenCouponWarning.setVisibility(View.GONE);
                        else
                            tvRakutenCouponWarning.setVisibility(View.VISIBLE);
                    } else {
                        tvRakutenCouponWarning.setVisibility(View.GONE);
                    }
                    break;
                case 2:
                    tvSelectCoupon.setText(String.format(getString(R.string.coupon_choose_type_service_fee_format), mSelectedServiceFeeCoupon.name));
                    if (priceOrderDetailEntity.isRakuten) {
                        if (mSelectedServiceFeeCoupon.activity.equals("rakuten"))
                            tvRakutenCouponWarning.setVisibility(View.GONE);
                        else
                            tvRakutenCouponWarning.setVisibility(View.VISIBLE);
                    } else {
                        tvRakutenCouponWarning.setVisibility(View.GONE);
                    }
                    break;
            }

            // Price Detail
            if (mSelectedTransportationCoupon != null) {
                // This interim price is overwritten by calculateTransportFee in
                // setSelectedCouponData below. For JP, ".00" is stripped, so "1200.00" becomes
                // "1200".
                if (mIsJP)
                    tvPayPrice.setText(Html.fromHtml(String.format(mCurrencyStr, priceOrderDetailEntity.totalInfo.totalFinal.replace(".00",""))));
                else
                    tvPayPrice.setText(Html.fromHtml(String.format(mCurrencyStr, String.format(Locale.getDefault(), "%.02f", Double.parseDouble(priceOrderDetailEntity.totalInfo.totalFinal)))));
            }
            // The coupon row is hidden only when both coupon lists report a count of zero.
            if (rewardEntity.serviceFeeCoupon.count == 0 && rewardEntity.coupon.count == 0) {
                llCoupon.setVisibility(View.GONE);
            }
            else {
                llCoupon.setVisibility(View.VISIBLE);
            }

            // 確認付款
            setSelectedCouponData();
        }
    }

    void checkPayment() {
        // Builds a one-element array of coupon ids: the shipping coupon if one is set, else the
        // service-fee coupon, else an empty id. Only one coupon can be set at a time, so at most
        // one id is sent.
        String[] coupon = new String[1];
        if (rewardEntity.coupon != null) {
            if (mSelectedTransportationCoupon != null) {
                coupon[0] = mSelectedTransportationCoupon.id;
            } else if (mSelectedServiceFeeCoupon != null) {
                coupon[0] = mSelectedServiceFeeCoupon.id;
            } else {
                coupon[0] = "";
            }
        } else {
            coupon[0] = "";
        }
        // The amount is sent as iFinalPrice times 100 with two decimals, so 12.34 becomes
        // "1234.00".
        ApiUtil.checkAmount(String.format(Locale.getDefault(), "%.02f", iFinalPrice * 100), coupon, "0", priceOrderDetailEntity.informShipId,
        new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String ans) {
                afterCheckPayment(true, coupon);
            }

            @Override
            public void onFailed(String err) {
                // A rejected check shows the server text, then afterCheckPayment reloads the
                // prices so the screen matches the server again. onError reloads without any
                // message.
                showFailMsg(err);
                afterCheckPayment(false, coupon);
            }

            @Override
            public void onError() {
                afterCheckPayment(false, coupon);
            }
        });
    }

    void afterCheckPayment(boolean isPass, String[] coupon) {
        // The loader is dismissed first so that every outcome leaves the screen usable.
        mProgressDialog.dismiss();
        if (isPass) {
            if (mIsJP)
                doSoftBankPayV2();
            else {
                // Non-JP routing compares mPayMethod with the localized labels it was set from, so
                // both sides must come from the same string resources.
                if (mPayMethod.equals(getString(R.string.second_payment_us_credit_card)))
                    doStripe(coupon);
                else if (mPayMethod.equals(getString(R.string.second_payment_us_alipay)))
                    doAlipay();
            }
        } else {
            reloadData();
        }
    }

    void showFailMsg(String sMsg) {
        mProgressDialog.dismiss();
        if (mListener != null)
            mListener.showWarningMsg(sMsg);
    }

    void reloadData() {
        // Hides the content and restarts the load chain but does not show the progress dialog
        // itself; callers such as the insurance toggle show it beforehand.
        scrollView.setVisibility(View.GONE);
        getPriceOrderDetail();
    }

    void updateSinglePackageShipInfo(String shipcode, String packageid, boolean isInsurance, String ship_date, PriceOrderDetailEntity.Received received) {
        // Sends one package's shipping settings, made of the receiver's stored address fields plus
        // the new insurance flag, as a one-element JSON array. Success reloads the screen. A
        // JSONException while the object is built is logged and reported as a system error, and no
        // request is sent.
        try {
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObject1 = new JSONObject();
            jsonObject1.put("package_num", packageid);
            jsonObject1.put("address_id", received.addressId);
            jsonObject1.put("ship_short_code", shipcode);
            jsonObject1.put("province_id", received.provinceId);
            jsonObject1.put("city_id", received.cityId);
            jsonObject1.put("area_id", received.areaId);
            jsonObject1.put("phone_number", received.phone);
            jsonObject1.put("identity_num", received.personalId);
            jsonObject1.put("address", received.address);
            jsonObject1.put("eng_name", received.receiverEnglishName);
            jsonObject1.put("eng_address", received.englishAddress);
            // Insurance is sent as the string "1" or "0", not as a boolean.
            jsonObject1.put("enabled_insurance", isInsurance ? "1" : "0");
            // Slashes in the stored ship date are replaced with dashes before sending.
            jsonObject1.put("hope_ship_date", ship_date.replace("/", "-"));
            jsonArray.put(jsonObject1);
            ApiUtil.updateBoxInfoV4(jsonArray, new OnHttpRequestStateListener() {
                @Override
                public void onSuccessful(String ans) {
                    reloadData();
                }

                @Override
                public void onFailed(String err) {
                    showFailMsg(err);
                }

                @Override
                public void onError() {
                    if (isAdded())
                        showFailMsg(getString(R.string.common_str_system_error));
                }
            });
        } catch (JSONException e) {
            Timber.e(e);
            showFailMsg(getString(R.string.common_str_system_error));
        }
    }

    /**
     * 進入信用卡付款頁面
     * @param couponIds couponIds
     */
    private void doStripe(String[] couponIds) {
        // The amount string is iFinalPrice times 100 with ".00" removed, so 12.34 gives "1234". A
        // value with a fractional cent part keeps its decimals.
        mListener.toStripeCreditCard(String.format(Locale.getDefault(), "%.02f", iFinalPrice * 100).replace(".00", ""), priceOrderDetailEntity.informShipId, couponIds);
    }

    /**
     * 設定以選擇優惠數字
     */
    private void setSelectedCouponData() {
        // Last step of the load chain: ends loading, shows the content, and reapplies whichever
        // coupon is held so the totals reflect it after each reload.
        mProgressDialog.dismiss();
        scrollView.setVisibility(View.VISIBLE);

        if (mSelectedTransportationCoupon != null) {
            calculateTransportFee();
        }

        if (mSelectedServiceFeeCoupon != null) {
            calculateServiceFee();
        }
    }

    /**
     * 選擇優惠
     */
    private void showChooseCouponDialog() {
        // Builds the dialog from the current rewardEntity, so getReward must have succeeded first.
        final ArrayList<String> couponList = new ArrayList<>();
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.coupon_choose_title);

        View layout = View.inflate(getContext(), R.layout.dialog_choose_coupon, null);
        final ArrayList<String> couponTypeList = new ArrayList<>();
        // The type list has "none" first, followed only by the coupon kinds with a positive count.
        // Position 1 is the shipping list when shipping coupons exist and the service-fee list
        // otherwise. Position 2 exists only when both kinds exist.
        couponTypeList.add(getString(R.string.coupon_choose_type_none));
        if (rewardEntity.coupon.count > 0)
            couponTypeList.add(getString(R.string.coupon_choose_type_transportation));
        if (rewardEntity.serviceFeeCoupon.count > 0)
            couponTypeList.add(getString(R.string.coupon_choose_type_service_fee));

        final Spinner spnCouponType = (Spinner) layout.findViewById(R.id.spnCouponType);
        final Spinner spnCouponAmount = (Spinner) layout.findViewById(R.id.spnCouponAmount);
        final RelativeLayout rlCouponArea = (RelativeLayout) layout.findViewById(R.id.rlCouponArea);

        ArrayAdapter<String> adapterSpnCouponType = new ArrayAdapter<>(
                requireContext(),
                android.R.layout.simple_spinner_item,
                couponTypeList);

        // Layout file
        adapterSpnCouponType
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spnCouponType.setAdapter(adapterSpnCouponType);
        spnCouponType
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> arg0,
                                               View view, int iPosition, long id) {
                        // Each selection refills couponList with a placeholder at 0 followed by
                        // the coupon names, so spinner position p maps to list index p - 1. It
                        // then restores the stored index for that kind.
                        switch (iPosition) {
                            case 0:
                                rlCouponArea.setVisibility(View.GONE);
                                break;
                            case 1:
                                if (rewardEntity.coupon.count > 0) {
                                    rlCouponArea.setVisibility(View.VISIBLE);
                                    couponList.clear();
                                    couponList.add(getString(R.string.common_str_choose));
                                    for (int i = 0; i < rewardEntity.coupon.coupons.size(); i++) {
                                        couponList.add(rewardEntity.coupon.coupons.get(i).name);
                                    }
                                    ArrayAdapter<String> adapterSpnCouponAmount = new ArrayAdapter<>(
                                            requireContext(),
                                            android.R.layout.simple_spinner_item,
                                            couponList);
                                    adapterSpnCouponAmount
                                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spnCouponAmount.setAdapter(adapterSpnCouponAmount);
                                    if (mSelectedTransportationCouponIndex != 99999)
                                        spnCouponAmount.setSelection(mSelectedTransportationCouponIndex);
                                } else {
                                    rlCouponArea.setVisibility(View.VISIBLE);
                                    couponList.clear();
                                    couponList.add(getString(R.string.common_str_choose));
                                    for (int i = 0; i < rewardEntity.serviceFeeCoupon.serviceFeeCouponList.size(); i++) {
                                        couponList.add(rewardEntity.serviceFeeCoupon.serviceFeeCouponList.get(i).name);
                                    }
                                    ArrayAdapter<String> adapterSpnCouponAmount = new ArrayAdapter<>(
                                            requireContext(),
                                            android.R.layout.simple_spinner_item,
                                            couponList);
                                    adapterSpnCouponAmount
                                            .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                    spnCouponAmount.setAdapter(adapterSpnCouponAmount);
                                    if (mSelectedServiceFeeCouponIndex != 99999)
                                        spnCouponAmount.setSelection(mSelectedServiceFeeCouponIndex);
                                }
                                break;
                            case 2:
                                rlCouponArea.setVisibility(View.VISIBLE);
                                couponList.clear();
                                couponList.add(getString(R.string.common_str_choose));
                                for (int i = 0; i < rewardEntity.serviceFeeCoupon.serviceFeeCouponList.size(); i++) {
                                    couponList.add(rewardEntity.serviceFeeCoupon.serviceFeeCouponList.get(i).name);
                                }
                                ArrayAdapter<String> adapterSpnCouponAmount = new ArrayAdapter<>(
                                        requireContext(),
                                        android.R.layout.simple_spinner_item,
                                        couponList);
                                adapterSpnCouponAmount
                                        .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                                spnCouponAmount.setAdapter(adapterSpnCouponAmount);
                                if (mSelectedServiceFeeCouponIndex != 99999)
                                    spnCouponAmount.setSelection(mSelectedServiceFeeCouponIndex);
                                break;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                });

        // Reopening after a choice shows the coupon area and preselects the type. Without shipping
        // coupons the service-fee list sits at position 1, so 1 is used instead of the stored type
        // 2.
        if (mSelectedTypeIndex != 99999) { // 已經選過
            rlCouponArea.setVisibility(View.VISIBLE);
            if (rewardEntity.coupon.count > 0) {
                spnCouponType.setSelection(mSelectedTypeIndex);
            } else {
                spnCouponType.setSelection(1);
            }
        }

        builder.setPositiveButton(R.string.common_str_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is applied while the coupon spinner is on its placeholder or empty. So
                // the type-0 reset branch runs only if the coupon spinner still holds a real
                // choice from earlier in this dialog.
                if (spnCouponAmount.getSelectedItemPosition() > 0) {
                    Timber.d("spnCouponType: %s", String.valueOf(spnCouponType.getSelectedItemPosition()));
                    switch (spnCouponType.getSelectedItemPosition()) {
                        case 0:
                            // 未使用
                            tvSelectCoupon.setText(R.string.common_str_choose);
                            if (priceOrderDetailEntity.isRakuten)
                                tvRakutenCouponWarning.setVisibility(View.VISIBLE);
                            else
                                tvRakutenCouponWarning.setVisibility(View.GONE);
                            //User didn't use coupon reset final price
                            llUsedDiscount.setVisibility(View.GONE);
                            // Clearing every marker and both coupons makes setReward skip
                            // relabeling and setSelectedCouponData skip recalculation on the next
                            // reload.
                            mSelectedTypeIndex = 99999;
                            mSelectedTransportationCoupon = null;
                            mSelectedTransportationCouponIndex = 99999;

                            mSelectedServiceFeeCoupon = null;
                            mSelectedServiceFeeCouponIndex = 99999;

                            resetTransportationFee();

                            break;
                        case 1:
                            // 運費優惠
                            llUsedDiscount.setVisibility(View.VISIBLE);
                            // Position 1 is the service-fee list when no shipping coupons exist,
                            // which mirrors how the type list was built.
                            if (rewardEntity.coupon.count > 0)
                                doTransportationCoupon(spnCouponAmount.getSelectedItemPosition());
                            else
                                doServiceFeeCoupon(spnCouponAmount.getSelectedItemPosition());
                            break;
                        case 2:
                            llUsedDiscount.setVisibility(View.VISIBLE);
                            // Service Coupon
                            doServiceFeeCoupon(spnCouponAmount.getSelectedItemPosition());
                            break;
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.common_str_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // CANCEL
            }
        });

        builder.setView(layout).show();
    }

    /**
     * 沒有使用過優惠券 -> 使用之前計算過教地的變數重置
     */
    private void resetTransportationFee() {
        // Restores both price labels and iFinalPrice to the server's totalFinal, undoing any
        // earlier coupon calculation. For other regions the original-price label is first
        // reformatted with two decimals.
        if (mIsJP) {
            // 優惠前的原價
            tvPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, true)));
            tvPayPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, true)));
        } else {
            tvPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(String.format(Locale.getDefault(), "%.02f",
                    Double.parseDouble(priceOrderDetailEntity.totalInfo.totalFinal)), false)));
            tvPayPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(priceOrderDetailEntity.totalInfo.totalFinal, false)));
        }
        iFinalPrice = Double.parseDouble(priceOrderDetailEntity.totalInfo.totalFinal);
    }

    /**
     * 運費優惠
     * @param couponPosition couponPosition
     */
    private void doTransportationCoupon(int couponPosition) {

        // couponPosition is a spinner position, and subtracting 1 skips the placeholder, so
        // position 1 is list index 0.
        mSelectedTransportationCoupon = rewardEntity.coupon.coupons.get(couponPosition - 1);
        tvSelectCoupon.setText(String.format(getString(R.string.coupon_choose_type_transportation_format), mSelectedTransportationCoupon.name));
        Timber.d("is_rakuten: %s", String.valueOf(priceOrderDetailEntity.isRakuten));

        if (priceOrderDetailEntity.isRakuten) {
            if (mSelectedTransportationCoupon.activity.equals("rakuten"))
                tvRakutenCouponWarning.setVisibility(View.GONE);
            else
                tvRakutenCouponWarning.setVisibility(View.VISIBLE);
        } else {
            tvRakutenCouponWarning.setVisibility(View.GONE);
        }

        // Stores the choice and drops any service-fee coupon, which keeps the two kinds exclusive.
        mSelectedTypeIndex = 1;
        mSelectedTransportationCouponIndex = couponPosition;

        // reset service coupon
        mSelectedServiceFeeCoupon = null;
        mSelectedServiceFeeCouponIndex = 99999;

        if (couponPosition > 0) {
            calculateTransportFee();
        } else {
            resetTransportationFee();
        }
    }

    /**
     * 運費
     */
    private void calculateTransportFee() {
        // Computes the shipping discount and the payable total from totalInfo.original. A
        // percentage coupon's amount is the fraction still charged, so shipping 20.00 with amount
        // 0.8 gives a discount of 20.00 × 0.2 = 4.00. A fixed coupon is capped at the shipping
        // total, so shipping 15 with a coupon of 20 discounts 15.
        double discount = 0, calculate;
        if (mSelectedTransportationCoupon.isPercentageDiscount) {
            discount = priceOrderDetailEntity.sumShipping.original * (1 - mSelectedTransportationCoupon.amount);
            Timber.d("discount original: %s", String.valueOf(discount));
            // The discount is rounded to two decimals as text, then by BigDecimal with HALF_DOWN
            // to whole units for JP or to cents otherwise. For JP, 152.5 becomes 152 and 152.6
            // becomes 153.
            discount = Double.parseDouble(String.format(Locale.US, "%.2f", discount));
            Timber.d("discount 00: %s", String.valueOf(discount));
            BigDecimal bd = new BigDecimal(discount);
            bd = bd.setScale(mIsJP ? 0 : 2, BigDecimal.ROUND_HALF_DOWN);
            discount = bd.doubleValue();
            Timber.d("discount 01: %s", String.valueOf(discount));
            discount = Double.parseDouble(String.format(Locale.US, "%.2f", discount));
            Timber.d("discount 02: %s", String.valueOf(discount));

            calculate = Double.parseDouble(priceOrderDetailEntity.totalInfo.original) - discount;
            calculate = Double.parseDouble(String.format(Locale.US, "%.2f", calculate));
            Timber.d("cal 01: %s", String.valueOf(calculate));

        } else {
            if (priceOrderDetailEntity.sumShipping.original > mSelectedTransportationCoupon.amount) {
                calculate = Double.parseDouble(priceOrderDetailEntity.totalInfo.original) - mSelectedTransportationCoupon.amount;
                discount = mSelectedTransportationCoupon.amount;
            } else {
                // 優惠額度不低於運費時，只折抵原運費
                calculate = Double.parseDouble(priceOrderDetailEntity.totalInfo.original) - priceOrderDetailEntity.sumShipping.original;
                discount = priceOrderDetailEntity.sumShipping.original;
            }
            Timber.d("cal 02: %s", String.valueOf(calculate));
            Timber.d("discount 02: %s", String.valueOf(discount));
        }

        // Any handling discount from the server is subtracted as well, for example 100.00 − 4.00
        // shipping discount − 2.00 handling discount = 94.00.
        calculate -= priceOrderDetailEntity.sumHandling.discount;

        Timber.d("total: %s", priceOrderDetailEntity.totalInfo.original);
        Timber.d("amount: %s", String.valueOf(mSelectedTransportationCoupon.amount));
        Timber.d("d_sum_handling_discount: %s", String.valueOf(priceOrderDetailEntity.sumHandling.discount));
        Timber.d("sum_shipping_original:%s", String.valueOf(priceOrderDetailEntity.sumHandling.original));
        Timber.d("cal: %s", String.valueOf(calculate));

        // Stored with two decimals. The JP pay label rounds it to whole units for display, while
        // iFinalPrice itself keeps the decimals.
        iFinalPrice = Double.parseDouble(String.format(Locale.US, "%.2f", calculate));
        Timber.d("Transport iFinalPrice: %s", String.valueOf(iFinalPrice));

        // 包裹原價尚未減去優惠券
        double originalPrice = Double.parseDouble(priceOrderDetailEntity.totalInfo.original) - priceOrderDetailEntity.sumHandling.discount;

        // The struck-out price is the original total minus only the handling discount, so its gap
        // to the pay label equals the shipping discount shown in tvUseDiscount.
        if (mIsJP) {
            tvPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(String.valueOf(originalPrice), mIsJP)));
            tvPayPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(String.valueOf((int)Math.round(iFinalPrice)), mIsJP)));
        } else {
            tvPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(String.format(Locale.getDefault(), "%.02f", originalPrice), mIsJP)));
            tvPayPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(String.format(Locale.getDefault(), "%.02f", iFinalPrice), mIsJP)));
        }
        llUsedDiscount.setVisibility(View.VISIBLE);
        tvUseDiscount.setText(String.format(mCurrencyStr, String.format(getString(R.string.common_price_negative), UtilityTools.formattedPrice(String.valueOf(discount), mIsJP))));
    }

    /**
     *
     * @param couponPosition couponPosition
     */
    private void doServiceFeeCoupon(int couponPosition) {
        // service_coupon
        mSelectedServiceFeeCoupon = rewardEntity.serviceFeeCoupon.serviceFeeCouponList.get(couponPosition - 1);
        tvSelectCoupon.setText(String.format(getString(R.string.coupon_choose_type_service_fee_format), mSelectedServiceFeeCoupon.name));

        if (priceOrderDetailEntity.isRakuten) {
            if (mSelectedServiceFeeCoupon.activity.equals("rakuten"))
                tvRakutenCouponWarning.setVisibility(View.GONE);
            else
                tvRakutenCouponWarning.setVisibility(View.VISIBLE);
        } else {
            tvRakutenCouponWarning.setVisibility(View.GONE);
        }

        mSelectedTypeIndex = 2;

        // reset transport coupon
        mSelectedTransportationCoupon = null;
        mSelectedTransportationCouponIndex = 99999;

        // Coupon index from 1 to size
        mSelectedServiceFeeCouponIndex = couponPosition;
        calculateServiceFee();
    }

    private void calculateServiceFee() {
        // Handles the handling fee the same way calculateTransportFee handles shipping. A
        // percentage coupon discounts sumHandling.original × (1 − amount) and a fixed one is
        // capped at the handling total. Any shipping discount from the server is subtracted at the
        // end, for example 100.00 − 3.00 handling − 5.00 shipping = 92.00.
        double handling = 0, calculate;
        if (mSelectedServiceFeeCoupon.isPercentageDiscount) {
            handling = priceOrderDetailEntity.sumHandling.original * (1 - mSelectedServiceFeeCoupon.amount);
            Timber.d("discount original: %s", String.valueOf(handling));
            handling = Double.parseDouble(String.format(Locale.US, "%.2f", handling));
            Timber.d("discount 00: %s", String.valueOf(handling));
            // Uses the same rounding as the shipping path: text to two decimals, then HALF_DOWN to
            // whole units for JP or to cents otherwise.
            BigDecimal bd = new BigDecimal(handling);
            bd = bd.setScale(mIsJP ? 0 : 2, BigDecimal.ROUND_HALF_DOWN);
            handling = bd.doubleValue();
            Timber.d("discount 01: %s", String.valueOf(handling));
            handling = Double.parseDouble(String.format(Locale.US, "%.2f", handling));
            Timber.d("discount 02: %s", String.valueOf(handling));

            calculate = Double.parseDouble(priceOrderDetailEntity.totalInfo.original) - handling;
            calculate = Double.parseDouble(String.format(Locale.US, "%.2f", calculate));
        } else {
            // Fixed coupons never discount more than the handling total, so handling 8 with a
            // coupon of 10 discounts 8.
            handling = priceOrderDetailEntity.sumHandling.original < mSelectedServiceFeeCoupon.amount
                    ? priceOrderDetailEntity.sumHandling.original : mSelectedServiceFeeCoupon.amount;

            // 小數點處理
            handling = Double.parseDouble(String.format(Locale.US, "%.2f", handling));
            Timber.d("coupon discount: %s", String.valueOf(handling));

            calculate = Double.parseDouble(priceOrderDetailEntity.totalInfo.original) - handling;
        }

        Timber.d("calculate: %s", String.valueOf(calculate));
        Timber.d("total: %s", priceOrderDetailEntity.totalInfo.original);
        Timber.d("d_sum_shipping_discount: %s", String.valueOf(priceOrderDetailEntity.sumShipping.discount));
        // 小數點處理
        iFinalPrice = Double.parseDouble(String.format(Locale.US, "%.2f", calculate)) - priceOrderDetailEntity.sumShipping.discount;

        double originalPrice = Double.parseDouble(priceOrderDetailEntity.totalInfo.original) - priceOrderDetailEntity.sumShipping.discount;

        if (mIsJP) {
            // JP totals are rounded to whole units here, so the int cast in doSoftBankPayV2 keeps
            // the same value on this path.
            iFinalPrice = Math.round(iFinalPrice);
            // The (int) cast truncates originalPrice for the struck-out label.
            tvPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(String.valueOf((int)originalPrice), mIsJP)));
            tvPayPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(String.valueOf((int)iFinalPrice), mIsJP)));
        } else {
            tvPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(String.format(Locale.getDefault(), "%.02f", originalPrice), mIsJP)));
            // The non-JP pay label uses String.valueOf, so 92.5 is passed as "92.5" rather than as
            // a two-decimal string.
            tvPayPrice.setText(String.format(mCurrencyStr, UtilityTools.formattedPrice(String.valueOf(iFinalPrice), mIsJP)));
        }
        llUsedDiscount.setVisibility(View.VISIBLE);
        tvUseDiscount.setText(String.format(mCurrencyStr, String.format(getString(R.string.common_price_negative), UtilityTools.formattedPrice(String.valueOf(handling), mIsJP))));

        Timber.d("iFinalPrice: %s", String.valueOf(iFinalPrice));
    }

    /**
     * 美金用付款選項
     */
    private void showPayMethodDialog() {
        // Non-JP users get a single option, the credit-card label, which also serves as the pay
        // method key matched in afterCheckPayment.
        String[] strings = {getString(R.string.second_payment_us_credit_card)};

        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        final ArrayList<String> payMethod = new ArrayList<>();
        for (int i = 0; i < strings.length; i++) {
            arrayAdapter.add(strings[i]);
            payMethod.add(strings[i]);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.payment_pay_way_choose);
        builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mPayMethod = payMethod.get(which);
                tvSelectPayment.setText(arrayAdapter.getItem(which));
                // Saving the label lets setReward restore it after reloads, and the pay button
                // state is checked again right away.
                strSelectedPaymentText = tvSelectPayment.getText().toString();
                setPaymentButton();
            }
        });
        builder.setNegativeButton(R.string.common_str_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 日本用付款選項
     */
    private void showPayMethodDialogJP() {
        final ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        final ArrayList<String> payMethod = new ArrayList<>();
        try {
            // Reads a JSON array from preferences in which each entry has payment_name with
            // per-language labels and a pay_method key. Labels and keys are added in the same
            // order, so the tapped index selects the matching key.
            JSONArray jsonArray = new JSONArray(DalveriaSharedPreferences.getPaymentMethodList());
            for (int i = 0; i < jsonArray.length(); i++) {
                // Languages not listed fall back to the "en" label.
                switch (DalveriaSharedPreferences.getLanguageType()) {
                    case TRADITIONAL_CHINESE:
                        arrayAdapter.add(jsonArray.getJSONObject(i).getJSONObject("payment_name").getString("tw"));
                        break;
                    case SIMPLIFIED_CHINESE:
                        arrayAdapter.add(jsonArray.getJSONObject(i).getJSONObject("payment_name").getString("cn"));
                        break;
                    case JAPANESE:
                        arrayAdapter.add(jsonArray.getJSONObject(i).getJSONObject("payment_name").getString("ja-jp"));
                        break;
                    default:
                        arrayAdapter.add(jsonArray.getJSONObject(i).getJSONObject("payment_name").getString("en"));
                        break;
                }
                payMethod.add(jsonArray.getJSONObject(i).getString("pay_method"));
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            builder.setTitle(R.string.payment_pay_way_choose);
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    mPayMethod = payMethod.get(which);
                    tvSelectPayment.setText(arrayAdapter.getItem(which));
                    strSelectedPaymentText = tvSelectPayment.getText().toString();
                    setPaymentButton();
                }
            });
            builder.setNegativeButton(R.string.common_str_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.show();
        } catch (JSONException e){
            // A malformed list is only logged, and no dialog is shown.
            Timber.e(e);
        }
    }

    /**
     * 付款前檢查
     */
    private void checkCanPay() {
        // Payment is blocked with a warning as soon as any package has no receiver or an empty
        // address. The confirm dialog opens only when every package passes.
        for (int i = 0; i < priceOrderDetailEntity.packageInfos.size(); i++) {
            if (priceOrderDetailEntity.packageInfos.get(i).received == null) {
                mListener.showWarningMsg(getString(R.string.payment_choose_address_not_choose));
                return;
            } else {
                if (priceOrderDetailEntity.packageInfos.get(i).received.address.isEmpty()) {
                    mListener.showWarningMsg(getString(R.string.payment_choose_address_not_choose));
                    return;
                }
            }
        }
        showConfirmPayDialog();
    }

    /**
     * 顯示 Dialog 確認付款資訊
     */
    private void showConfirmPayDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setMessage(R.string.payment_confirm);
        builder.setPositiveButton(R.string.common_str_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Shows the loader before the server amount check; afterCheckPayment dismisses it.
                mProgressDialog.show();
                checkPayment();
            }
        });
        builder.setNegativeButton(R.string.common_str_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * 進入 SoftBank 付款
     */
    private void doSoftBankPayV2() {
        // Fills the order before hashing: the pay method, the current Japan time, the amount
        // truncated to an int, and free1 fixed at "0".
        priceOrderDetailEntity.softBankOrder.pay_method = mPayMethod;
        priceOrderDetailEntity.softBankOrder.request_date = UtilityTools.getJapanTime();
        priceOrderDetailEntity.softBankOrder.amount = (int)iFinalPrice;
        priceOrderDetailEntity.softBankOrder.free1 = "0";
        // free3 carries the chosen coupon id. When rewardEntity.coupon exists but no coupon is
        // chosen, free3 keeps whatever value it already had.
        if (rewardEntity.coupon != null) {
            if (mSelectedTransportationCoupon != null) {
                priceOrderDetailEntity.softBankOrder.free3 = mSelectedTransportationCoupon.id;
            } else if (mSelectedServiceFeeCoupon != null) {
                priceOrderDetailEntity.softBankOrder.free3 = mSelectedServiceFeeCoupon.id;
            }
        } else {
            priceOrderDetailEntity.softBankOrder.free3 = "";
        }
        // The hash covers makeString of the order, so it must be computed after every field above
        // is set; changing a field afterwards would leave the hash out of step with the order.
        priceOrderDetailEntity.softBankOrder.sps_hashcode = UtilityTools.SHA1(priceOrderDetailEntity.softBankOrder.makeString());
        // The result comes back through onActivityResult under INT_TO_SOFT_BANK_PAYMENT.
        if (priceOrderDetailEntity.softBankOrder != null)
            SoftBankPayWebActivity_.intent(this).mSoftBankOrder(priceOrderDetailEntity.softBankOrder).startForResult(INT_TO_SOFT_BANK_PAYMENT);
    }

    /**
     * 付款成功
     */
    private void showSoftBankDoneDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View view = View.inflate(getContext(), R.layout.dialog_success, null);
        TextView textView = (TextView) view.findViewById(R.id.tvMsg);
        textView.setText(R.string.payment_done);
        builder.setPositiveButton(R.string.common_str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                mListener.finish();
            }
        });
        builder.setView(view);
        // Not cancelable, so the only way out is the confirm button, which asks the host to
        // finish.
        builder.setCancelable(false);
        builder.show();
    }

    /**
     * 付款失敗
     */
    private void showSoftBankFailedDialog() {
        // The failure dialog only informs; confirming leaves the user on this screen with the same
        // data.
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        View view = View.inflate(getContext(), R.layout.dialog_error, null);
        TextView textView = (TextView) view.findViewById(R.id.tvMsg);
        textView.setText(R.string.payment_soft_bank_failed);
        builder.setPositiveButton(R.string.common_str_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setView(view);
        builder.show();
    }

    /**
     * 確認付款鈕是否能點選
     */
    private void setPaymentButton() {
        Timber.d("mHasAddress: %s", String.valueOf(mHasAddress));
        Timber.d("mPayMethod: %s", mPayMethod);
        // Both conditions are needed: every named receiver has an address, and a pay method is
        // set. Otherwise the button is disabled and greyed out.
        if (mHasAddress && !mPayMethod.isEmpty()) {
            btnDoPayment.setEnabled(true);
            btnDoPayment.setBackgroundResource(R.drawable.selector_main_button);
        } else {
            btnDoPayment.setEnabled(false);
            btnDoPayment.setBackgroundResource(R.drawable.shape_corner_solid_d7d7d7);
        }
    }

    /**
     * Alipay 付款（尚未實作）
     */
    private void doAlipay() {
    }

    /**
     * Callbacks the host activity must implement. The fragment uses them for the title, warnings,
     * finishing, and navigation to fee detail, customs detail, address selection and card payment.
     */
    public interface OnFragmentInteractionListener {
        void finish();

        void setActivityTitle(String sTitle);

        void showWarningMsg(String sMsg);

        void toFeeDetail(PriceOrderDetailEntity priceOrderDetailEntity, boolean isUseShippingCoupon, boolean isUseServiceFeeCoupon);

        void toPaymentCustom(PriceOrderDetailEntity.PackageInfo packageInfo, boolean eMouse);

        /**
         * isNeedID is true for include_tax packages. bOrder_id receives the wmspackageids list and
         * sInformId receives the tapped package number.
         */
        void toSelectedAddressActivity(boolean isNeedID,
                                       ArrayList<String> bOrder_id, String sInformId);

        /**
         * amount is the ×100 string from doStripe, and coupons is the one-element id array from
         * checkPayment.
         */
        void toStripeCreditCard(String amount, String informShipId, String[] coupons);
    }
}
