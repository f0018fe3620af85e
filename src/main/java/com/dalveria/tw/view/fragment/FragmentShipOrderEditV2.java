/*
 * Lets the user edit an existing ship order, identified by mOrderId. After the views are bound it
 * loads the order detail, fills the ship number, the etRakutenNum field, the warehouse label and
 * the item rows from the first entry of listItems, and then fetches the carriers for that
 * warehouse. Tapping an item row opens AddItemActivity_; the result replaces or removes that entry
 * in mAddItemList and all rows are redrawn. Commit sends an update from a background thread, and
 * the delete menu or an empty item list leads to a delete confirmation. Network callbacks return
 * through @UiThread helpers that check isAdded, and the host activity must implement
 * OnFragmentInteractionListener.
 */
package com.dalveria.tw.view.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.EntityAddItemInfo;
import com.dalveria.tw.data.remote.entity.ShipOrderDetailEntity;
import com.dalveria.tw.data.remote.entity.ShipVendorEntity;
import com.dalveria.tw.interfaces.OnHttpRequestStateListener;
import com.dalveria.tw.utility.ApiUtil;
import com.dalveria.tw.utility.UtilityTools;
import com.dalveria.tw.view.activity.AddItemActivity_;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@EFragment(R.layout.fragment_ship_order_edit_v2)
public class FragmentShipOrderEditV2 extends Fragment {

    /**
     * Passed to startForResult by each item row; onEditResult only receives results sent with this
     * code.
     */
    public static final int REQUEST_CODE_EDIT_ITEM = 5412;

    /**
     * Host activity, cast in onAttach and cleared in onDetach; the callback paths that reach it
     * through showMsg, showServerError and showDoneDialog check isAdded first.
     */
    private OnFragmentInteractionListener mListener;
    /**
     * Shared, non-cancelable progress dialog created in onCreate. It is shown before an update or
     * delete and dismissed by showServerError, showDoneDialog or showFailedDialog.
     */
    private ProgressDialog mProgressDialog;

    @ViewById(R.id.llExpressRoot)
    LinearLayout llExpressRoot;
    @ViewById(R.id.tvWarehouseName)
    TextView tvWarehouseName;
    @ViewById(R.id.etItemShipNum)
    EditText etItemShipNum;
    @ViewById(R.id.btnShippingCarrier)
    Button btnShippingCarrier;
    @ViewById(R.id.scrollView)
    ScrollView scrollView;
    @ViewById(R.id.llItemRoot)
    LinearLayout llItemRoot;
    @ViewById(R.id.llItemList)
    LinearLayout llItemList;
    @ViewById(R.id.llRakuten)
    LinearLayout llRakuten;
    @ViewById(R.id.etRakutenNum)
    EditText etRakutenNum;
    @ViewById(R.id.rlRoot)
    RelativeLayout rlRoot;

    /**
     * Injected from the fragment arguments by the AndroidAnnotations builder and used for both the
     * detail fetch and the delete call; it is an empty string if no argument is given.
     */
    @FragmentArg
    String mOrderId = "";

    /**
     * Parsed detail response; only listItems.get(0) is ever read. It stays null until
     * getShipOrderDetail succeeds, and setItemList, setShipVendors, the row click handler and
     * UpdateShipOrderV4 all read it.
     */
    private ShipOrderDetailEntity mShipOrderDetailEntity;
    /**
     * WMS id of the chosen carrier, sent as the vendor in the update. It is set from the order in
     * setShipVendors or by confirming the carrier dialog, and it stays empty if neither happens.
     */
    private String strSelectShipVendor = "";
    /**
     * Holds the most recently created dialog; each of the three dialog builders overwrites it so
     * that their button handlers dismiss the one just shown.
     */
    private AlertDialog mDialog;
    /**
     * Carrier list for the order's warehouse; it stays null until getShipVendor succeeds, and both
     * setShipVendors and showShippingDialog read it.
     */
    private ShipVendorEntity shipVendorEntity;
    /**
     * Working copy of the order's items; a position here equals the row's shown number minus one
     * and is the index sent to AddItemActivity_.
     */
    private ArrayList<EntityAddItemInfo> mAddItemList = new ArrayList<>();

    /**
     * Callbacks the host activity supplies for navigation, messages, the title and a description
     * dialog.
     */
    public interface OnFragmentInteractionListener {
        void goBack();

