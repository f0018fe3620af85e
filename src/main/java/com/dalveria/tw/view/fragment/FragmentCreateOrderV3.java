/*
 * Builds a shipping order on one screen: pick a warehouse, a shipping carrier and options, add
 * items, then submit. afterViews and each warehouse button start doGetShipVendor on a background
 * thread, and its callback fills the carrier button through setShipVendors on the UI thread. Item
 * add and edit screens return their results to onResult and onEditResult, which update
 * mAddItemList and redraw it through setItemList. setItemList also locks the warehouse and shows
 * or hides the create menu item. That menu item sends the order through CreateShipOrderV4, whose
 * replies reach showDoneDialog or showMsg, and both close the progress dialog.
 */
package com.dalveria.tw.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.dalveria.tw.R;
import com.dalveria.tw.data.local.sharedpreferences.DalveriaSharedPreferences;
import com.dalveria.tw.data.remote.entity.EntityAddItemInfo;
import com.dalveria.tw.data.remote.entity.ShipVendorEntity;
import com.dalveria.tw.interfaces.OnHttpRequestStateListener;
import com.dalveria.tw.utility.ApiUtil;
import com.dalveria.tw.utility.UtilityTools;
import com.dalveria.tw.view.activity.AddItemActivity_;
import com.dalveria.tw.view.activity.ShowWebActivity;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@EFragment
public class FragmentCreateOrderV3 extends Fragment {
    /**
     * Set in onAttach from the host activity and cleared in onDetach; used to report messages and
     * to leave this screen after a successful order.
     */
    private OnFragmentInteractionListener mListener;

    public FragmentCreateOrderV3() {
        // Required empty public constructor
    }

    private ProgressDialog mProgressDialog;
    /**
     * Null until the first vendor request succeeds; afterwards each success replaces it, and a
     * failure empties its list.
     */
    private ShipVendorEntity mShipVendorEntity;

    /**
     * Starts as "jp01", the same code the Japan button sets, so the first vendor load in
     * afterViews and the item price format both use that warehouse.
     */
    private String mSelectedWarehouse = "jp01";
    /**
     * Empty until vendors load; setShipVendors and the carrier dialog set it, and
     * CreateShipOrderV4 sends it with the order.
     */
    private String mSelectShipVendorId = "";
    private boolean mIsSingleExpress = false;
    private boolean mIsRakuten = false;
    /**
     * Keeps the create menu item hidden until the list has at least one item; setItemList flips it
     * and refreshes the menu.
     */
    private boolean mIsHideMenu = true;
    /**
     * Holds whichever alert dialog was shown last, so the button handlers inside the done and
     * confirm dialogs can dismiss it.
     */
    private AlertDialog mAlertDialog;
    public static final int REQUEST_CODE_ADD_ITEM = 5842;
    public static final int REQUEST_CODE_EDIT_ITEM = 5412;
    /**
     * Order items in display order; a list position is also the index passed to the edit screen
     * and returned in its result.
     */
    private ArrayList<EntityAddItemInfo> mAddItemList = new ArrayList<>();

