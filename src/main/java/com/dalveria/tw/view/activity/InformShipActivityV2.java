/*
 * Confirms shipment for the orders passed in through mSelectedList: the user picks a destination,
 * a shipping method (direct, include_tax or cbe), optional enhanced packing and a notice, then
 * submits. afterViews starts three independent requests (country list, tax instructions,
 * ship-order detail); the detail response builds one row per shipment and collects warning text
 * into mStringBuilder. Changes to the destination view's tag and the method buttons update
 * mShipMethod, mIsEnhance and the visibility of the web view and per-row fee texts. Submitting
 * goes through checkData, then an optional warning confirmation, then doInformShip, whose response
 * ends in a done, warning or failure dialog.
 */
package com.dalveria.tw.view.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dalveria.tw.R;
import com.dalveria.tw.data.local.sharedpreferences.DalveriaSharedPreferences;
import com.dalveria.tw.data.remote.entity.CountryListEntity;
import com.dalveria.tw.data.remote.entity.IncludeTaxInstructionV4Entity;
import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity;
import com.dalveria.tw.data.remote.entity.ShipOrderDetailEntity;
import com.dalveria.tw.interfaces.OnHttpRequestStateListener;
import com.dalveria.tw.utility.ApiUtil;
import com.dalveria.tw.utility.UtilityTools;
import com.dalveria.tw.view.fragment.AreaBottomSheetDialogFragment;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterTextChange;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@EActivity(R.layout.activity_inform2_ship_v2)
public class InformShipActivityV2 extends BaseActivity {

    @ViewById(R.id.scrollView)
    ScrollView scrollView;
    @ViewById(R.id.btnIncludeTax)
    Button btnIncludeTax;
    @ViewById(R.id.btnCBE)
    Button btnCBE;
    @ViewById(R.id.btnDirect)
    Button btnDirect;
    @ViewById(R.id.btnEnhance)
    Button btnEnhance;

    @ViewById(R.id.frameWebView)
    FrameLayout frameWebView;
    @ViewById(R.id.webViewContent)
    WebView webViewContent;
    @ViewById(R.id.tvSingleExpressDesc)
    TextView tvSingleExpressDesc;
    @ViewById(R.id.edNotice)
    EditText edNotice;
    @ViewById(R.id.tvSelectCountry)
    TextView tvSelectCountry;
    @ViewById(R.id.tvEnhanceDesc)
    TextView tvEnhanceDesc;

    @ViewById(R.id.llSingleExpress)
    LinearLayout llSingleExpress;
    @ViewById(R.id.llItems)
    LinearLayout llItems;
    @ViewById(R.id.llEnhanceBlock)
    LinearLayout llEnhanceBlock;

    @ViewById(R.id.llChooseShipMethod)
    LinearLayout llChooseShipMethod;

    /**
     * Orders chosen on the previous screen; their shipOrderId values feed both the detail request
     * and the final submit request.
     */
    @Extra
    ArrayList<MemberSiteOrderListEntity.ListItem> mSelectedList = new ArrayList<>();

    private AlertDialog mAlertDialog;
    private CountryListEntity countryListEntity;
    private IncludeTaxInstructionV4Entity includeTaxInstructionV4Entity;
    private ShipOrderDetailEntity mShipOrderDetailEntity;
    /**
     * Holds only "direct", "include_tax" or "cbe" as set in this class; it is sent unchanged to
     * the submit request and also decides whether the enhance flag is sent.
     */
    private String mShipMethod = "direct";
    /**
     * Toggled by btnEnhance and cleared when the non-JP branch selects include_tax; doInformShip
     * sends "1" only when this is true and the method is not include_tax.
     */
    private boolean mIsEnhance;
    /**
     * Result code set when the user confirms either the done dialog or the warning dialog, just
     * before the activity finishes.
     */
    public static final int INT_INFORM_DONE = 3652;

