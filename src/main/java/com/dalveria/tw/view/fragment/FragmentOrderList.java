/*
 * Shows one tab of the member's orders, filtered by the orderType argument. The list reloads on
 * every resume and on pull-to-refresh. A background ApiUtil call parses the response and copies
 * the items into the list that the RecyclerView adapter shares. Row actions call back into the
 * public methods here to open service-fee, tracking, confirm-received and unboxing dialogs. The
 * confirm and unboxing requests refresh the list when they succeed. The host activity must
 * implement OnFragmentInteractionListener, and the parent fragment must be an
 * OrderListMainFragment.
 */
package com.dalveria.tw.view.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.BaseEntity;
import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity;
import com.dalveria.tw.enumeration.OrderType;
import com.dalveria.tw.interfaces.OnHttpRequestStateListener;
import com.dalveria.tw.utility.ApiUtil;
import com.dalveria.tw.utility.UtilityTools;
import com.dalveria.tw.view.activity.RatingActivity_;
import com.dalveria.tw.view.activity.ShowTrackingJsonActivityV2_;
import com.dalveria.tw.view.activity.ShowWebActivity;
import com.dalveria.tw.view.activity.SpecialServicePicActivity_;
import com.dalveria.tw.view.adapter.OrderListAllRecyclerViewAdapter;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Background;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.api.UiThreadExecutor;

import java.util.ArrayList;

import timber.log.Timber;

@EFragment(R.layout.fragment_order_list)
public class FragmentOrderList extends Fragment {

    /**
     * The adapter keeps this exact list instance, so it is only changed in place (clear/addAll);
     * assigning a new list would leave the adapter showing stale rows.
     */
    private ArrayList<MemberSiteOrderListEntity.ListItem> entityGetMsiteOrderListItems = new ArrayList<>();

    /**
     * Latest parsed response; setList reads it after each successful load.
     */
    private MemberSiteOrderListEntity memberSiteOrderListEntity;
    private OrderListAllRecyclerViewAdapter orderListAllRecyclerViewAdapter;

    private OnFragmentInteractionListener onFragmentInteractionListener;
    /**
     * Holds whichever dialog was shown last; every dismiss button's lambda reads this field when
     * clicked, so it closes the most recently created dialog.
     */
    private AlertDialog alertDialog;
    /**
     * Blocking, non-cancelable spinner shown while a confirm or unboxing request runs; toRating,
     * refresh and showFailedDialog dismiss it.
     */
    private ProgressDialog progressDialog;
    /**
     * Parent that owns the tab counts; setList and toNotify skip it when it is null.
     */
    private OrderListMainFragment orderListMainFragment;

    public FragmentOrderList() {
        // Required empty public constructor
    }

    @ViewById
    ProgressBar progressBar;
    @ViewById
    RecyclerView recyclerView;
    @ViewById
    SwipeRefreshLayout swipeRefreshLayout;
    @ViewById
    View layoutNoData;
    /**
     * Selects which orders ApiUtil fetches and whether the adapter gets the ALL-mode flag.
     */
    @FragmentArg
    OrderType orderType;

    //region Fragment Life Cycle
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Failing fast here guarantees that showMsg can later call onFragmentInteractionListener
        // without a null check.
        if (context instanceof OnFragmentInteractionListener) {
            onFragmentInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @AfterViews
    public void afterViews() {
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.common_str_waiting));

        // The cast throws if this fragment is hosted under a different parent type; with no parent
        // the field is simply null.
        orderListMainFragment = (OrderListMainFragment) getParentFragment();

        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once because refresh() shows the separate
            // progressBar instead.
            swipeRefreshLayout.setRefreshing(false);
            refresh();
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        // The boolean passed to the adapter is true only for the ALL tab; both branches share the
        // same backing list.
        if (orderType == OrderType.ALL) {
            orderListAllRecyclerViewAdapter = new OrderListAllRecyclerViewAdapter(getContext(), entityGetMsiteOrderListItems, true, this);
        } else {
            orderListAllRecyclerViewAdapter = new OrderListAllRecyclerViewAdapter(getContext(), entityGetMsiteOrderListItems, false, this);
        }
        recyclerView.setAdapter(orderListAllRecyclerViewAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Loading on every resume also reloads the list after returning from rating, tracking or
        // picture screens.
        progressBar.setVisibility(View.VISIBLE);
        getMemberSiteOrderList();
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy()");
        super.onDestroy();
    }
    //endregion