    @ViewById(R.id.btnWarehouseJapan)
    Button btnWarehouseJapan;
    @ViewById(R.id.btnWarehouseUS)
    Button btnWarehouseUS;
    @ViewById(R.id.btnShippingCarrier)
    Button btnShippingCarrier;
    @ViewById(R.id.btnAddItem)
    Button btnAddItem;
    @ViewById(R.id.etItemShipNum)
    EditText etItemShipNum;
    @ViewById(R.id.etRakutenNum)
    EditText etRakutenNum;
    @ViewById(R.id.llServiceRoot)
    LinearLayout llServiceRoot;
    @ViewById(R.id.cbService)
    CheckBox cbService;
    @ViewById(R.id.tvSingleExpressDesc)
    TextView tvSingleExpressDesc;
    @ViewById(R.id.llRakuten)
    LinearLayout llRakuten;
    @ViewById(R.id.cbRakuten)
    CheckBox cbRakuten;
    @ViewById(R.id.tvShowRakutenDesc)
    TextView tvShowRakutenDesc;
    @ViewById(R.id.llRakutenDesc)
    LinearLayout llRakutenDesc;
    @ViewById(R.id.tvRakutenDesc)
    TextView tvRakutenDesc;
    @ViewById(R.id.rlDataArea)
    RelativeLayout rlDataArea;
    @ViewById(R.id.llItemRoot)
    LinearLayout llItemRoot;
    @ViewById(R.id.llItemList)
    LinearLayout llItemList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_create_order_v3, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement the listener; any other host makes attaching fail with
        // a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @AfterViews
    void afterViews() {
        setHasOptionsMenu(true);
        mProgressDialog = new ProgressDialog(getContext());
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(getString(R.string.common_str_waiting));

        // Keeps mIsSingleExpress equal to the checkbox, including changes made in code through
        // setChecked.
        cbService.setOnCheckedChangeListener(onCheckedChangeListener);

        mIsHideMenu = true;

        etRakutenNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any non-space character ticks the Rakuten box and sets the flag, and text with
                // only spaces clears both. For example "  " gives false, and "12 34" gives true.
                if(s.toString().replace(" ","").isEmpty()){
                    mIsRakuten = false;
                    cbRakuten.setChecked(false);
                }else{
                    mIsRakuten = true;
                    cbRakuten.setChecked(true);
                }
            }
        });

        tvShowRakutenDesc.setText(Html.fromHtml(getString(R.string.rakuten_qualify_desc)));

        // Redraws the menu now, so the create item starts hidden while the item list is empty.
        requireActivity().invalidateOptionsMenu();
        // Loads carriers for the default warehouse; the data area stays hidden until
        // setShipVendors shows it.
        doGetShipVendor();
    }

    @Override
    public void onDestroy() {
        Timber.d("onCreate()");
        super.onDestroy();
    }

    public interface OnFragmentInteractionListener {
        void toWaitingFragment();

        void showMsg(String msg);
    }

    @Click(R.id.btnWarehouseJapan)
    void btnWarehouseJapan() {
        // Changing the warehouse reloads the carrier list, and setShipVendors then selects that
        // list's first carrier.
        mSelectedWarehouse = "jp01";
        doGetShipVendor();
        setButton(true, btnWarehouseJapan);
        setButton(false, btnWarehouseUS);
        llRakuten.setVisibility(View.VISIBLE);
        llRakutenDesc.setVisibility(View.VISIBLE);
        llServiceRoot.setVisibility(View.VISIBLE);
    }

    @Click(R.id.btnWarehouseUS)
    void btnWarehouseUS() {
        mSelectedWarehouse = "us01";
        doGetShipVendor();
        setButton(false, btnWarehouseJapan);
        setButton(true, btnWarehouseUS);
        // The service and Rakuten sections are hidden for "us01", so their flags and checkboxes
        // are also reset and a hidden option is never sent.
        llServiceRoot.setVisibility(View.GONE);
        llRakuten.setVisibility(View.GONE);
        mIsRakuten = false;
        llRakutenDesc.setVisibility(View.GONE);
        cbRakuten.setChecked(false);
        mIsSingleExpress = false;
        cbService.setChecked(false);
    }

    @Click(R.id.btnShippingCarrier)
    void btnShippingCarrier() {
        showShippingDialog();
    }

    @Click(R.id.btnAddItem)
    void btnAddItem() {
        // A new item gets the next free index, and a null entity means the add screen starts
        // empty.
        AddItemActivity_
                .intent(this)
                .mIndex(mAddItemList.size())
                .mIsCreate(true)
                .mIsJP(mSelectedWarehouse.equals("jp01"))
                .mIsSingleExpress(mIsSingleExpress)
                .mEntityAddItem(null)
                .startForResult(REQUEST_CODE_ADD_ITEM);
    }

    @Click(R.id.llSingleExpress)
    void llSingleExpress() {
        // Express can be turned off at any time. Turning it on while any item has special services
        // first asks for confirmation, and confirming clears those services.
        if (hasService()) {
            if (!mIsSingleExpress) {
                showConfirmDialog();
            } else {
                setExpress();
            }
        } else {
            setExpress();
        }
    }

    private void setExpress() {
        // Flips the express flag and its checkbox together; the checkbox listener would set the
        // same value again.
        if (!mIsSingleExpress) {
            mIsSingleExpress = true;
            cbService.setChecked(true);
        } else {
            mIsSingleExpress = false;
            cbService.setChecked(false);
        }
    }

    @Click(R.id.llRakuten)
    void llRakuten() {
        // Toggles only the flag and checkbox and leaves the number field alone, so the box can be
        // ticked with an empty number; the create check then blocks it.
        if (!mIsRakuten) {
            mIsRakuten = true;
            cbRakuten.setChecked(true);
        } else {
            mIsRakuten = false;
            cbRakuten.setChecked(false);
        }
    }

    @Click(R.id.tvShowRakutenDesc)
    void tvShowRakutenDesc() {
        String url = "https://www.forwarder.example/en-us/event/rakuten_campaign";
        // Picks the campaign page for the saved language, and any other language keeps the first
        // URL.
        switch (DalveriaSharedPreferences.getLanguageType()) {
            case TRADITIONAL_CHINESE:
                url = "https://www.forwarder.example/zh-tw/event/rakuten_campaign";
                break;
            case SIMPLIFIED_CHINESE:
                url = "https://www.forwarder.example/zh-cn/event/rakuten_campaign";
                break;
            case JAPANESE:
                url = "https://www.forwarder.example/ja-jp/event/rakuten_campaign";
                break;
            default:
                break;
        }
        Bundle b = new Bundle();
        b.putString("url", url);
        UtilityTools.ChangeActivity(requireContext(), ShowWebActivity.class, b);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
        super.onCreateOptionsMenu(menu, menuInflater);
        menuInflater.inflate(R.menu.menu_create_text, menu);
        // Runs again on every invalidateOptionsMenu call, so the item's visibility always follows
        // mIsHideMenu.
        if (mIsHideMenu) {
            menu.findItem(R.id.action_create).setVisible(false);
        } else {
            menu.findItem(R.id.action_create).setVisible(true);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create) {
            // With Rakuten on, the number needs at least 22 characters after spaces are removed.
            // For example "1234 5678" has 8 and is rejected, and the order is not sent.
            if (mIsRakuten&&(etRakutenNum.getText().toString().replace(" ", "").isEmpty()||etRakutenNum.getText().toString().replace(" ", "").length()<22)) {
                mListener.showMsg(getString(R.string.rakuten_num_empty));
            } else {
                // The progress dialog is not cancelable and is closed only by showDoneDialog or
                // showMsg when the request answers.
                mProgressDialog.show();
                CreateShipOrderV4();
            }
            return true;
        }
        return false;
    }

    @OnActivityResult(REQUEST_CODE_ADD_ITEM)
    void onResult(int resultCode, Intent data) {
        Timber.d("resultCode: %s", String.valueOf(resultCode));
        EntityAddItemInfo item;
        // -1 is Activity.RESULT_OK; cancelled results and results without extras leave the list
        // unchanged.
        if (resultCode == -1 && data != null) {
            Bundle extra = data.getExtras();
            if (extra != null) {
                item = (EntityAddItemInfo) extra.getSerializable("entity");
                if (item != null) {
                    Timber.d("item: %s", item.name);
                    mAddItemList.add(item);
                    setItemList();
                }
            }
        }
    }

    @OnActivityResult(REQUEST_CODE_EDIT_ITEM)
    void onEditResult(int resultCode, Intent data) {
        EntityAddItemInfo item;

        if (resultCode == -1 && data != null) {
            Bundle extra = data.getExtras();
            if (extra != null) {
                item = (EntityAddItemInfo) extra.getSerializable("entity");
                // The edit screen returns the index it was opened with, which setItemList took
                // from the item's position at the last redraw.
                int index = extra.getInt("index");
                if (item != null) {
                    Timber.d("item: %s", item.name);
                    // Removing and then inserting at the same index replaces the item and keeps
                    // its position.
                    mAddItemList.remove(index);
                    mAddItemList.add(index, item);
                } else {
                    // No entity returned means the item was deleted
                    Timber.d("remove item index: %s", String.valueOf(index));
                    // Deleting shifts later items down by one, so setItemList below rebuilds every
                    // row and its click index.
                    mAddItemList.remove(index);
                }
                setItemList();
            }
        }
    }

    @Background
    void doGetShipVendor() {
        // Runs on a background thread, and the callbacks reach the views only through the
        // UI-thread methods setShipVendors and showMsg.
        ApiUtil.getShipVendor(mSelectedWarehouse, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String msg) {
                mShipVendorEntity = new ShipVendorEntity(msg);
                setShipVendors();
            }

            @Override
            public void onError() {
                clearShipVendors();
                if (isAdded()) {
                    // getString needs an attached fragment, so the error text is looked up only
                    // while the fragment is added.
                    showMsg(getString(R.string.common_str_system_error));
                }
            }

            @Override
            public void onFailed(String msg) {
                clearShipVendors();
                showMsg(msg);
            }
        });
    }

    private void clearShipVendors() {
        // Before the first successful load there is no entity, and nothing is cleared or redrawn.
        if (mShipVendorEntity != null) {
            mShipVendorEntity.listItems.clear();
            setShipVendors();
        }
    }

    @UiThread
    void setShipVendors() {
        if (isAdded()) {
            // Always selects the first carrier in the new list. With an empty list the id becomes
            // empty and the carrier button is hidden, so the carrier dialog cannot open.
            if (mShipVendorEntity.listItems.size() > 0) {
                mSelectShipVendorId = mShipVendorEntity.listItems.get(0).shipVendorWmsId;
                btnShippingCarrier.setText(mShipVendorEntity.listItems.get(0).shipVendorName);
                btnShippingCarrier.setVisibility(View.VISIBLE);
            } else {
                mSelectShipVendorId = "";
                btnShippingCarrier.setVisibility(View.GONE);
            }

            // Shown after any finished load, even an empty one, so the form appears once the first
            // request answers.
            rlDataArea.setVisibility(View.VISIBLE);
        }
    }

    @Background
    void CreateShipOrderV4() {
        JSONArray jsonFlags = new JSONArray();
        // Single express is sent as the "skip_receive" flag; without it the flags array is sent
        // empty.
        if (mIsSingleExpress) {
            jsonFlags.put("skip_receive");
        }

        JSONArray jsonItems = new JSONArray();
        // If a JSONException occurs, the loop stops and the error is logged; the request below
        // still goes out with the items built so far.
        try {
            for (int i = 0; i < mAddItemList.size(); i++) {
                JSONObject item = new JSONObject();
                item.put("item_name", mAddItemList.get(i).name);
                item.put("item_price", mAddItemList.get(i).price);
                item.put("item_qty", mAddItemList.get(i).qty);
                item.put("item_url", mAddItemList.get(i).url);
                JSONArray serviceArray = new JSONArray();
                // Each item's special services are copied one by one into a JSON array.
                for (int j = 0; j < mAddItemList.get(i).spService.size(); j++) {
                    serviceArray.put(mAddItemList.get(i).spService.get(j));
                }
                item.put("spservice", serviceArray);
                jsonItems.put(item);
            }
        } catch (JSONException jsonException) {
            Timber.e(jsonException);
        }

        ApiUtil.createShipOrderV4(mSelectedWarehouse, mSelectShipVendorId, etItemShipNum.getText().toString(),
                mIsRakuten ? etRakutenNum.getText().toString() : "", jsonFlags, jsonItems, new OnHttpRequestStateListener() {
                    @Override
                    public void onSuccessful(String msg) {
                        // Each reply goes through a UI-thread method that closes the progress
                        // dialog opened by onOptionsItemSelected.
                        showDoneDialog();
                    }

                    @Override
                    public void onFailed(String msg) {
                        showMsg(msg);
                    }

                    @Override
                    public void onError() {
                        showMsg(getString(R.string.common_str_system_error));
                    }
                });
    }

    @UiThread
    void showDoneDialog() {
        // When the fragment has already been detached, the reply is ignored.
        if (isAdded()) {
            mProgressDialog.dismiss();

            View v = View.inflate(getContext(), R.layout.dialog_success_v2, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            ((TextView) v.findViewById(R.id.tvMsg)).setText(R.string.fragment_create_order_done);

            ((Button) v.findViewById(R.id.btnConfirm)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog cannot be cancelled, so this button is the only way out, and it
                    // moves the host to the waiting screen.
                    mAlertDialog.dismiss();
                    mListener.toWaitingFragment();
                }
            });

            builder.setCancelable(false);
            builder.setView(v);

            mAlertDialog = builder.create();
            mAlertDialog.show();
        }
    }

    @UiThread
    void showMsg(String msg) {
        if (isAdded()) {
            // Closing a progress dialog that is not showing is harmless, so vendor load errors can
            // also pass through here.
            mProgressDialog.dismiss();
            mListener.showMsg(msg);
        }
    }

    private void setButton(Boolean selected, Button target) {
        UtilityTools.setButtonBackgroundV2(getContext(), selected, target);
    }

    private CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Only the service checkbox changes state here; other buttons using this listener are
            // ignored.
            if (buttonView.getId() == cbService.getId()) {
                mIsSingleExpress = isChecked;
            }
        }
    };

    private void showShippingDialog() {
        View v = View.inflate(getContext(), R.layout.dialog_select_service, null);
        final RadioGroup rbGroup = v.findViewById(R.id.rbGroup);
        // The group is cleared before the buttons are added, so their positions match their ids
        // and the list indexes.
        rbGroup.removeAllViews();

        // Radio button ids are the indexes into the vendor list
        for (int i = 0; i < mShipVendorEntity.listItems.size(); i++) {
            RadioButton b = new RadioButton(getContext());
            b.setPadding(30, 0, 0, 0);
            b.setText(mShipVendorEntity.listItems.get(i).shipVendorName);
            b.setId(i);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
                    RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.setMargins(30, 15, 15, 15);
            b.setLayoutParams(params);
            rbGroup.addView(b);

            // Pre-checks the current carrier. Because ids equal positions, child i is the button
            // just added for item i.
            if (mShipVendorEntity.listItems.get(i).shipVendorWmsId.equals(mSelectShipVendorId)) {
                ((RadioButton) rbGroup.getChildAt(i)).setChecked(true);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        builder.setTitle(R.string.fragment_create_order_item_deliver_vendor);
        builder.setPositiveButton(R.string.common_str_confirm, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                Timber.d("rbGroup: %s", String.valueOf(rbGroup.getCheckedRadioButtonId()));
                // getCheckedRadioButtonId returns -1 when nothing is checked, and then the current
                // carrier stays selected.
                if (rbGroup.getCheckedRadioButtonId() >= 0) {
                Timber.d("rbGroup: %s", mShipVendorEntity.listItems.get(rbGroup.getCheckedRadioButtonId()).shipVendorName);
                mSelectShipVendorId = mShipVendorEntity.listItems.get(rbGroup.getCheckedRadioButtonId()).shipVendorWmsId;
                btnShippingCarrier.setText(mShipVendorEntity.listItems.get(rbGroup.getCheckedRadioButtonId()).shipVendorName);
                }
            }
        });

        // Cancel only closes the dialog; the selection changes only on confirm.
        builder.setNegativeButton(R.string.common_str_cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setView(v);
        builder.show();
    }

    private void setItemList() {
        // The list is rebuilt from scratch after each change, so row numbers and click indexes
        // always match positions in mAddItemList.
        llItemList.removeAllViews();

        for (int i = 0; i < mAddItemList.size(); i++) {
            // Each row's click handler keeps its own index; a redraw after any add or delete
            // replaces those handlers.
            final int finalI = i;
            View v = View.inflate(getContext(), R.layout.item_added_item, null);
            TextView tvItemIndex = (TextView) v.findViewById(R.id.tvItemIndex);
            // Rows are numbered from 1, so index 0 shows as "1".
            tvItemIndex.setText(String.valueOf(i + 1));
            TextView tvItemName = (TextView) v.findViewById(R.id.tvItemName);
            tvItemName.setText(mAddItemList.get(i).name);
            TextView tvItemPrice = (TextView) v.findViewById(R.id.tvItemPrice);
            // "jp01" items show yen prices and all others show dollars, both through the same
            // format helper.
            if (mSelectedWarehouse.equals("jp01")) {
                tvItemPrice.setText(String.format(getString(R.string.fragment_create_order_item_price_and_qty_jpy), UtilityTools.formattedPrice(mAddItemList.get(i).price, true), mAddItemList.get(i).qty));
            } else {
                tvItemPrice.setText(String.format(getString(R.string.fragment_create_order_item_price_and_qty_usd), UtilityTools.formattedPrice(mAddItemList.get(i).price, false), mAddItemList.get(i).qty));
            }
            TextView tvTypeService = (TextView) v.findViewById(R.id.tvTypeService);
            // The tag shows that an item has special services, the case that makes turning on
            // express ask for confirmation.
            if (mAddItemList.get(i).spService.size() > 0) {
                tvTypeService.setVisibility(View.VISIBLE);
            } else {
                tvTypeService.setVisibility(View.GONE);
            }

            ((LinearLayout) v.findViewById(R.id.llItemRoot)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening an existing item uses the edit request code, so the result reaches
                    // onEditResult with this index.
                    AddItemActivity_
                            .intent(FragmentCreateOrderV3.this)
                            .mIndex(finalI)
                            .mIsCreate(true)
                            .mIsJP(mSelectedWarehouse.equals("jp01"))
                            .mIsSingleExpress(mIsSingleExpress)
                            .mEntityAddItem(mAddItemList.get(finalI))
                            .startForResult(REQUEST_CODE_EDIT_ITEM);
                }
            });

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.setMargins(0, 0, 0, 30);
            v.setLayoutParams(params);
            llItemList.addView(v);
        }

        // Lock the warehouse choice once items have been added
        if (mAddItemList.size() > 0) {
            // While any items exist, the chosen warehouse button is greyed out and disabled and
            // the other is hidden, so items and warehouse always match.
            if (mSelectedWarehouse.equals("jp01")) {
                btnWarehouseJapan.setBackgroundResource(R.drawable.shape_corner_solid_cccccc);
                btnWarehouseJapan.setEnabled(false);
                btnWarehouseUS.setVisibility(View.GONE);
            } else {
                btnWarehouseUS.setBackgroundResource(R.drawable.shape_corner_solid_cccccc);
                btnWarehouseUS.setEnabled(false);
                btnWarehouseJapan.setVisibility(View.GONE);
            }

            mIsHideMenu = false;
            requireActivity().invalidateOptionsMenu();
            llItemRoot.setVisibility(View.VISIBLE);
        } else {
            // When the list is empty again, both warehouse buttons come back and the current one
            // is shown as selected.
            if (mSelectedWarehouse.equals("jp01")) {
                btnWarehouseJapan.setBackgroundResource(R.drawable.bg_create_order_function_button_selected);
                btnWarehouseJapan.setEnabled(true);
                btnWarehouseUS.setVisibility(View.VISIBLE);
            } else {
                btnWarehouseUS.setBackgroundResource(R.drawable.bg_create_order_function_button_selected);
                btnWarehouseUS.setEnabled(true);
                btnWarehouseJapan.setVisibility(View.VISIBLE);
            }

            // With no items the create item is hidden again, so an empty order cannot be sent.
            mIsHideMenu = true;
            requireActivity().invalidateOptionsMenu();
            llItemRoot.setVisibility(View.GONE);
        }
    }

    private boolean hasService() {
        // Returns true as soon as one item has any special service, and false for an empty list.
        for (int i = 0; i < mAddItemList.size(); i++) {
            if (mAddItemList.get(i).spService.size() > 0) {
                return true;
            }
        }

        return false;
    }

    private void showConfirmDialog() {
        View view = View.inflate(requireContext(), R.layout.dialog_warning_confirm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        ((TextView) view.findViewById(R.id.tvWarnMsg)).setText(R.string.fragment_create_order_single_express_confirm);

        Button btnCancel = (Button) view.findViewById(R.id.btnCancel);
        btnCancel.setText(R.string.common_str_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mAlertDialog.dismiss();
            }
        });

        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        btnConfirm.setText(R.string.common_str_confirm_2);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirming turns express on and clears all item services; cancel changes nothing
                // and leaves express off.
                mAlertDialog.dismiss();
                clearAllService();
            }
        });

        builder.setView(view);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    private void clearAllService() {
        // Only reached while express is off, so this toggle turns it on.
        setExpress();
        for (int i = 0; i < mAddItemList.size(); i++) {
            // Clears each item's service list in place, and the redraw below then hides every
            // service tag.
            mAddItemList.get(i).spService.clear();
        }
        setItemList();
    }
}