    /**
     * Starts true and is overwritten from shipInformCheck.canUseCbe once the detail response
     * arrives; it is read only in the JP branch for tag "9".
     */
    private boolean mCanShowCBE = true;
    @Extra
    Boolean mIsJP;

    /**
     * Joined contraband and over-price messages from the detail response; a non-empty value makes
     * checkData ask for confirmation before a CBE submit.
     */
    private final StringBuilder mStringBuilder = new StringBuilder();
    /**
     * Two entries per row, the CBE fee view and the split-message view, so that
     * setTextViewsVisible can show or hide them together across all rows.
     */
    private final ArrayList<TextView> mTextViews = new ArrayList<>();

    /**
     * Opens ShowWebActivity with the packing URL from shared preferences under the "url" key.
     */
    @Click(R.id.tvSingleExpressDesc)
    void tvEnhanceDesc() {
        Bundle bundle = new Bundle();
        bundle.putString("url", DalveriaSharedPreferences.getStrengthPackingUrl());
        UtilityTools.ChangeActivity(this, ShowWebActivity.class, bundle);
    }

    /**
     * If the country list has not arrived yet, this tap only starts a new fetch; the list appears
     * on a later tap after that fetch succeeds.
     */
    @Click(R.id.tvSelectCountry)
    void tvSelectCountry() {
        if (countryListEntity != null) {
            showCountryList();
        } else {
            getCountries();
        }
    }

    /**
     * Runs whenever the destination text changes and reads the destination id from the view's tag,
     * not its text.
     */
    @AfterTextChange(R.id.tvSelectCountry)
    void tvSelectCountry(Editable editable) {
        Timber.d("tvSelectCountry: %s", tvSelectCountry.getTag().toString());
        // Non-JP: the CBE button is always hidden. Tag "9" forces include_tax, shows the
        // instructions and the method chooser and clears enhanced packing; any other tag falls
        // back to direct and shows the enhance block instead.
        if (!mIsJP) {
            btnCBE.setVisibility(View.GONE);
            if (tvSelectCountry.getTag().toString().equals("9")) {
                UtilityTools.setButtonBackground(InformShipActivityV2.this, false, btnDirect);
                UtilityTools.setButtonBackground(InformShipActivityV2.this, true, btnIncludeTax);
                mShipMethod = "include_tax";
                if (includeTaxInstructionV4Entity != null) {
                    // If the instructions have not arrived yet, the frame is still made visible
                    // with whatever the web view last loaded.
                    setWebViewContent(includeTaxInstructionV4Entity.style, includeTaxInstructionV4Entity.usDataObject.descriptions.get(0).content);
                }
                frameWebView.setVisibility(View.VISIBLE);
                llEnhanceBlock.setVisibility(View.GONE);
                llChooseShipMethod.setVisibility(View.VISIBLE);

                //cancel enhance packing
                mIsEnhance = false;
                UtilityTools.setButtonBackground(InformShipActivityV2.this, false, btnEnhance);
            } else {
                llEnhanceBlock.setVisibility(View.VISIBLE);
                llChooseShipMethod.setVisibility(View.GONE);
                mShipMethod = "direct";
            }
        } else {
            // JP branch always resets to direct first; for tag "9" the chooser appears only when
            // CBE is allowed, with the include-tax button hidden so the choice is direct or CBE.
            mShipMethod = "direct";
            if (tvSelectCountry.getTag().toString().equals("9")) {
                if (mCanShowCBE) {
                    UtilityTools.setButtonBackground(this, true, btnDirect);
                    UtilityTools.setButtonBackground(this, false, btnIncludeTax);
                    UtilityTools.setButtonBackground(this, false, btnCBE);
                    frameWebView.setVisibility(View.GONE);
                    btnIncludeTax.setVisibility(View.GONE);
                    llChooseShipMethod.setVisibility(View.VISIBLE);
                    setTextViewsVisible(false);
                }
            } else {
                setTextViewsVisible(false);
                llChooseShipMethod.setVisibility(View.GONE);
            }
        }
    }

