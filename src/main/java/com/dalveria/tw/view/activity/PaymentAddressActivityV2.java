/*
 * Drives the choice of shipping address and delivery method for a set of packages. afterViews
 * shows the address fragment. toChooseDeliver stores the chosen address and requests weight-based
 * shipping fees for mPackageids, and a non-empty result pushes the delivery fragment onto the back
 * stack. afterChooseDeliverWay builds one JSON entry per package id, posts them, and finishes the
 * activity on success. The progress dialog is shown before each request and closed by
 * showServerMsg, hasDeliverData or updateDone. Methods marked with thread comments are rerouted
 * onto background or UI threads by PaymentAddressActivityV2_, which also fills the fields from
 * intent extras.
 */
package com.dalveria.tw.view.activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.MultiShipmentFeeByWeightEntity;
import com.dalveria.tw.data.remote.entity.PaymentAddressEntity;
import com.dalveria.tw.interfaces.OnHttpRequestStateListener;
import com.dalveria.tw.utility.ApiUtil;
import com.dalveria.tw.view.fragment.FragmentPaymentAddressV2;
import com.dalveria.tw.view.fragment.FragmentPaymentAddressV2_;
import com.dalveria.tw.view.fragment.FragmentPaymentDeliverV2;
import com.dalveria.tw.view.fragment.FragmentPaymentDeliverV2_;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class PaymentAddressActivityV2 extends BaseActivity
        implements FragmentPaymentAddressV2.OnFragmentInteractionListener, FragmentPaymentDeliverV2.OnFragmentInteractionListener {

    /**
     * Boxed; it is set only when the intent carries the extra, and isJP unboxes it.
     */
    public Boolean mIsJP;

    /**
     * Stays false unless the intent carries the extra; it is passed to the address fragment and
     * reported by getIsIncludeTax.
     */
    boolean mIsIncludeTax = false;

    String mInformId;

    /**
     * Ids sent with the fee request; each id also becomes one entry, in the same order, in the
     * update request.
     */
    ArrayList<String> mPackageids;

    String mClickedPackageids;

    /**
     * Written by the fee-request callback and read by hasDeliverData, which builds the delivery
     * fragment from it.
     */
    private MultiShipmentFeeByWeightEntity multiShipmentFeeByWeightEntity;
    /**
     * Set in toChooseDeliver; both update builders dereference it, so an address must be chosen
     * before a delivery way is submitted.
     */
    private PaymentAddressEntity.MemberAddress mSelectedAddress;

    private ProgressDialog mProgressDialog;
    /**
     * Holds the most recent warning dialog; the confirm button and finish dismiss whatever dialog
     * it holds at that moment.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Timber.d("onCreate()");

        // Created once and reused for every request in this screen.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setMessage(getString(R.string.common_str_waiting));
    }

    @Override
    public void finish() {
        super.finish();
        // Dismissed on finish so a warning that is still showing does not outlive the activity's
        // window.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }

    }

    @Override
    public void afterViews() {

        // The action bar may be absent, depending on the theme, hence the null check before
        // enabling up navigation.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
        // The address fragment receives the tax flag taken from the intent.
        FragmentPaymentAddressV2 fragmentPaymentAddressV2 = FragmentPaymentAddressV2_.builder()
                .mIsIncludeTax(mIsIncludeTax)
                .build();

        // Replaced without adding to the back stack, so this fragment is the root and back from it
        // leaves the activity. commitAllowingStateLoss lets the commit go through even after state
        // has been saved.
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.flContent, fragmentPaymentAddressV2, "")
                .commitAllowingStateLoss();
    }

    @Override
    protected void onDestroy() {

        Timber.d("onDestroy()");

        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up acts like back: it pops the delivery fragment if one is stacked, otherwise it
                // closes the activity.
                onBackPressed();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void toFragment(final Fragment fragment) {

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // Enter and exit animations, plus the pair played when the back stack is popped.
        transaction.setCustomAnimations(R.anim.enter_from_right, R.anim.exit_to_left, R.anim.pop_enter, R.anim.pop_exit);
        transaction.replace(R.id.flContent, fragment);
        // Stacked so that back from the delivery fragment returns to the address list.
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void setActivityTitle(String title) {

        setTitle(title);
    }

    @Override
    public void afterChooseDeliverWay(String departmentCode, boolean useInsurance, String hopeShipDate, String personalId) {

        // Shown on the calling thread before the request is handed off; updateDone or
        // showServerMsg closes it.
        mProgressDialog.show();

        // Only the V4 update path is reached from here.
        doUpdatePackageShipInfoV4(departmentCode, useInsurance, hopeShipDate, personalId);
    }

    @Override
    public boolean getIsIncludeTax() {

        return mIsIncludeTax;
    }

    @Override
    public void showDialog(String msg) {
        showWarningMsg(msg);
    }

    @Override
    public boolean isJP() {
        return mIsJP;
    }

    @Override
    public String getPersonalId() {

        // Returns "" instead of null when no address is chosen, so callers can call isEmpty on the
        // result.
        if (mSelectedAddress != null)
            return mSelectedAddress.personalId;
        else
            return "";
    }

    @Override
    public void showWarningMsg(String warningMsg) {

        // Nothing is shown once the activity is closing, so no dialog is attached to a window that
        // is going away.
        if (isFinishing()) {

            return;
        }

        // The spinner is closed first so the warning is not shown beneath it.
        mProgressDialog.dismiss();

        View dialogContentView = View.inflate(this, R.layout.dialog_warning_msg, null);

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
        ((TextView) dialogContentView.findViewById(R.id.tvWarnMsg)).setText(warningMsg);
        // Not cancelable: only the confirm button, which dismisses mAlertDialog, closes it.
        alertDialogBuilder.setCancelable(false);
        ((Button) dialogContentView.findViewById(R.id.btnConfirm)).setOnClickListener(v -> mAlertDialog.dismiss());
        alertDialogBuilder.setView(dialogContentView);

        mAlertDialog = alertDialogBuilder.create();

        mAlertDialog.show();

    }

    @Override
    public void toChooseDeliver(PaymentAddressEntity.MemberAddress memberAddress) {

        // Stored before the request so the later update uses this address.
        mSelectedAddress = memberAddress;

        mProgressDialog.show();

        // Returns at once; the request runs on a background thread through the subclass override.
        GetShipmentFeeByWeightV4(memberAddress);
    }

    // Runs on a background thread via the generated subclass.
    void GetShipmentFeeByWeightV4(PaymentAddressEntity.MemberAddress memberAddress) {

        // Fee request for this inform id, the chosen address and all package ids.
        ApiUtil.getShipmentFeeByWeight(

                mInformId
                , memberAddress.id
                , mPackageids

                , new OnHttpRequestStateListener() {

                    @Override
                    public void onSuccessful(String data) {

                        // Parsed into the field so hasDeliverData, run later on the UI thread, can
                        // pass it on.
                        multiShipmentFeeByWeightEntity = new MultiShipmentFeeByWeightEntity(data);

                        // An empty fee list counts as failure: for example, zero items shows the
                        // entity's message and the screen does not change.
                        if (multiShipmentFeeByWeightEntity.listItems.size() > 0) {

                            hasDeliverData();

                        } else {
                            // 運送項目與重量設定發生錯誤
                            showServerMsg(multiShipmentFeeByWeightEntity.message);
                        }

                    }

                    @Override
                    public void onFailed(String error) {

                        // Failures show the server's own text, while onError below shows a generic
                        // system-error string.
                        showServerMsg(error);
                    }

                    @Override
                    public void onError() {

                        showServerMsg(getString(R.string.common_str_system_error));
                    }
                });

    }

    // Posted to the UI thread by the generated subclass.
    void showServerMsg(String serverMsg) {

        // The spinner is closed here as well, because showWarningMsg returns before dismissing it
        // when the activity is finishing.
        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }

        showWarningMsg(serverMsg);
    }

    // Posted to the UI thread by the generated subclass.
    void hasDeliverData() {

        // No fragment transaction is started on an activity that is closing.
        if (isFinishing()) {

            return;
        }

        if (mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // The delivery fragment gets the fee entity and is pushed through toFragment, so back
        // returns to the address list.
        toFragment(FragmentPaymentDeliverV2_.builder()
                .entityGetMultiShipmentFeeByWeight(multiShipmentFeeByWeightEntity)
                .build());

    }

    // Runs on a background thread via the generated subclass.
    void doUpdatePackageShipInfo(String departmentCode
            , boolean useInsurance
            , String hopeShipDate
            , String personalId) {

        try {

            // One slot per package id, filled in the same order as the list.
            JSONObject[] objsPackageInfos = new JSONObject[mPackageids.size()];

            for (int index_Package = 0; index_Package < mPackageids.size(); index_Package++) {

                JSONObject objPackageInfo = new JSONObject();
                objPackageInfo.put("wmspackageid", mPackageids.get(index_Package));
                objPackageInfo.put("addressid", mSelectedAddress.id);
                objPackageInfo.put("transport", departmentCode);
                objPackageInfo.put("province_code", mSelectedAddress.province);
                objPackageInfo.put("city_id", mSelectedAddress.cityId);
                objPackageInfo.put("area_id", mSelectedAddress.areaId);
                objPackageInfo.put("phone", mSelectedAddress.phone);
                // Insurance is sent as the string "1" or "0", not as a boolean.
                objPackageInfo.put("insurance", useInsurance ? "1" : "0");
                // Slashes become dashes, so a date written YYYY/MM/DD is sent as YYYY-MM-DD.
                objPackageInfo.put("hopeshipdate", hopeShipDate.replace("/", "-"));

                // personal_id is added only when it is non-empty, and personalId must not be null
                // for this check.
                if (!personalId.isEmpty()) {
                    objPackageInfo.put("personal_id", personalId);
                }

                objsPackageInfos[index_Package] = objPackageInfo;
            }

            // The whole array is posted in one request; on success the activity finishes through
            // updateDone.
            ApiUtil.updateBoxInfo(

                    objsPackageInfos
                    , new OnHttpRequestStateListener() {

                        @Override
                        public void onSuccessful(String data) {

                            updateDone();
                        }

                        @Override
                        public void onFailed(String error) {
                            showServerMsg(error);
                        }

                        @Override
                        public void onError() {
                            showServerMsg(getString(R.string.common_str_system_error));

                        }
                    });

        } catch (JSONException e) {

            Timber.e(e);
        }
    }

    // Runs on a background thread via the generated subclass.
    void doUpdatePackageShipInfoV4(String remoteCode
            , boolean useInsurance
            , String hopeShipDate
            , String personalId) {

        try {

            // The V4 request takes a JSONArray instead of a plain array of objects.
            JSONArray objsPackageInfos = new JSONArray();

            for (int index_Package = 0; index_Package < mPackageids.size(); index_Package++) {

                JSONObject objPackageInfo = new JSONObject();
                objPackageInfo.put("package_num", mPackageids.get(index_Package));
                objPackageInfo.put("address_id", mSelectedAddress.id);
                objPackageInfo.put("ship_short_code", remoteCode);
                objPackageInfo.put("province_id", mSelectedAddress.province);
                objPackageInfo.put("city_id", mSelectedAddress.cityId);
                objPackageInfo.put("area_id", mSelectedAddress.areaId);
                objPackageInfo.put("phone_number", mSelectedAddress.phone);
                // identity_num is always sent, even when empty, while personal_id below is added
                // only when there is a value.
                objPackageInfo.put("identity_num", personalId);

                // The V4 payload also carries the full address text and its English name and
                // address.
                objPackageInfo.put("address", mSelectedAddress.address);
                objPackageInfo.put("eng_name", mSelectedAddress.englishName);
                objPackageInfo.put("eng_address", mSelectedAddress.englishAddress);

                objPackageInfo.put("enabled_insurance", useInsurance ? "1" : "0");
                objPackageInfo.put("hope_ship_date", hopeShipDate.replace("/", "-"));

                if (!personalId.isEmpty()) {
                    objPackageInfo.put("personal_id", personalId);
                }

                objsPackageInfos.put(objPackageInfo);
            }

            // On success the activity finishes through updateDone; failures are shown through
            // showServerMsg.
            ApiUtil.updateBoxInfoV4(

                    objsPackageInfos
                    , new OnHttpRequestStateListener() {

                        @Override
                        public void onSuccessful(String data) {

                            updateDone();
                        }

                        @Override
                        public void onFailed(String error) {
                            showServerMsg(error);
                        }

                        @Override
                        public void onError() {
                            showServerMsg(getString(R.string.common_str_system_error));

                        }
                    });

        } catch (JSONException e) {

            Timber.e(e);
            // A JSON build error is also shown to the user, and showing it closes the progress
            // dialog.
            showServerMsg(getString(R.string.common_str_system_error));
        }
    }

    // Posted to the UI thread by the generated subclass.
    void updateDone() {

        // The dialog is closed before finish, so the activity exits back to its caller once the
        // update succeeds.
        mProgressDialog.dismiss();
        finish();
    }
}
