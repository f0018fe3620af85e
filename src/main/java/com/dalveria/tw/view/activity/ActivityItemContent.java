/*
 * Shows one shipment item, received as an extra, read-only: name, link, price, quantity, special
 * services, storage fee and declared tax price, with labels and currency picked by mIsJP.
 * afterViews fills the views and marks an empty or non-positive name, price or quantity with a red
 * "*" message. Tapping the services or the storage fee builds a dialog on demand. Both dialogs are
 * stored in mAlertDialog, which onDestroy dismisses. Tapping the item link or the fee note opens
 * ShowWebActivity with a URL.
 */
package com.dalveria.tw.view.activity;

import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.ShipOrderDetailEntity;
import com.dalveria.tw.utility.UtilityTools;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import timber.log.Timber;

@EActivity(R.layout.activity_item_content)
public class ActivityItemContent extends BaseActivity {
    @ViewById(R.id.tvItemPriceTitle)
    TextView tvItemPriceTitle;
    @ViewById(R.id.tvItemName)
    TextView tvItemName;
    @ViewById(R.id.tvItemUrl)
    TextView tvItemUrl;
    @ViewById(R.id.tvItemPrice)
    TextView tvItemPrice;
    @ViewById(R.id.tvItemQuantity)
    TextView tvItemQuantity;
    @ViewById(R.id.llServiceRoot)
    LinearLayout llServiceRoot;
    @ViewById(R.id.tvTypeService)
    TextView tvTypeService;

    @ViewById(R.id.tvStorageFeeTitle)
    TextView tvStorageFeeTitle;
    @ViewById(R.id.tvStorageFeeDesc)
    TextView tvStorageFeeDesc;
    @ViewById(R.id.llStorageFee)
    LinearLayout llStorageFee;
    @ViewById(R.id.tvStorageFee)
    TextView tvStorageFee;
    @ViewById(R.id.tvCBEFee)
    TextView tvCBEFee;
    @ViewById(R.id.llCBEBlock)
    LinearLayout llCBEBlock;