        void finishActivity();

        void showMsg(String msg);

        void setActTitle(int strId);

        void showDescDialog();
    }

    public FragmentShipOrderEditV2() {
        // Required empty public constructor
    }

    @Click(R.id.btnEditCommit)
    void btnEditCommit() {
        // With no items left, commit offers to delete the whole order instead of sending an empty
        // update.
        if (mAddItemList.size() <= 0) {
            showConfirmDialog();
            return;
        }

        // Spaces are removed before checking. A blank value is allowed, but a non-blank one
        // shorter than 22 characters is rejected, so "1234 5678" (8 characters) shows the message
        // while any 22-character value passes.
        if (!etRakutenNum.getText().toString().replace(" ","").isEmpty() && etRakutenNum.getText().toString().replace(" ","").length() < 22) {
            mListener.showMsg(getString(R.string.rakuten_num_empty));
            return;
        }

        // The progress dialog is dismissed later by whichever @UiThread helper handles the update
        // result.
        mProgressDialog.show();
        UpdateShipOrderV4();
    }

    @Click(R.id.btnShippingCarrier)
    void btnShippingCarrier() {
        showShippingDialog();
    }

    @OnActivityResult(REQUEST_CODE_EDIT_ITEM)
    void onEditResult(int result, Intent data) {
        // Result from AddItemActivity_: the "entity" extra carries the edited item and "index" its
        // position, and a null entity means the item was deleted there.
        if (result == Activity.RESULT_OK && data != null) {
            final Bundle extras = data.getExtras();
            if (extras != null) {
                final EntityAddItemInfo item = (EntityAddItemInfo) extras.getSerializable("entity");
                // getInt returns 0 when the key is absent.
                int index = extras.getInt("index");

                if (item != null) {
                    Timber.d("item: %s", item.name);

                    // Removing and then inserting at the same index replaces the item in place, so
                    // order and numbering are kept.
                    mAddItemList.remove(index);
                    mAddItemList.add(index, item);
                } else {
                    Timber.d("remove item index: %s", String.valueOf(index));
                    // 刪除商品
                    mAddItemList.remove(index);
                }
                // All rows are redrawn, so after a removal the later rows shift down by one and
                // their click handlers get the new indices.
                setItemList();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");

        // Needed for onCreateOptionsMenu to be called, which adds the delete action.
        setHasOptionsMenu(true);

        // Built here with getContext(), which is already set because onAttach runs before
        // onCreate.
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.common_str_waiting));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            // Fails at attach time, so later calls through mListener never hit a host of the wrong
            // type.
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @AfterViews
    void afterViews() {
        // Starts the load chain: detail request, then setInfo, then doGetShipVendor, then
        // setShipVendors.
        mListener.setActTitle(R.string.str_order_edit);
        getShipOrderDetail();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Inflates the menu that holds action_delete.
        inflater.inflate(R.menu.menu_delete_text, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.action_delete:
                // Deleting from the menu goes through the same confirmation dialog as an empty
                // commit.
                showConfirmDialog();
                break;
        }


        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so that no callback reaches a host the fragment has left.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        Timber.d("onCreate()");
        super.onDestroy();
    }

    void getShipOrderDetail() {
        // The success callback builds the entity and fills the screen, and the failure paths
        // report through showMsg or showMsg guarded by isAdded.
        ApiUtil.getShipOrderDetail(mOrderId, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String methodName) {
                // The string handed to the callback is what the entity constructor parses,
                // whatever the parameter is called.
                mShipOrderDetailEntity = new ShipOrderDetailEntity(methodName);
                setInfo();
            }

            @Override
            public void onFailed(String errCode) {
                showMsg(errCode);
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    showMsg(getString(R.string.common_str_system_error));
                }
            }
        });
    }

    void setInfo() {
        // The response can arrive after the fragment is detached, and views or resources must not
        // be touched then.
        if (!isAdded()) {
            return;
        }

        // The label check is a case-insensitive substring match on "jp", while currency and the
        // isJP flag elsewhere need the code to equal "jp01" exactly. So "JP01" gets the jp label
        // and yen formatting, whereas "jp02" gets the jp label with the non-jp price format.
        if (mShipOrderDetailEntity.listItems.get(0).warehouseCode.toLowerCase().contains("jp")) {
            tvWarehouseName.setText(getString(R.string.inform_ship_jp));
        } else {
            tvWarehouseName.setText(getString(R.string.inform_ship_us));
        }

        etItemShipNum.setText(mShipOrderDetailEntity.listItems.get(0).shipNumber);
        // Dashes are stripped when filling the field, and only spaces are removed again when it is
        // sent in the update.
        etRakutenNum.setText(mShipOrderDetailEntity.listItems.get(0).rakutenUncheckedNumber.replace("-", ""));
        // The carrier request needs the warehouse code, so it can only start once the detail is
        // loaded.
        doGetShipVendor();

        if (mShipOrderDetailEntity.listItems.get(0).isSkipReceive) {
            llExpressRoot.setVisibility(View.GONE);
        } else {
            llExpressRoot.setVisibility(View.GONE);
        }

        // Copies each item of the first order entry into an EntityAddItemInfo and appends it to
        // mAddItemList.
        for (int i = 0; i < mShipOrderDetailEntity.listItems.get(0).items.size(); i++) {
            Timber.d("item_id: %s", mShipOrderDetailEntity.listItems.get(0).items.get(i).id);

            EntityAddItemInfo entityAddItemInfo = new EntityAddItemInfo(
                    mShipOrderDetailEntity.listItems.get(0).items.get(i).id,
                    mShipOrderDetailEntity.listItems.get(0).items.get(i).name,
                    mShipOrderDetailEntity.listItems.get(0).items.get(i).url,
                    mShipOrderDetailEntity.listItems.get(0).items.get(i).price,
                    mShipOrderDetailEntity.listItems.get(0).items.get(i).qty,
                    mShipOrderDetailEntity.listItems.get(0).items.get(i).serviceId
            );

            mAddItemList.add(entityAddItemInfo);
        }

        setItemList();
    }

    /**
     * Rebuilds every row from mAddItemList. Each row shows its 1-based index, name, price,
     * quantity and a service marker, and missing or non-positive values are shown as a starred
     * message in red (color_ff4358).
     */
    private void setItemList() {
        llItemList.removeAllViews();

        for (int i = 0; i < mAddItemList.size(); i++) {
            @SuppressLint("InflateParams") View view = View.inflate(getContext(), R.layout.item_added_item, null);

            TextView tvItemIndex = view.findViewById(R.id.tvItemIndex);
            tvItemIndex.setText(String.valueOf(i + 1));

            TextView tvItemName = view.findViewById(R.id.tvItemName);
            // An empty name is shown as "*" plus the error message formatted with the item-name
            // label.
            if (mAddItemList.get(i).name.isEmpty()) {
                tvItemName.setText(String.format("*%s", String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_name))));
                tvItemName.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358));
            } else {
                tvItemName.setText(mAddItemList.get(i).name);
                tvItemName.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_353c45));
            }

            TextView tvItemPrice = view.findViewById(R.id.tvItemPrice);

            // Price has three cases: empty, parsed value at or below zero, and positive. For
            // example, "" and "0" both give the red starred message, while "12.5" is formatted in
            // the currency chosen by the exact "jp01" match.
            if (mAddItemList.get(i).price.isEmpty()) {
                StringBuilder price = new StringBuilder();

                if (mAddItemList.get(i).price.isEmpty()) {
                    if (mShipOrderDetailEntity.listItems.get(0).warehouseCode.toLowerCase().equals("jp01")) {
                        price.append("*");
                        price.append(String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_price_jp)));
                        price.append(" ");
                    } else {
                        price.append("*");
                        price.append(String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_price_us)));
                    }
                }

                tvItemPrice.setText(price.toString());
                tvItemPrice.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358));
            } else if (Double.parseDouble(mAddItemList.get(i).price) <= 0) {
                StringBuilder price = new StringBuilder();

                if (Double.parseDouble(mAddItemList.get(i).price) <= 0) {
                    if (mShipOrderDetailEntity.listItems.get(0).warehouseCode.toLowerCase().equals("jp01")) {
                        price.append("*" + String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_price_jp)));
                        price.append(" ");
                    } else {
                        price.append("*" + String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_price_us)));
                    }
                }

                tvItemPrice.setText(price.toString());
                tvItemPrice.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358));
            } else {
                if (mShipOrderDetailEntity.listItems.get(0).warehouseCode.toLowerCase().equals("jp01")) {
                    // UtilityTools.formattedPrice gets true for the jp01 warehouse and false
                    // otherwise, alongside the JPY or USD format string.
                    tvItemPrice.setText(String.format(getString(R.string.fragment_create_order_item_price_jpy), UtilityTools.formattedPrice(mAddItemList.get(i).price, true)));
                } else {
                    tvItemPrice.setText(String.format(getString(R.string.fragment_create_order_item_price_usd), UtilityTools.formattedPrice(mAddItemList.get(i).price, false)));
                }
                tvItemPrice.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_353c45));
            }

            TextView tvItemQuantity = view.findViewById(R.id.tvItemQuantity);
            // Quantity follows the same empty, non-positive and positive split as price, but the
            // same message is used for both warehouses and only the valid text differs between the
            // qty_jpy and qty_usd formats.
            if (mAddItemList.get(i).qty.isEmpty()) {
                StringBuilder qty = new StringBuilder();

                if (mAddItemList.get(i).qty.isEmpty()) {
                    qty.append("*" + String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_quantity)));
                }

                tvItemQuantity.setText(qty.toString());
                tvItemQuantity.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358));
            } else if (Double.parseDouble(mAddItemList.get(i).qty) <= 0) {
                StringBuilder qty = new StringBuilder();

                if (Double.parseDouble(mAddItemList.get(i).qty) <= 0) {
                    qty.append("*" + String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_quantity)));
                }

                tvItemQuantity.setText(qty.toString());
                tvItemQuantity.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358));
            } else {
                if (mShipOrderDetailEntity.listItems.get(0).warehouseCode.toLowerCase().equals("jp01")) {
                    tvItemQuantity.setText(String.format(getString(R.string.fragment_create_order_item_qty_jpy), mAddItemList.get(i).qty));
                } else {
                    tvItemQuantity.setText(String.format(getString(R.string.fragment_create_order_item_qty_usd), mAddItemList.get(i).qty));
                }
            }


            TextView tvTypeService = view.findViewById(R.id.tvTypeService);
            // The service label appears only when the item has at least one special service.
            if (mAddItemList.get(i).spService.size() > 0) {
                tvTypeService.setVisibility(View.VISIBLE);
            } else {
                tvTypeService.setVisibility(View.GONE);
            }

            // An effectively final copy for the lambda, so each row opens its own position rather
            // than the loop's final value.
            int index = i;
            LinearLayout llItem = view.findViewById(R.id.llItemRoot);
            // Opens the editor in edit mode with this item and its index. isJP uses the exact
            // "jp01" match and isSingleExpress comes from isSkipReceive, and the result comes back
            // to onEditResult.
            llItem.setOnClickListener(v ->
                    AddItemActivity_.intent(FragmentShipOrderEditV2.this)
                            .mIndex(index)
                            .mIsCreate(false)
                            .mIsJP(mShipOrderDetailEntity.listItems.get(0).warehouseCode.toLowerCase().equals("jp01"))
                            .mIsSingleExpress(mShipOrderDetailEntity.listItems.get(0).isSkipReceive)
                            .mEntityAddItem(mAddItemList.get(index))
                            .startForResult(REQUEST_CODE_EDIT_ITEM)
            );

            LinearLayout.LayoutParams llParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Leaves 30 pixels of bottom margin between rows.
            llParams.setMargins(0, 0, 0, 30);
            view.setLayoutParams(llParams);

            llItemList.addView(view);
        }

        // The item section is hidden when the list is empty, for example after the last item is
        // removed.
        if (mAddItemList.size() > 0) {
            llItemRoot.setVisibility(View.VISIBLE);
        } else {
            llItemRoot.setVisibility(View.GONE);
        }

        // The whole screen is made visible only after the first render, which happens after the
        // detail has loaded.
        rlRoot.setVisibility(View.VISIBLE);
    }

    void doGetShipVendor() {
        // Carriers are requested for the warehouse code of the first order entry; failures show
        // the error dialog and a system error is shown only while the fragment is added.
        ApiUtil.getShipVendor(mShipOrderDetailEntity.listItems.get(0).warehouseCode, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String methodName) {
                shipVendorEntity = new ShipVendorEntity(methodName);
                setShipVendors();
            }

            @Override
            public void onFailed(String errCode) {
                showFailedDialog(errCode);
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    showServerError(getString(R.string.common_str_system_error));
                }
            }
        });


    }

    void setShipVendors() {
        // Guards against a carrier response that arrives after detach.
        if (!isAdded()) {
            return;
        }

        ArrayAdapter<?> arrayAdapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_spinner_dropdown_item, shipVendorEntity.listItems);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // Looks for the carrier whose WMS id equals the order's shipVendorId, then records it as
        // selected and shows its name on the now visible button. With no match,
        // strSelectShipVendor keeps its current value, which is empty on first load.
        for (int i = 0; i < shipVendorEntity.listItems.size(); i++) {
            if (shipVendorEntity.listItems.get(i).shipVendorWmsId.equals(mShipOrderDetailEntity.listItems.get(0).shipVendorId)) {
                strSelectShipVendor = mShipOrderDetailEntity.listItems.get(0).shipVendorId;
                btnShippingCarrier.setText(shipVendorEntity.listItems.get(i).shipVendorName);
                btnShippingCarrier.setVisibility(View.VISIBLE);
            }
        }
    }

    @Background
    void UpdateShipOrderV4() {
        JSONArray others = new JSONArray();

        // A skip_receive order sends that flag in the "others" array; otherwise the array goes out
        // empty.
        if (mShipOrderDetailEntity.listItems.get(0).isSkipReceive) {
            others.put("skip_receive");
        }

        JSONArray listItems = new JSONArray();

        try {
            // Each item becomes an object with item_id, item_name, item_price, item_qty, item_url
            // and an spservice array, in list order.
            for (int i = 0; i < mAddItemList.size(); i++) {
                JSONObject jsonObject = new JSONObject();

                Timber.d("item_id: %s", mAddItemList.get(i).id);

                jsonObject.put("item_id", mAddItemList.get(i).id);
                jsonObject.put("item_name", mAddItemList.get(i).name);
                jsonObject.put("item_price", mAddItemList.get(i).price);
                jsonObject.put("item_qty", mAddItemList.get(i).qty);
                jsonObject.put("item_url", mAddItemList.get(i).url);

                JSONArray spService = new JSONArray();
                for (int j = 0; j < mAddItemList.get(i).spService.size(); j++) {
                    spService.put(mAddItemList.get(i).spService.get(j));
                }

                jsonObject.put("spservice", spService);

                listItems.put(jsonObject);
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        // Sends the order's shipOrderId, the selected carrier id and both number fields with
        // spaces removed.
        ApiUtil.updateShipOrderV4(
                mShipOrderDetailEntity.listItems.get(0).shipOrderId,
                strSelectShipVendor,
                etItemShipNum.getText().toString().replace(" ", ""),
                etRakutenNum.getText().toString().replace(" ", ""),
                others,
                listItems,
                new OnHttpRequestStateListener() {
                    @Override
                    public void onSuccessful(String methodName) {
                        // false makes the done dialog call goBack rather than finishActivity.
                        showDoneDialog(getString(R.string.common_str_update_done), false);
                    }

                    @Override
                    public void onFailed(String errCode) {
                        showFailedDialog(errCode);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            showServerError(getString(R.string.common_str_system_error));
                        }
                    }
                });
    }

    @Background
    void doDeleteShipOrder() {
        ApiUtil.deleteShipOrderV4(mOrderId, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String methodName) {
                showDoneDialog(getString(R.string.common_str_delete_done), true);
            }

            @Override
            public void onFailed(String errCode) {
                showFailedDialog(errCode);
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    showServerError(getString(R.string.common_str_system_error));
                }
            }
        });

    }

    @UiThread
    void showServerError(String errMsg) {
        if (!isAdded()) {
            return;
        }

        mProgressDialog.dismiss();
        mListener.showMsg(errMsg);
    }

    @UiThread
    void showDoneDialog(String message, Boolean isDelete) {
        if (!isAdded()) {
            return;
        }

        mProgressDialog.dismiss();

        View view = View.inflate(getContext(), R.layout.dialog_success_v2, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        TextView tvMsg = view.findViewById(R.id.tvMsg);
        tvMsg.setText(message);

        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        // mDialog is assigned to this dialog below, before show, so the click dismisses it.
        btnConfirm.setOnClickListener(v -> {
            mDialog.dismiss();
            if (isDelete) {
                mListener.finishActivity();
            } else {
                mListener.goBack();
            }
        });

        // Not cancelable, so the user can only leave through the confirm button and its
        // navigation.
        builder.setCancelable(false);
        builder.setView(view);

        mDialog = builder.create();
        mDialog.show();
    }

    @UiThread
    void showFailedDialog(String errCode) {
        if (!isAdded()) {
            return;
        }

        mProgressDialog.dismiss();

        View view = View.inflate(getContext(), R.layout.dialog_error, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        TextView tvMsg = view.findViewById(R.id.tvMsg);
        tvMsg.setText(errCode);

        builder.setCancelable(false);
        builder.setPositiveButton(R.string.common_str_confirm, (dialog, which) -> {
            mDialog.dismiss();
        });

        builder.setView(view);

        mDialog = builder.create();
        mDialog.show();
    }

    @UiThread
    void showMsg(String msg) {
        if (isAdded()) {
            mListener.showMsg(msg);
        }
    }

    /**
     * Builds one radio button per carrier. Each button's id equals its list index, so the checked
     * id maps straight back to shipVendorEntity.listItems, and the current selection is
     * pre-checked.
     */
    private void showShippingDialog() {
        View view = View.inflate(getContext(), R.layout.dialog_select_service, null);
        RadioGroup rbGroup = view.findViewById(R.id.rbGroup);
        rbGroup.removeAllViews();

        for (int i = 0; i < shipVendorEntity.listItems.size(); i++) {
            RadioButton rbMethod = new RadioButton(getContext());
            rbMethod.setPadding(30, 0, 0, 0);
            rbMethod.setText(shipVendorEntity.listItems.get(i).shipVendorName);
            // Ids start at 0, which keeps them apart from the -1 that getCheckedRadioButtonId
            // returns when nothing is checked.
            rbMethod.setId(i);
            RadioGroup.LayoutParams rbPayParams = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT,
                    RadioGroup.LayoutParams.WRAP_CONTENT);
            rbPayParams.setMargins(30, 15, 15, 15);
            rbMethod.setLayoutParams(rbPayParams);
            rbGroup.addView(rbMethod);

            if (shipVendorEntity.listItems.get(i).shipVendorWmsId.equals(strSelectShipVendor)) {
                ((RadioButton) rbGroup.getChildAt(i)).setChecked(true);
            }
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.fragment_create_order_item_deliver_vendor);

        builder.setPositiveButton(R.string.common_str_confirm, (dialog, which) -> {
            Timber.d("rbGroup: %s", String.valueOf(rbGroup.getCheckedRadioButtonId()));
            // Nothing selected
            if (rbGroup.getCheckedRadioButtonId() < 0) {
                return;
            }
            // The checked id is used directly as the list index, for example id 2 means the third
            // carrier.
            Timber.d("rbGroup: %s", shipVendorEntity.listItems.get(rbGroup.getCheckedRadioButtonId()).shipVendorName);

            // The selection only changes on confirm, and cancel leaves strSelectShipVendor and the
            // button text as they were.
            strSelectShipVendor = shipVendorEntity.listItems.get(rbGroup.getCheckedRadioButtonId()).shipVendorWmsId;
            btnShippingCarrier.setText(shipVendorEntity.listItems.get(rbGroup.getCheckedRadioButtonId()).shipVendorName);
        });
        builder.setNegativeButton(R.string.common_str_cancel, (dialog, which) -> {

        });

        builder.setView(view);
        // Shown straight from the builder and not stored in mDialog, so the positive and negative
        // buttons close it themselves.
        builder.show();
    }

    /**
     * Asks before deleting the whole order; confirm shows the progress dialog and starts
     * doDeleteShipOrder on a background thread.
     */
    private void showConfirmDialog() {
        View view = View.inflate(getContext(), R.layout.dialog_warning_confirm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        TextView tvWarnMsg = view.findViewById(R.id.tvWarnMsg);
        tvWarnMsg.setText(R.string.common_str_dialog_confirm_delete);

        Button btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(v -> {
            mDialog.dismiss();
        });

        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        // The confirm dialog is dismissed before the progress dialog is shown, so only one dialog
        // is on screen during the delete.
        btnConfirm.setOnClickListener(v -> {
            mDialog.dismiss();
            mProgressDialog.show();
            doDeleteShipOrder();
        });

        builder.setView(view);

        mDialog = builder.create();
        mDialog.show();
    }
}