    //region Common Method
    @UiThread
    void refresh() {
        // Each UI helper checks isAdded() because results can arrive after the fragment has been
        // detached, when its views and context are gone.
        if (isAdded()) {
            progressDialog.dismiss();
            recyclerView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            layoutNoData.setVisibility(View.GONE);
            // Hiding both the list and the no-data view first means only the spinner shows until
            // setList or hideLoadingAfterFailure decides what to show.
            getMemberSiteOrderList();
        }
    }

    /**
     * Runs on a background thread; whichever callback fires, it ends in setList or
     * hideLoadingAfterFailure, and both of those clear the progress bar.
     */
    @Background
    void getMemberSiteOrderList() {
        ApiUtil.getMemberSiteOrderList(orderType, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String results) {
                // Parsing happens here, but the views are touched only through setList, which is
                // posted to the UI thread.
                memberSiteOrderListEntity = new MemberSiteOrderListEntity(results);
                setList();
            }

            @Override
            public void onFailed(String msg) {
                showMsg(msg);
                hideLoadingAfterFailure();
            }

            @Override
            public void onError() {
                // getString needs an attached context, which is why the isAdded() check comes
                // before building the message.
                if (isAdded()) {
                    showMsg(getString(R.string.common_str_system_error));
                }
                hideLoadingAfterFailure();
            }
        });
    }

    @UiThread
    void setList() {
        if (isAdded()) {
            if (orderListMainFragment != null) {
                // Asks the parent to reload its counts after every successful load, even when the
                // list comes back empty.
                orderListMainFragment.reloadCount();
            }
            progressBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            // With an empty result only the visibility changes; the non-empty branch swaps the
            // contents of the shared list and notifies the adapter.
            if (memberSiteOrderListEntity.listItems.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                layoutNoData.setVisibility(View.VISIBLE);
            } else {
                entityGetMsiteOrderListItems.clear();
                entityGetMsiteOrderListItems.addAll(memberSiteOrderListEntity.listItems);
                orderListAllRecyclerViewAdapter.notifyDataSetChanged();
                recyclerView.setVisibility(View.VISIBLE);
                recyclerView.setLayoutAnimation(UtilityTools.GetListAnimator());
                layoutNoData.setVisibility(View.GONE);
            }
        }
    }

    @UiThread
    void showMsg(String msg) {
        if (isAdded()) {
            onFragmentInteractionListener.showMsg(msg);
        }
    }

    /**
     * Posted to the UI thread because the failure callbacks that call it may run on another
     * thread.
     */
    private void hideLoadingAfterFailure() {
        UiThreadExecutor.runTask("", () -> {
            if (isAdded()) {
                progressBar.setVisibility(View.GONE);
                // If an earlier load filled the list, those rows stay visible after the failure;
                // only a list that has never been filled shows the no-data view.
                if (entityGetMsiteOrderListItems.isEmpty()) {
                    layoutNoData.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        }, 0L);
    }

    @Background
    void doConfirmReceived(String id) {
        ApiUtil.receiveConfirm(id, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String results) {
                // The rating screen opens first, and the list refresh then reflects the new
                // received status.
                toRating(id);
                refresh();
            }

            @Override
            public void onFailed(String msg) {
                showFailedDialog(msg);
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    showFailedDialog(getString(R.string.common_str_system_error));
                }
            }
        });

    }

    @UiThread
    void toRating(String id) {
        if (isAdded()) {
            progressDialog.dismiss();
            RatingActivity_.intent(this).mId(id).start();
        }
    }

    @Background
    void insertUnboxingRecord(String deliveryNo, String unboxingLink) {
        ApiUtil.insertUnboxingRecord(deliveryNo, unboxingLink, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String results) {
                // Empty braces create an anonymous subclass of BaseEntity to parse the response
                // and read its message.
                BaseEntity entityBase = new BaseEntity(results) {
                };
                showMsg(entityBase.message);
                // refresh() also dismisses the progress dialog shown by showJoinUnboxingDialog.
                refresh();
            }

            @Override
            public void onFailed(String msg) {
                showFailedDialog(msg);
            }

            @Override
            public void onError() {
                if (isAdded()) {
                    showFailedDialog(getString(R.string.common_str_system_error));
                }
            }
        });
    }

    @UiThread
    void showFailedDialog(String msg) {
        if (isAdded()) {
            // Clears both loading indicators before showing the error, so a failed request never
            // leaves the blocking spinner up.
            progressBar.setVisibility(View.GONE);
            progressDialog.dismiss();
            View view = View.inflate(getContext(), R.layout.dialog_warning_msg, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
            ((TextView) view.findViewById(R.id.tvWarnMsg)).setText(msg);
            // Not cancelable, so only the confirm button closes it.
            builder.setCancelable(false);
            view.findViewById(R.id.btnConfirm).setOnClickListener(v -> alertDialog.dismiss());
            builder.setView(view);
            alertDialog = builder.create();
            alertDialog.show();
        }
    }
    //endregion common Method

    //region Service Fee
    @UiThread
    public void showServiceDialog(int position) {
        View view = View.inflate(getContext(), R.layout.dialog_list_data, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        LinearLayout llList = view.findViewById(R.id.llList);
        // Builds one row for each special service of the order at position; position must be a
        // valid index into the shared list.
        for (int i = 0; i < entityGetMsiteOrderListItems.get(position).spServices.size(); i++) {
            View serviceView = View.inflate(getContext(), R.layout.item_special_service_data, null);
            ((TextView) serviceView.findViewById(R.id.tvServiceName)).setText(entityGetMsiteOrderListItems.get(position).spServices.get(i).name);
            TextView tvServicePrice = serviceView.findViewById(R.id.tvServicePrice);
            // Matching is case-insensitive and by prefix, so a code such as "JP01" gets the JP
            // currency format and formattedPrice(..., true), and every other code gets the US
            // format.
            if (entityGetMsiteOrderListItems.get(position).warehouseCode.toLowerCase().startsWith("jp")) {
                tvServicePrice.setText(String.format(getString(R.string.common_currency_jp_v2), UtilityTools.formattedPrice(entityGetMsiteOrderListItems.get(position).spServices.get(i).unitPrice, true)));
            } else {
                tvServicePrice.setText(String.format(getString(R.string.common_currency_us_v2), UtilityTools.formattedPrice(entityGetMsiteOrderListItems.get(position).spServices.get(i).unitPrice, false)));
            }
            TextView tvServiceStatus = serviceView.findViewById(R.id.tvServiceStatus);
            ImageView imgStatus = serviceView.findViewById(R.id.imgStatus);
            // Status "0" and the literal text "null" hide the icon; "-1" gets the error icon and
            // red text; "1" and any other value, for example "2", get the confirm icon and primary
            // colour.
            switch (entityGetMsiteOrderListItems.get(position).spServices.get(i).status) {
                case "0":
                    imgStatus.setVisibility(View.GONE);
                    break;
                case "1":
                    imgStatus.setImageResource(R.drawable.icon_m_web_s_pay_confirm);
                    tvServiceStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
                    break;
                case "-1":
                    imgStatus.setImageResource(R.drawable.icon_m_web_s_error);
                    tvServiceStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358));
                    break;
                case "null":
                    imgStatus.setVisibility(View.GONE);
                    break;
                default:
                    imgStatus.setImageResource(R.drawable.icon_m_web_s_pay_confirm);
                    tvServiceStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
                    break;
            }
            tvServiceStatus.setText(entityGetMsiteOrderListItems.get(position).spServices.get(i).getStatusText(getContext()));

            TextView tvServiceShowPics = serviceView.findViewById(R.id.tvServiceShowPics);
            // When the service has pictures, a "show pictures" link replaces the status icon and
            // text and opens SpecialServicePicActivity_ with the array under the "pics" key.
            if (entityGetMsiteOrderListItems.get(position).spServices.get(i).picsArr != null &&
                    entityGetMsiteOrderListItems.get(position).spServices.get(i).picsArr.length > 0) {
                tvServiceStatus.setVisibility(View.GONE);
                imgStatus.setVisibility(View.GONE);
                tvServiceShowPics.setVisibility(View.VISIBLE);
                String[] picsArr = entityGetMsiteOrderListItems.get(position).spServices.get(i).picsArr;
                tvServiceShowPics.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("pics", picsArr);
                    UtilityTools.ChangeActivity(getContext(), SpecialServicePicActivity_.class, bundle);
                });
            } else {
                tvServiceStatus.setText(entityGetMsiteOrderListItems.get(position).spServices.get(i).getStatusText(getContext()));
            }
            // Only the last row hides its divider; with three services, rows 0 and 1 keep it and
            // row 2 does not.
            if (i == entityGetMsiteOrderListItems.get(position).spServices.size() - 1) {
                serviceView.findViewById(R.id.vBottomLine).setVisibility(View.GONE);
            }
            llList.addView(serviceView);
        }

        view.findViewById(R.id.btnConfirm).setOnClickListener(v -> alertDialog.dismiss());
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Forwards to the parent fragment and does nothing if there is none.
     */
    public void toNotify() {
        if (orderListMainFragment != null) {
            orderListMainFragment.toNotify();
        }
    }
    //endregion Service Fee

    //region View Event
    //region Transport
    public void checkTracking(int position) {
        // A single tracking entry opens directly at index 0, so the order must have at least one
        // entry; two or more show a box chooser first.
        if (entityGetMsiteOrderListItems.get(position).trackingList.size() > 1) {
            showBoxTrackingDialog(position);
        } else {
            toTracking(position, 0);
        }
    }

    private void showBoxTrackingDialog(int position) {
        View view = View.inflate(getContext(), R.layout.dialog_list_data, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.tracking_us);
        LinearLayout llList = view.findViewById(R.id.llList);
        for (int i = 0; i < entityGetMsiteOrderListItems.get(position).trackingList.size(); i++) {
            View trackingView = View.inflate(getContext(), R.layout.item_ship_tracking, null);
            ((TextView) trackingView.findViewById(R.id.tvBoxCount)).setText(String.format(getString(R.string.common_str_box_count), i + 1));
            ((TextView) trackingView.findViewById(R.id.tvTrackingNum)).setText(entityGetMsiteOrderListItems.get(position).trackingList.get(i).shipPackageShipNo);
            // The lambda needs an effectively final copy of the loop index; choosing a box opens
            // tracking and leaves the chooser open.
            int finalI = i;
            trackingView.findViewById(R.id.tvTypeService).setOnClickListener(v -> toTracking(position, finalI));
            if (i == entityGetMsiteOrderListItems.get(position).trackingList.size() - 1) {
                trackingView.findViewById(R.id.vBottomLine).setVisibility(View.GONE);
            }
            llList.addView(trackingView);
        }
        view.findViewById(R.id.btnConfirm).setOnClickListener(v -> alertDialog.dismiss());
        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void toTracking(final int position, final int boxIndex) {
        // Orders flagged isIncludeTax open the tracking activity with the ship number; all others
        // open the entry's url in ShowWebActivity under the "url" key.
        if (entityGetMsiteOrderListItems.get(position).isIncludeTax) {
            Timber.i("shippackage_shipno: %s", entityGetMsiteOrderListItems.get(position).trackingList.get(boxIndex).shipPackageShipNo);
            ShowTrackingJsonActivityV2_
                    .intent(getContext())
                    .shipno(entityGetMsiteOrderListItems.get(position).trackingList.get(boxIndex).shipPackageShipNo)
                    .start();
        } else {
            Timber.i("url: %s", entityGetMsiteOrderListItems.get(position).trackingList.get(boxIndex).url);
            Bundle bundle = new Bundle();
            bundle.putString("url", entityGetMsiteOrderListItems.get(position).trackingList.get(boxIndex).url);
            UtilityTools.ChangeActivity(getContext(), ShowWebActivity.class, bundle);
        }
    }
    //endregion Transport

    //region Received
    public void showReceivedConfirmDialog(final String id) {
        View view = View.inflate(getContext(), R.layout.dialog_warning_confirm, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        ((TextView) view.findViewById(R.id.tvWarnMsg)).setText(R.string.over_sea_shipped_confirm_received_msg);
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> alertDialog.dismiss());
        // Closes the prompt, shows the blocking spinner and starts the background request, which
        // later dismisses the spinner through toRating or showFailedDialog.
        view.findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            alertDialog.dismiss();
            progressDialog.show();
            doConfirmReceived(id);
        });

        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }
    //endregion Received

    //region Unboxing
    public void showJoinUnboxingDialog(String deliveryNo) {
        View view = View.inflate(getContext(), R.layout.dialog_unboxing_join, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        ((TextView) view.findViewById(R.id.tvInformNum)).setText(deliveryNo);
        EditText editText = view.findViewById(R.id.etUnboxingLink);
        view.findViewById(R.id.btnCancel).setOnClickListener(v -> alertDialog.dismiss());
        view.findViewById(R.id.btnConfirm).setOnClickListener(v -> {
            // Only an exactly empty field is rejected, and the dialog stays open; text made only
            // of spaces is still sent.
            if (editText.getText().toString().isEmpty()) {
                onFragmentInteractionListener.showMsg(getString(R.string.unboxing_join_link_empty));
            } else {
                // The spinner appears before the background call starts and is cleared by
                // refresh() on success or by showFailedDialog on failure.
                progressDialog.show();
                insertUnboxingRecord(deliveryNo, editText.getText().toString());
                alertDialog.dismiss();
            }
        });

        builder.setView(view);
        alertDialog = builder.create();
        alertDialog.show();
    }
    //endregion Unboxing
    //endregion View Event

    //region Interface
    public interface OnFragmentInteractionListener {
        /**
         * Implemented by the host activity, which onAttach enforces; the fragment sends every
         * user-facing message through it.
         */
        void showMsg(String msg);
    }
    //endregion Interface
}