    @Click(R.id.btnEnhance)
    void btnEnhance() {
        // The assignment inside the argument flips the flag and passes the new value, so the
        // highlight and mIsEnhance change together.
        UtilityTools.setButtonBackground(this, (mIsEnhance = !mIsEnhance), btnEnhance);
    }

    @Click(R.id.btnDirect)
    void btnDirect() {
        UtilityTools.setButtonBackground(this, true, btnDirect);
        UtilityTools.setButtonBackground(this, false, btnIncludeTax);
        UtilityTools.setButtonBackground(this, false, btnCBE);
        // Choosing direct hides the instruction frame and every per-row fee and split text, and
        // shows the enhance block again.
        mShipMethod = "direct";

        llSingleExpress.setVisibility(View.GONE);
        llEnhanceBlock.setVisibility(View.VISIBLE);
        frameWebView.setVisibility(View.GONE);
        setTextViewsVisible(false);
    }

    @Click(R.id.btnIncludeTax)
    void btnIncludeTax() {
        // Shows the first description of usDataObject; if the instructions are still loading the
        // frame shows the previous content.
        if (includeTaxInstructionV4Entity != null) {
            setWebViewContent(includeTaxInstructionV4Entity.style, includeTaxInstructionV4Entity.usDataObject.descriptions.get(0).content);
        }
        frameWebView.setVisibility(View.VISIBLE);
        UtilityTools.setButtonBackground(this, false, btnDirect);
        UtilityTools.setButtonBackground(this, true, btnIncludeTax);
        mShipMethod = "include_tax";

        llEnhanceBlock.setVisibility(View.GONE);
        // post defers the scroll until after the visibility changes are laid out, so fullScroll
        // reaches the new bottom.
        scrollView.post(() -> scrollView.fullScroll(ScrollView.FOCUS_DOWN));
        setTextViewsVisible(false);

    }

    @Click(R.id.btnCBE)
    void btnCBE() {
        if (includeTaxInstructionV4Entity != null) {
            // CBE shows the first description of jpDataObject and then reveals only those per-row
            // fee and split texts that have content.
            setWebViewContent(includeTaxInstructionV4Entity.style, includeTaxInstructionV4Entity.jpDataObject.descriptions.get(0).content);
        }
        frameWebView.setVisibility(View.VISIBLE);
        UtilityTools.setButtonBackground(InformShipActivityV2.this, true, btnCBE);
        UtilityTools.setButtonBackground(InformShipActivityV2.this, false, btnDirect);
        mShipMethod = "cbe";
        setTextViewsVisible(true);
    }

    @Click(R.id.btnDoInformShip)
    void btnDoInformShip() {
        // All submit validation happens in checkData.
        checkData();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
    }

    @AfterViews
    @Override
    public void afterViews() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        setTitle(R.string.inform_ship_confirm);
        // The three requests run without any ordering between them; each response handler updates
        // only its own state.
        getCountries();
        getNoticeList();

        tvEnhanceDesc.setText(Html.fromHtml(getString(R.string.single_express_desc)));
        // mOrderIds must be filled before getShipOrderDetail, which sends this list.
        for (int i = 0; i < mSelectedList.size(); i++) {
            mOrderIds.add(mSelectedList.get(i).shipOrderId);
        }

        getShipOrderDetail();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The toolbar up arrow behaves exactly like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onDestroy() {
        Timber.d("onDestroy()");
        super.onDestroy();
    }

    /**
     * Filled once in afterViews from mSelectedList and only read by getShipOrderDetail.
     */
    private final ArrayList<String> mOrderIds = new ArrayList<>();