    /**
     * AndroidAnnotations injects these extras before afterViews runs; mItem must be non-null,
     * because afterViews reads it right away.
     */
    @Extra
    boolean mIsJP;
    @Extra
    ShipOrderDetailEntity.Items mItem;
    /**
     * Holds whichever dialog was built last; both confirm buttons and onDestroy dismiss through
     * this one reference.
     */
    private AlertDialog mAlertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
    }

    @Override
    @AfterViews
    public void afterViews() {
        setTitle(R.string.common_str_item_info);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }

        Timber.d("mIsJP:%s", String.valueOf(mIsJP));
        Timber.d("mItem: %s", mItem.name);

        if (mIsJP) {
            tvItemPriceTitle.setText(R.string.fragment_create_order_item_price_jp);

            // The currency word is put into the title template and the result goes through
            // Html.fromHtml, so the template may carry markup.
            tvStorageFeeTitle.setText(Html.fromHtml(String.format(getString(R.string.warehouse_storage_fee_currency), getString(R.string.common_str_single_yen))));
        } else {
            tvItemPriceTitle.setText(R.string.fragment_create_order_item_price_us);

            tvStorageFeeTitle.setText(Html.fromHtml(String.format(getString(R.string.warehouse_storage_fee_currency), getString(R.string.common_str_single_usd))));
        }
        //免責聲明塞入html
        tvStorageFeeDesc.setText(Html.fromHtml(getString(R.string.warehouse_storage_fee_desc)));
        // UtilityTools.getStorageFeeDesc picks the page URL from mIsJP, and the URL is passed
        // under the key "url".
        tvStorageFeeDesc.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", UtilityTools.getStorageFeeDesc(mIsJP));

            UtilityTools.ChangeActivity(ActivityItemContent.this, ShowWebActivity.class, bundle);
        });

        // Both branches set the text color, so the color always matches the state shown.
        if (mItem.name.isEmpty()) {
            tvItemName.setText("*" + String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_name)));
            tvItemName.setTextColor(ContextCompat.getColor(this, R.color.color_ff4358));
        } else {
            tvItemName.setText(mItem.name);
            tvItemName.setTextColor(ContextCompat.getColor(this, R.color.color_353c45));
        }

        tvItemUrl.setText(mItem.url);
        //商品連結點此後的動作
        tvItemUrl.setOnClickListener(view -> {
            Bundle bundle = new Bundle();
            bundle.putString("url", mItem.url);

            UtilityTools.ChangeActivity(ActivityItemContent.this, ShowWebActivity.class, bundle);
        });

        // isEmpty is checked first, so parseDouble never sees "". Text that is not a number throws
        // NumberFormatException. For example, "0" shows the red message, while "12.5" is shown
        // through formattedPrice.
        if (mItem.price.isEmpty() || Double.parseDouble(mItem.price) <= 0) {
            if (mIsJP) {
                tvItemPrice.setText("*" + String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_price_jp)));
            } else {
                tvItemPrice.setText("*" + String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_price_us)));
            }
            tvItemPrice.setTextColor(ContextCompat.getColor(this, R.color.color_ff4358));
        } else {
            tvItemPrice.setText(UtilityTools.formattedPrice(mItem.price, mIsJP));
            tvItemPrice.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        }

        // Quantity is parsed as a double, so "1.5" counts as valid and is shown as it was given.
        if (mItem.qty.isEmpty() || Double.parseDouble(mItem.qty) <= 0) {
            tvItemQuantity.setText("*" + String.format(getString(R.string.fragment_create_order_error_msg), getString(R.string.fragment_create_order_item_quantity)));
            tvItemQuantity.setTextColor(ContextCompat.getColor(this, R.color.color_ff4358));
        } else {
            tvItemQuantity.setText(mItem.qty);
            tvItemQuantity.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        }

        // The click listener is attached only when the service row is visible.
        if (mItem.spService.isEmpty()) {
            llServiceRoot.setVisibility(View.GONE);
        } else {
            llServiceRoot.setVisibility(View.VISIBLE);
            tvTypeService.setOnClickListener((v) -> showServiceDialog());
        }

        //顯示倉儲費
        if (Double.parseDouble(mItem.warehouseFee.total_warehouse_fee) <= 0) {
            tvStorageFee.setText(R.string.coupon_choose_type_none);
            tvStorageFee.setTextColor(ContextCompat.getColor(this, android.R.color.black));
        } else {
            llStorageFee.setVisibility(View.VISIBLE);
            tvStorageFee.setText(UtilityTools.formattedPrice(mItem.warehouseFee.total_warehouse_fee, mIsJP));
            tvStorageFee.setOnClickListener(view -> showStorageFeeDialog());
        }

        //如果商品申報總價格有帶金額，才需顯示
        if (mItem.taxPrice.isEmpty()) {
            llCBEBlock.setVisibility(View.GONE);
        } else {
            if (Double.parseDouble(mItem.taxPrice) > 0) {
                llCBEBlock.setVisibility(View.VISIBLE);
                tvCBEFee.setText(UtilityTools.formattedPrice(mItem.taxPrice, mIsJP));
            } else {
                llCBEBlock.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action-bar up arrow acts the same as the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        Timber.d("onDestroy()");

        // Dismissing before destruction keeps an open dialog from outliving its window.
        if (mAlertDialog != null) {
            mAlertDialog.dismiss();
        }

        super.onDestroy();
    }

    /**
     * 顯示特服列表
     */
    public void showServiceDialog() {
        View view = View.inflate(this, R.layout.dialog_list_data, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(ActivityItemContent.this);
        LinearLayout llList = (LinearLayout) view.findViewById(R.id.llList);

        for (int i = 0; i < mItem.spService.size(); i++) {
            View serviceView = View.inflate(this, R.layout.item_special_service_data, null);
            ((TextView) serviceView.findViewById(R.id.tvServiceName)).setText(mItem.spService.get(i).name);
            TextView tvServicePrice = ((TextView) serviceView.findViewById(R.id.tvServicePrice));
            TextView tvServiceStatus = ((TextView) serviceView.findViewById(R.id.tvServiceStatus));
            TextView tvServiceShowPics = ((TextView) serviceView.findViewById(R.id.tvServiceShowPics));
            ImageView imgStatus = (ImageView) serviceView.findViewById(R.id.imgStatus);

            // The icon follows the status: "0" and "-1" show the error icon in red, "1" and any
            // unlisted value show the confirm icon in the primary color, and the literal text
            // "null" hides the icon. A Java null status throws in this switch.
            switch (mItem.spService.get(i).status) {
                case "0":
                    imgStatus.setImageResource(R.drawable.icon_m_web_s_error);
                    tvServiceStatus.setTextColor(ContextCompat.getColor(ActivityItemContent.this, R.color.color_ff4358));
                    break;
                case "1":
                    imgStatus.setImageResource(R.drawable.icon_m_web_s_pay_confirm);
                    tvServiceStatus.setTextColor(ContextCompat.getColor(ActivityItemContent.this, R.color.colorPrimary));
                    break;
                case "-1":
                    imgStatus.setImageResource(R.drawable.icon_m_web_s_error);
                    tvServiceStatus.setTextColor(ContextCompat.getColor(ActivityItemContent.this, R.color.color_ff4358));
                    break;
                case "null":
                    imgStatus.setVisibility(View.GONE);
                    break;
                default:
                    imgStatus.setImageResource(R.drawable.icon_m_web_s_pay_confirm);
                    tvServiceStatus.setTextColor(ContextCompat.getColor(ActivityItemContent.this, R.color.colorPrimary));
                    break;
            }

            // Region decides both the currency template and the formatting flag passed to
            // formattedPrice.
            if (mIsJP) {
                tvServicePrice.setText(String.format(getString(R.string.common_currency_jp_v2), UtilityTools.formattedPrice(mItem.spService.get(i).price, true)));
            } else {
                tvServicePrice.setText(String.format(getString(R.string.common_currency_us_v2), UtilityTools.formattedPrice(mItem.spService.get(i).price, false)));
            }

            //如果picsArr有資料就會顯示
            if (mItem.spService.get(i).picsArr != null && mItem.spService.get(i).picsArr.length > 0) {
                tvServiceStatus.setVisibility(View.GONE);
                imgStatus.setVisibility(View.GONE);
                tvServiceShowPics.setVisibility(View.VISIBLE);
                // The array is copied to a final local so each row's listener keeps that row's
                // pictures; the loop index cannot be captured because it changes.
                final String[] picsArr = mItem.spService.get(i).picsArr;

                tvServiceShowPics.setOnClickListener((v) -> {
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("pics", picsArr);

                    UtilityTools.ChangeActivity(ActivityItemContent.this, SpecialServicePicActivity_.class, bundle);
                });
            } else {
                // "-1" has no case here, so it falls to default and shows the same text as "0".
                switch (mItem.spService.get(i).status) {
                    case "0":
                        tvServiceStatus.setText(R.string.service_status_0);
                        break;
                    case "1":
                        tvServiceStatus.setText(R.string.service_status_1);
                        break;
                    case "null":
                        tvServiceStatus.setText(R.string.service_status_default);
                        break;
                    default:
                        tvServiceStatus.setText(R.string.service_status_0);
                        break;
                }
            }

            //多項特服時，最後項目不需顯示底線
            if (i == mItem.spService.size() - 1) {
                serviceView.findViewById(R.id.vBottomLine).setVisibility(View.GONE);
            }
            llList.addView(serviceView);
        }

        Button btnConfirm = (Button) view.findViewById(R.id.btnConfirm);
        // mAlertDialog is assigned below before show(), so when this button is clicked it refers
        // to this dialog.
        btnConfirm.setOnClickListener((v) -> mAlertDialog.dismiss());

        builder.setView(view);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Builds the storage-fee dialog: a warning with the daily amount and currency, plus two
     * day-count rows, each hidden when its count is "0".
     */
    private void showStorageFeeDialog() {
        View view = View.inflate(this, R.layout.dialog_storage_fee, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        RelativeLayout rlNotInformDays = (RelativeLayout) view.findViewById(R.id.rlNotInformDays);
        RelativeLayout rlNotPayDays = (RelativeLayout) view.findViewById(R.id.rlNotPayDays);

        TextView tvWarningMsg = (TextView) view.findViewById(R.id.tvWarningMsg);
        View vLine = (View) view.findViewById(R.id.vLine);
        if (mIsJP) {
            tvWarningMsg.setText(String.format(getString(R.string.warehouse_storage_fee_warning), mItem.warehouseFee.daily_amount, getString(R.string.common_str_single_yen)));
        } else {
            tvWarningMsg.setText(String.format(getString(R.string.warehouse_storage_fee_warning), mItem.warehouseFee.daily_amount, getString(R.string.common_str_single_usd)));
        }

        TextView tvNotInformDays = (TextView) view.findViewById(R.id.tvNotInformDays);
        //只有在天數不為0時，才顯示此項目
        if (!mItem.warehouseFee.not_notify_shipment.equals("0")) {
            tvNotInformDays.setText(String.format(getString(R.string.warehouse_storage_fee_days), mItem.warehouseFee.not_notify_shipment));
        } else {
            rlNotInformDays.setVisibility(View.GONE);
            vLine.setVisibility(View.GONE);
        }

        TextView tvNotPayDays = (TextView) view.findViewById(R.id.tvNotPayDays);
        //只有在天數不為0時，才顯示此項目
        if (!mItem.warehouseFee.not_pay_shipment.equals("0")) {
            tvNotPayDays.setText(String.format(getString(R.string.warehouse_storage_fee_days), mItem.warehouseFee.not_pay_shipment));
        } else {
            rlNotPayDays.setVisibility(View.GONE);
            // vLine is hidden when either row is hidden, so the divider shows only when both day
            // counts are non-zero.
            vLine.setVisibility(View.GONE);
        }

        View btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener((v) -> mAlertDialog.dismiss());

        builder.setView(view);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }
}
