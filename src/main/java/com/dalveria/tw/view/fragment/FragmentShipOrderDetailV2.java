/*
 * Shows the details of one ship order, chosen by the "mOrderId" argument. On every resume it shows
 * a blocking wait dialog, hides the data area and asks ApiUtil for the order. The success callback
 * parses the response into ShipOrderDetailEntity and calls setInfo. setInfo reads only the first
 * entry of listItems, fills the shipping, warehouse, fee and tax rows, and inflates one row per
 * item, with warnings for empty or non-positive price and quantity. The host activity must
 * implement OnFragmentInteractionListener, which receives error text, the title and edit requests.
 */
package com.dalveria.tw.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.ShipOrderDetailEntity;
import com.dalveria.tw.interfaces.OnHttpRequestStateListener;
import com.dalveria.tw.utility.ApiUtil;
import com.dalveria.tw.utility.UtilityTools;
import com.dalveria.tw.view.activity.ActivityItemContent_;
import com.dalveria.tw.view.activity.ShowWebActivity;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EFragment(R.layout.fragment_ship_order_detail_v2)
public class FragmentShipOrderDetailV2 extends Fragment {
    /**
     * initial & register fragment OnFragmentInteractionListener
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Contract the host activity must fulfil, checked in onAttach. showMsg receives error text,
     * setActTitle receives the title resource on each resume, and toEditFragment receives the
     * order id when the edit action is tapped.
     */
    public interface OnFragmentInteractionListener {
        void showMsg(String msg);
        void setActTitle(int titleRes);
        void toEditFragment(String itemId);
    }

    /**
     * Non-cancelable wait dialog. It is created once in onCreate, shown in every onResume, and
     * dismissed by setInfo, showMsg or onDestroy.
     */
    private ProgressDialog mProgressDialog;