    void getShipOrderDetail() {

        // On success the response is parsed and the rows rebuilt; failures only show a message
        // through showMsg.
        ApiUtil.getShipOrderDetail(mOrderIds, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String jsonData) {
                mShipOrderDetailEntity = new ShipOrderDetailEntity(jsonData);
                setList();
            }

            @Override
            public void onFailed(String errorMsg) {
                showMsg(errorMsg);
            }

            @Override
            public void onError() {
                showMsg(getString(R.string.common_str_system_error));
            }
        });
    }

    void setList() {
        // Clearing rows, warnings and tracked views first lets setList run again without
        // duplicating anything.
        llItems.removeAllViews();
        mStringBuilder.setLength(0);
        mTextViews.clear();
        if (mShipOrderDetailEntity.shipInformCheck != null) {
            // Warnings are joined with a newline only when both exist: contraband "A" and
            // over-price "B" give "A\nB"; only "B" gives "B".
            mCanShowCBE = mShipOrderDetailEntity.shipInformCheck.canUseCbe;
            if (!mShipOrderDetailEntity.shipInformCheck.contraBandMessage.isEmpty()) {
                mStringBuilder.append(mShipOrderDetailEntity.shipInformCheck.contraBandMessage);
            }

            if (!mShipOrderDetailEntity.shipInformCheck.overPriceMessage.isEmpty()) {
                if (!mStringBuilder.toString().isEmpty()) {
                    mStringBuilder.append("\n");
                }
                mStringBuilder.append(mShipOrderDetailEntity.shipInformCheck.overPriceMessage);
            }
        }
        // One row per listItem; the row shows the first entry of that listItem's items.
        for (int i = 0; i < mShipOrderDetailEntity.listItems.size(); i++) {
            Timber.d("shiporderitems_id: %s", mSelectedList.get(i).shipOrderItemsId);
            Timber.d("itemid: %s", mShipOrderDetailEntity.listItems.get(i).items.get(0).id);
            View v = View.inflate(this, R.layout.item_inform_product, null);
            TextView tvWarehouse = (TextView) v.findViewById(R.id.tvWarehouse);
            tvWarehouse.setText(mShipOrderDetailEntity.listItems.get(i).warehouseName);
            // The color test is a case-sensitive contains, while the badge below uses a lowercased
            // prefix: "jp1" counts as jp for both, "us-jp" only for the color.
            if (mShipOrderDetailEntity.listItems.get(i).warehouseCode.contains("jp")) {
                tvWarehouse.setTextColor(ContextCompat.getColor(this, R.color.color_005f95));
            } else {
                tvWarehouse.setTextColor(ContextCompat.getColor(this, R.color.color_0087d3));
            }
            ImageView imgRakuten = (ImageView) v.findViewById(R.id.imgRakuten);
            // The Rakuten icon appears only when rakutenUncheckedNumber is non-empty.
            if (mShipOrderDetailEntity.listItems.get(i).rakutenUncheckedNumber.isEmpty()) {
                imgRakuten.setVisibility(View.GONE);
            } else {
                imgRakuten.setVisibility(View.VISIBLE);
            }

            TextView tvItemCount = (TextView) v.findViewById(R.id.tvItemCount);
            // Starts as the first item's qty and is replaced by totalItemsQty below when that is
            // non-empty and the row is not skip-receive.
            tvItemCount.setText(mShipOrderDetailEntity.listItems.get(i).items.get(0).qty);
            TextView tvItemName = (TextView) v.findViewById(R.id.tvItemName);
            tvItemName.setText(mShipOrderDetailEntity.listItems.get(i).items.get(0).name);
            TextView tvWeight = (TextView) v.findViewById(R.id.tvReceivedWeight);
            tvWeight.setText(String.format(getString(R.string.inform_ship_weight_count), mShipOrderDetailEntity.listItems.get(i).totalItemsWeight));

            TextView tvTypeExpress = (TextView) v.findViewById(R.id.tvTypeExpress);
            TextView tvTypeService = (TextView) v.findViewById(R.id.tvTypeService);
            LinearLayout llItemCount = (LinearLayout) v.findViewById(R.id.llItemCount);
            // Skip-receive rows show the express tag, which opens showExpressDialog; other rows
            // show the count badge instead.
            if (mShipOrderDetailEntity.listItems.get(i).isSkipReceive) {
                tvTypeExpress.setVisibility(View.VISIBLE);
                tvTypeService.setVisibility(View.GONE);
                tvTypeExpress.setOnClickListener(v1 -> showExpressDialog());
            } else {
                tvTypeExpress.setVisibility(View.GONE);
                if (!mShipOrderDetailEntity.listItems.get(i).totalItemsQty.isEmpty()) {
                    if (mShipOrderDetailEntity.listItems.get(i).warehouseCode.toLowerCase().startsWith("jp")) {
                        llItemCount.setBackgroundResource(R.drawable.bg_box_count_jp);
                    } else {
                        llItemCount.setBackgroundResource(R.drawable.bg_box_count_us);
                    }
                    tvItemCount.setText(mShipOrderDetailEntity.listItems.get(i).totalItemsQty);
                    llItemCount.setVisibility(View.VISIBLE);
                } else {
                    llItemCount.setVisibility(View.GONE);
                }
            }

            TextView tvCBEFee = (TextView) v.findViewById(R.id.tvCBEFee);
            // Registered whatever its content, so setTextViewsVisible still controls it.
            mTextViews.add(tvCBEFee);
            if (mShipOrderDetailEntity.listItems.get(i).totalTaxPrice.isEmpty()) {
                tvCBEFee.setVisibility(View.GONE);
            } else {
                // totalTaxPrice must be numeric text here; a value of 0 or below leaves the text
                // empty, so choosing CBE later keeps it hidden.
                if (Double.parseDouble(mShipOrderDetailEntity.listItems.get(i).totalTaxPrice) > 0) {
                    tvCBEFee.setText(String.format(getString(R.string.cbe_total_format),
                            UtilityTools.formattedPrice(mShipOrderDetailEntity.listItems.get(i).totalTaxPrice, mShipOrderDetailEntity.listItems.get(i).warehouseCode.toLowerCase().startsWith("jp"))));
                }
            }

            TextView tvSplitMsg = (TextView) v.findViewById(R.id.tvSplitMsg);
            mTextViews.add(tvSplitMsg);
            // An empty split message leaves the view empty, which setTextViewsVisible(true) turns
            // into GONE.
            if (!mShipOrderDetailEntity.listItems.get(i).includeSplitMessage.isEmpty()) {
                tvSplitMsg.setText(mShipOrderDetailEntity.listItems.get(i).includeSplitMessage);
            }
            // Copy of the loop index so the click lambda captures an effectively final value.
            int pos = i;
            ((LinearLayout) v.findViewById(R.id.llRoot)).setOnClickListener(v2 -> {
                Bundle bundle = new Bundle();
                bundle.putBoolean("hideMenu", true);
                bundle.putString("itemid", mShipOrderDetailEntity.listItems.get(pos).items.get(0).id);
                bundle.putString("orderId", mShipOrderDetailEntity.listItems.get(pos).shipOrderId);
                UtilityTools.ChangeActivity(this, ShipOrderContentActivity_.class, bundle);
            });
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, 20 above and 20 below each row.
            params.setMargins(0, 20, 0, 20);
            llItems.addView(v, params);
        }


    }

    void getNoticeList() {
        // Fetches the tax instructions with the argument "9"; on success the JP content is loaded
        // into the web view by default.
        ApiUtil.getIncludeInstruction("9", new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String jsonData) {
                includeTaxInstructionV4Entity = new IncludeTaxInstructionV4Entity(jsonData);
                setEventList();
            }

            @Override
            public void onFailed(String errorMsg) {
                showFailedDialog(errorMsg);
            }

            @Override
            public void onError() {
                showFailedDialog(getString(R.string.common_str_system_error));
            }
        });
    }

    void setEventList() {
        // The response can arrive after the user has left, so nothing is loaded into a finishing
        // activity.
        if (isFinishing()) {
            return;
        }
        setWebViewContent(includeTaxInstructionV4Entity.style, includeTaxInstructionV4Entity.jpDataObject.descriptions.get(0).content);
    }

    void doInformShip() {
        // Rebuilds the id list from mSelectedList rather than reusing mOrderIds.
        ArrayList<String> ids = new ArrayList<>();
        for (int i = 0; i < mSelectedList.size(); i++) {
            ids.add(mSelectedList.get(i).shipOrderId);
        }

        // Enhance flag worked through: direct with enhance on sends "1", include_tax with enhance
        // on sends "0", anything with enhance off sends "0". The destination tag, method and
        // notice text are sent as they stand.
        ApiUtil.getShipInformV4(new JSONArray(ids), ((mShipMethod.equals("include_tax") || !mIsEnhance) ? "0" : "1"), tvSelectCountry.getTag().toString(), mShipMethod, edNotice.getText().toString(), new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String jsonData) {
                try {
                    JSONObject json = new JSONObject(jsonData);
                    // A "level" of "warning" shows the server message. Any other level, or no
                    // level, reads data.inform_ship_id for the done dialog. Parse errors are logged
                    // and shown as a system error.
                    if (json.has("level")) {
                        if (json.getString("level").equals("warning")) {
                            showWarningMsgDialog(json.getString("message"));
                        } else {
                            showDoneDialog(json.getJSONObject("data").getString("inform_ship_id"));
                        }
                    } else {
                        showDoneDialog(json.getJSONObject("data").getString("inform_ship_id"));
                    }

                } catch (JSONException e) {
                    Timber.e(e);
                    showFailedDialog(getString(R.string.common_str_system_error));
                }
            }

            @Override
            public void onFailed(String errorMsg) {
                showFailedDialog(errorMsg);
            }

            @Override
            public void onError() {
                showFailedDialog(getString(R.string.common_str_system_error));
            }
        });
    }

    private void showExpressDialog() {
        // Overwrites mAlertDialog, so the close button dismisses whichever dialog that field holds
        // at the moment of the click.
        View v = View.inflate(InformShipActivityV2.this, R.layout.dialog_message, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(InformShipActivityV2.this);
        ((TextView) v.findViewById(R.id.tvMsg)).setText(Html.fromHtml(getString(R.string.single_express_desc_dialog_content_color)));
        Button button = v.findViewById(R.id.btnConfirm);
        button.setText(R.string.common_str_push_close);
        button.setOnClickListener((v1) -> mAlertDialog.dismiss());
        builder.setView(v);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    void getCountries() {
        // Failures are ignored; countryListEntity stays null, so the next destination tap retries
        // the fetch.
        ApiUtil.getCountryList(new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String jsonData) {
                countryListEntity = new CountryListEntity(jsonData);
            }

            @Override
            public void onFailed(String errorMsg) {

            }

            @Override
            public void onError() {

            }
        });
    }

    void showDoneDialog(String inform_ship_id) {

        // Dismisses the progress dialog shown by checkData or showWarningMsg; the dialog cannot be
        // cancelled, so leaving requires the confirm button, which sets the result and finishes.
        if (isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        View v = View.inflate(this, R.layout.dialog_success_v2, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ((TextView) v.findViewById(R.id.tvMsg)).setText(String.format(getString(R.string.inform_ship_done), inform_ship_id));
        ((Button) v.findViewById(R.id.btnConfirm)).setOnClickListener(v12 -> {
            setResult(INT_INFORM_DONE);
            mAlertDialog.dismiss();
            finish();
        });
        builder.setCancelable(false);
        builder.setView(v);
        mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    /**
     * Uses the success layout for a server warning and, like the done dialog, finishes with
     * INT_INFORM_DONE when confirmed.
     */
    void showWarningMsgDialog(String message) {

        if (isFinishing()) {
            return;
        }
        progressDialog.dismiss();
        View v = View.inflate(this, R.layout.dialog_success_v2, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ((TextView) v.findViewById(R.id.tvMsg)).setText(message);

        ((Button) v.findViewById(R.id.btnConfirm)).setOnClickListener(v12 -> {
            setResult(INT_INFORM_DONE);
            mAlertDialog.dismiss();
            finish();
        });
        builder.setCancelable(false);
        builder.setView(v);
        mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    /**
     * Used both for request failures and for the missing-destination check; it only closes itself
     * and leaves the user on this screen to retry.
     */
    void showFailedDialog(String message) {

        if (isFinishing()) {
            return;
        }
        progressDialog.dismiss();

        View v = View.inflate(this, R.layout.dialog_warning_msg, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        ((TextView) v.findViewById(R.id.tvWarnMsg)).setText(message);
        builder.setCancelable(false);
        ((Button) v.findViewById(R.id.btnConfirm)).setOnClickListener(v1 -> mAlertDialog.dismiss());

        builder.setView(v);
        mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    void showCountryList() {

        // Skipped while finishing, since showing a fragment on a finishing activity is not useful;
        // the destination view is handed to the sheet together with the list.
        if (isFinishing()) {
            return;
        }
        AreaBottomSheetDialogFragment.newInstance(countryListEntity, tvSelectCountry, getString(R.string.inform_ship_destination)).show(getSupportFragmentManager(), "");

    }

    private void checkData() {
        // Three outcomes: no destination tag shows an error; collected warnings with tag "9" and
        // method cbe ask for confirmation; anything else shows progress and submits.
        if (tvSelectCountry.getTag() == null) {
            showFailedDialog(getString(R.string.inform_ship_destination_not_choose));
        } else if (!mStringBuilder.toString().isEmpty() && tvSelectCountry.getTag().toString().equals("9") && mShipMethod.equals("cbe")) {
            showWarningMsg();
        } else {
            progressDialog.show();
            doInformShip();
        }
    }

    /**
     * Wraps the server style and content in a full page with a grey background and images scaled
     * to the view's width; loaded with a null base URL.
     */
    private void setWebViewContent(String style, String content) {
        String head = "<html><head>" +
                style +
                "<style>body {background-color: #f6f6f6}img{max-width: 100%; width:auto; height: auto;}</style></head><body>" +
                content +
                "</body></html>";
        webViewContent.loadDataWithBaseURL(null, head, "text/html", "UTF-8", null);
    }

    private void showWarningMsg() {

        // Cancel only closes the dialog so the user can change the method; confirm continues
        // exactly like checkData's last branch.
        View v = View.inflate(this, R.layout.dialog_warning_confirm, null);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        ((TextView) v.findViewById(R.id.tvWarnMsg)).setText(mStringBuilder.toString());

        ((Button) v.findViewById(R.id.btnCancel)).setOnClickListener(v1 -> mAlertDialog.dismiss());
        ((Button) v.findViewById(R.id.btnConfirm)).setOnClickListener(v15 -> {
            mAlertDialog.dismiss();
            progressDialog.show();
            doInformShip();
        });
        builder.setView(v);
        mAlertDialog = builder.create();
        mAlertDialog.show();

    }

    /**
     * true shows only views with non-empty text and hides the rest; false hides every tracked
     * view.
     */
    private void setTextViewsVisible(boolean visible) {
        for (int i = 0; i < mTextViews.size(); i++) {
            if (visible) {
                if (!mTextViews.get(i).getText().toString().isEmpty()) {
                    mTextViews.get(i).setVisibility(View.VISIBLE);
                } else {
                    mTextViews.get(i).setVisibility(View.GONE);
                }
            } else {
                mTextViews.get(i).setVisibility(View.GONE);
            }
        }
    }


}