    /**
     * FragmentArg
     */
    @FragmentArg("mOrderId") String mOrderId = "";
    /**
     * When true, onCreateOptionsMenu inflates no edit menu, so the edit action, and with it
     * toEditFragment, cannot be reached.
     */
    @FragmentArg("IsHideMenu") boolean IsHideMenu = false;
    @ViewById LinearLayout llDataRoot;
    @ViewById TextView tvItemId;
    @ViewById TextView tvWarehouseName;
    @ViewById TextView tvItemShipVendor;
    @ViewById TextView tvItemShipNum;
    @ViewById LinearLayout llServiceRoot;
    @ViewById TextView tvItemService;
    @ViewById TextView tvItemExpress;
    @ViewById LinearLayout llStorageFee;
    @ViewById TextView tvStorageFeeTitle;
    @ViewById TextView tvStorageFeeDesc;
    @ViewById TextView tvStorageFee;
    @ViewById LinearLayout llCBEBlock;
    @ViewById TextView tvCBEFee;
    @ViewById LinearLayout llItemRoot;
    @ViewById LinearLayout llItemList;
    /**
     * Set by the success callback before setInfo runs. setInfo and the item row click listeners
     * read it, always through listItems.get(0).
     */
    private ShipOrderDetailEntity mShipOrderDetailEntity;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
        setHasOptionsMenu(true);
        // onCreate follows onAttach, so getContext() already returns the host here. A single
        // dialog is then reused across all later resumes.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.common_str_waiting));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throwing at attach time means every later mListener call has a host to reach while the
        // fragment is attached.
        if(context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @AfterViews
    void afterViews() {
        // Only the header is filled before the response arrives. It shows mOrderId, which stays ""
        // when no argument was supplied.
        tvItemId.setText(String.format(getString(R.string.fragment_create_order_item_id),
                mOrderId));
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        if(!IsHideMenu) {
            // Inflated only when IsHideMenu is false. setHasOptionsMenu(true) in onCreate is what
            // makes this callback run at all.
            inflater.inflate(R.menu.menu_edit, menu);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_edit) {
            mListener.toEditFragment(mOrderId);
        }
        // The edit request goes to the host, and the item is still handed to super, so the return
        // value is whatever the base class reports.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // After this point showMsg and setInfo reach the listener only through their isAdded
        // checks.
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the order is fetched again each time the fragment returns to
        // the foreground. llDataRoot stays hidden until setInfo has filled every field.
        mListener.setActTitle(R.string.title_ship_order);
        mProgressDialog.show();
        llDataRoot.setVisibility(View.GONE);
        getShipOrderDetail();
    }

    @Override
    public void onDestroy() {
        Timber.d("onCreate()");
        // Closes the dialog if the fragment is destroyed while a request is still pending.
        mProgressDialog.dismiss();
        super.onDestroy();
    }

    void getShipOrderDetail() {
        // The calling subclass runs this method on a background task. Because the callbacks may
        // arrive on another thread, they only reach the UI through setInfo and showMsg.
        ApiUtil.getShipOrderDetail(mOrderId, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String response) {
                // The response is parsed on the callback thread. setInfo is then posted to the
                // main thread, where it reads this field.
                mShipOrderDetailEntity = new ShipOrderDetailEntity(response);
                setInfo();
            }

            @Override
            public void onFailed(String errorMsg) {
                // No isAdded check is needed here, because showMsg performs that check itself.
                showMsg(errorMsg);
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    showMsg(getString(R.string.common_str_system_error));
                }
            }
        });
    }

    @UiThread
    void setInfo() {
        // The whole update is skipped once the fragment is no longer added. requireContext() would
        // throw in that state, and the views may already be cleared.
        if(isAdded()) {
            mProgressDialog.dismiss();

            //-- Shipping number :
            /** check shipping number is empty or not */
            if(mShipOrderDetailEntity.listItems.get(0).shipNumber.isEmpty()) {
                // An empty ship number shows a warning string in color_FF4358. A non-empty number
                // sets the color back to black, because the same view is refilled after later
                // resumes.
                tvItemShipNum.setText(R.string.str_empty_warning);
                tvItemShipNum.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_FF4358));
            } else {
                tvItemShipNum.setText(mShipOrderDetailEntity.listItems.get(0).shipNumber);
                tvItemShipNum.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.black));
            }

            //-- Shipping Vendor
            tvItemShipVendor.setText(mShipOrderDetailEntity.listItems.get(0).shipVendorName);

            //-- Transport & Storage fee
            if (mShipOrderDetailEntity.listItems.get(0).warehouseCode.contains("jp")) {
                //Japan Warehouse
                tvStorageFeeTitle.setText(String.format(getString(R.string.warehouse_storage_fee_total),
                        getString(R.string.common_str_single_yen)));
                // A warehouse code containing "jp" (case-sensitive) gets the yen title, the Japan
                // name and a color_005f95 header; every other code gets the USD values. The item
                // rows below test for a lowercase match of exactly "jp01", so "jp02" shows a Japan
                // header with USD item formats, and "JP01" shows a USA header with yen item
                // formats.
                tvWarehouseName.setText(getString(R.string.transport_japan));
                tvItemId.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_005f95));
            } else {
                //USA Warehouse
                tvStorageFeeTitle.setText(String.format(getString(R.string.warehouse_storage_fee_total),
                        getString(R.string.common_str_single_usd)));
                tvWarehouseName.setText(getString(R.string.transport_usa));
                tvItemId.setBackgroundColor(ContextCompat.getColor(requireContext(), R.color.color_0087d3));
            }
            //-- Storage Fee Desc.
            tvStorageFeeDesc.setText(Html.fromHtml(getString(R.string.warehouse_storage_fee_desc)));
            // The warehouse test runs again on each tap. The result of getStorageFeeDesc is passed
            // to ShowWebActivity as the "url" extra.
            tvStorageFeeDesc.setOnClickListener(v -> {
                Bundle args = new Bundle();
                args.putString("url", UtilityTools.getStorageFeeDesc(
                        mShipOrderDetailEntity.listItems.get(0).warehouseCode.contains("jp")));
                UtilityTools.ChangeActivity(getActivity(), ShowWebActivity.class, args);
            });
            //-- Express service
            if (mShipOrderDetailEntity.listItems.get(0).isSkipReceive) {
                // An express order (isSkipReceive) shows tvItemExpress in place of tvItemService.
                // Otherwise the whole service block is hidden.
                tvItemService.setVisibility(View.GONE);
                tvItemExpress.setVisibility(View.VISIBLE);
                llServiceRoot.setVisibility(View.VISIBLE);
            } else {
                llServiceRoot.setVisibility(View.GONE);
            }
            //-- Warehouse Storage Fee Validate & Show Value
            if (mShipOrderDetailEntity.listItems.get(0).totalWarehouseFee.equals("0")) {
                // The exact string "0" shows the "none" text without being parsed. Values such as
                // "0.00" or "-5" reach the second branch, which also sets the text to black. A
                // positive value is shown as the raw string without currency formatting.
                // Non-numeric text makes parseDouble throw NumberFormatException.
                tvStorageFee.setText(R.string.coupon_choose_type_none);
            } else if (Double.parseDouble(mShipOrderDetailEntity.listItems.get(0).totalWarehouseFee) <= 0) {
                tvStorageFee.setText(R.string.coupon_choose_type_none);
                tvStorageFee.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.black));
            } else {
                tvStorageFee.setText(mShipOrderDetailEntity.listItems.get(0).totalWarehouseFee);
            }
            //-- CBE Total Tax fee
            if(mShipOrderDetailEntity.listItems.get(0).totalTaxPrice.isEmpty()) {
                // The tax block is shown only when totalTaxPrice parses to a value above zero. For
                // example, "12.5" is shown as "12.5", while "" or "0" hides the block.
                llCBEBlock.setVisibility(View.GONE);
            } else {
                if(Double.parseDouble(mShipOrderDetailEntity.listItems.get(0).totalTaxPrice)>0) {
                    llCBEBlock.setVisibility(View.VISIBLE);
                    tvCBEFee.setText(mShipOrderDetailEntity.listItems.get(0).totalTaxPrice);
                } else {
                    llCBEBlock.setVisibility(View.GONE);
                }
            }

            // setInfo runs after every resume, so the old rows are removed before the list is
            // rebuilt.
            llItemList.removeAllViews();
            for (int i = 0; i < mShipOrderDetailEntity.listItems.get(0).items.size(); i++) {
                View view = View.inflate(getContext(), R.layout.item_added_item, null);
                TextView tvItemIndex = (TextView) view.findViewById(R.id.tvItemIndex);
                // Row numbers start at 1.
                tvItemIndex.setText(String.valueOf(i + 1));

                TextView tvItemName = (TextView) view.findViewById(R.id.tvItemName);
                // An empty name shows the "missing field" message in color_ff4358 in place of the
                // name.
                if (mShipOrderDetailEntity.listItems.get(0).items.get(i).name.isEmpty()) {
                    tvItemName.setText(String.format(getString(R.string.fragment_create_order_error_msg),
                            getString(R.string.fragment_create_order_item_name)));
                    tvItemName.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358));
                } else {
                    tvItemName.setText(mShipOrderDetailEntity.listItems.get(0).items.get(i).name);
                    tvItemName.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_353c45));
                }

                TextView tvItemPrice = (TextView) view.findViewById(R.id.tvItemPrice);
                // Empty or non-positive prices show a starred error whose label depends on whether
                // the code equals "jp01" (ignoring case). The JP label is followed by a space. A
                // positive price such as "1200" at jp01 is passed through formattedPrice("1200",
                // true) into the jpy template; other warehouses use false and the usd template.
                if (mShipOrderDetailEntity.listItems.get(0).items.get(i).price.isEmpty()) {
                    StringBuilder mTvErrorMsgStr = new StringBuilder();
                    if (mShipOrderDetailEntity.listItems.get(0).items.get(i).price.isEmpty()) {
                        if (mShipOrderDetailEntity.listItems.get(0).warehouseCode.toLowerCase().equals("jp01")) {
                            mTvErrorMsgStr.append("*" +
                                    String.format(getString(R.string.fragment_create_order_error_msg),
                                            getString(R.string.fragment_create_order_item_price_jp)));
                            mTvErrorMsgStr.append(" ");
                        } else {
                            mTvErrorMsgStr.append("*" +
                                    String.format(getString(R.string.fragment_create_order_error_msg),
                                            getString(R.string.fragment_create_order_item_price_us)));
                        }
                    }
                    tvItemPrice.setText(mTvErrorMsgStr.toString());
                    tvItemPrice.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358));
                } else if (Double.parseDouble(mShipOrderDetailEntity.listItems.get(0).items.get(i).price) <= 0) {
                    StringBuilder mTvErrorMsgStr = new StringBuilder();
                    if (Double.parseDouble(mShipOrderDetailEntity.listItems.get(0).items.get(i).price) <= 0) {
                        if (mShipOrderDetailEntity.listItems.get(0).warehouseCode.toLowerCase().equals("jp01")) {
                            mTvErrorMsgStr.append("*" +
                                    String.format(getString(R.string.fragment_create_order_error_msg),
                                            getString(R.string.fragment_create_order_item_price_jp)));
                            mTvErrorMsgStr.append(" ");
                        } else {
                            mTvErrorMsgStr.append("*" +
                                    String.format(getString(R.string.fragment_create_order_error_msg),
                                            getString(R.string.fragment_create_order_item_price_us)));
                        }
                    }
                    tvItemPrice.setText(mTvErrorMsgStr.toString());
                    tvItemPrice.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358));
                } else {
                    if (mShipOrderDetailEntity.listItems.get(0).warehouseCode.toLowerCase().equals("jp01")) {
                        tvItemPrice.setText(String.format(getString(R.string.fragment_create_order_item_price_jpy),
                                UtilityTools.formattedPrice(mShipOrderDetailEntity.listItems.get(0).items.get(i).price, true)));
                    } else {
                        tvItemPrice.setText(String.format(getString(R.string.fragment_create_order_item_price_usd),
                                UtilityTools.formattedPrice(mShipOrderDetailEntity.listItems.get(0).items.get(i).price, false)));
                    }
                }

                TextView tvItemQuantity = (TextView) view.findViewById(R.id.tvItemQuantity);
                // An empty quantity shows only the starred quantity error.
                if (mShipOrderDetailEntity.listItems.get(0).items.get(i).qty.isEmpty()) {
                    StringBuilder mTvErrorMsgStr = new StringBuilder();
                    if (mShipOrderDetailEntity.listItems.get(0).items.get(i).qty.isEmpty()) {
                        mTvErrorMsgStr.append("*" +
                                String.format(getString(R.string.fragment_create_order_error_msg),
                                        getString(R.string.fragment_create_order_item_quantity)));
                    }
                    tvItemQuantity.setText(mTvErrorMsgStr.toString());
                    tvItemQuantity.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358));
                } else if (Double.parseDouble(mShipOrderDetailEntity.listItems.get(0).items.get(i).qty) <= 0) {
                    // A non-positive quantity can produce two errors in one string: first the
                    // price error, when the price is non-empty and at most zero, then the quantity
                    // error. For example, price "0" with qty "0" at jp01 gives the JP price error,
                    // a space, then the quantity error.
                    StringBuilder mTvErrorMsgStr = new StringBuilder();
                    if (!mShipOrderDetailEntity.listItems.get(0).items.get(i).price.isEmpty()
                            && Double.parseDouble(mShipOrderDetailEntity.listItems.get(0).items.get(i).price) <= 0) {
                        if (mShipOrderDetailEntity.listItems.get(0).warehouseCode.toLowerCase().equals("jp01")) {
                            mTvErrorMsgStr.append("*" + String.format(getString(R.string.fragment_create_order_error_msg),
                                    getString(R.string.fragment_create_order_item_price_jp)));
                            mTvErrorMsgStr.append(" ");
                        } else {
                            mTvErrorMsgStr.append("*" + String.format(getString(R.string.fragment_create_order_error_msg),
                                    getString(R.string.fragment_create_order_item_price_us)));
                        }
                    }
                    if (Double.parseDouble(mShipOrderDetailEntity.listItems.get(0).items.get(i).qty) <= 0) {
                        mTvErrorMsgStr.append("*" +
                                String.format(getString(R.string.fragment_create_order_error_msg),
                                        getString(R.string.fragment_create_order_item_quantity)));
                    }
                    tvItemQuantity.setText(mTvErrorMsgStr.toString());
                    tvItemQuantity.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358));
                } else {
                    // A positive quantity is inserted as its raw string into the jpy or usd
                    // quantity template, using the same "jp01" test.
                    if (mShipOrderDetailEntity.listItems.get(0).warehouseCode.toLowerCase().equals("jp01")) {
                        tvItemQuantity.setText(String.format(getString(R.string.fragment_create_order_item_qty_jpy),
                                mShipOrderDetailEntity.listItems.get(0).items.get(i).qty));
                    } else {
                        tvItemQuantity.setText(String.format(getString(R.string.fragment_create_order_item_qty_usd),
                                mShipOrderDetailEntity.listItems.get(0).items.get(i).qty));
                    }
                }

                TextView tvTypeService = (TextView) view.findViewById(R.id.tvTypeService);
                // The service tag appears when the item has at least one spService entry.
                if (mShipOrderDetailEntity.listItems.get(0).items.get(i).spService.size() > 0) {
                    tvTypeService.setVisibility(View.VISIBLE);
                } else {
                    tvTypeService.setVisibility(View.GONE);
                }

                // A copy of i is needed because a lambda can only capture effectively final
                // locals.
                int index = i;
                // Tapping a row opens ActivityItemContent_ for that item. mIsJP is true when the
                // lowercased code starts with "jp", which is a third form of the warehouse test.
                view.findViewById(R.id.llItemRoot).setOnClickListener(v -> {
                    ActivityItemContent_.intent(getContext())
                            .mIsJP(mShipOrderDetailEntity.listItems.get(0).warehouseCode.toLowerCase().startsWith("jp"))
                            .mItem(mShipOrderDetailEntity.listItems.get(0).items.get(index))
                            .start();
                });

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so each row gets a 30px bottom gap whatever the screen
                // density.
                params.setMargins(0, 0, 0, 30);
                view.setLayoutParams(params);
                llItemList.addView(view);
            }

            // The data area is revealed only after every row has been added.
            llDataRoot.setVisibility(View.VISIBLE);
        }
    }

    @UiThread
    void showMsg(String msg) {
        if(isAdded()) {
            // The dialog is closed before the message is handed to the host. The whole step is
            // skipped when the fragment is detached, because mListener is null then.
            mProgressDialog.dismiss();
            mListener.showMsg(msg);
        }
    }
}
