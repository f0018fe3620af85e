/*
 * Shows the orders that are waiting for a shipment notice, split into a JP and a US warehouse
 * list, and lets the user tick orders to send on to the inform-ship screen. getMSiteOrderList asks
 * ApiUtil for the shipment-inform order list and stores the parsed response in
 * memberSiteOrderListEntity. setList then copies either listJP or listUS into mList, which the
 * adapter shares by reference. The adapter is handed this fragment and can reach setSelectedList
 * and the two dialog methods. mSelectedList holds the ticked rows and drives both the summary bar
 * and the cancel-all menu item, which is toggled through mIsHideMenu plus invalidateOptionsMenu.
 * The view fields must be bound, and afterViews must have run, before any method that touches
 * them; FragmentOrderListShipmentInform_ does this binding and also moves work between threads.
 */
package com.dalveria.tw.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity;
import com.dalveria.tw.enumeration.OrderType;
import com.dalveria.tw.interfaces.OnHttpRequestStateListener;
import com.dalveria.tw.utility.ApiUtil;
import com.dalveria.tw.utility.UtilityTools;
import com.dalveria.tw.view.activity.InformShipActivityV2_;
import com.dalveria.tw.view.activity.SpecialServicePicActivity_;
import com.dalveria.tw.view.adapter.OrderListShipmentInformRecyclerViewAdapter;

import java.util.ArrayList;

import timber.log.Timber;

public class FragmentOrderListShipmentInform extends Fragment {

    /**
     * These view fields start unset; the subclass binds them once the view is created and nulls
     * them in onDestroyView, so they are usable only while the view exists.
     */
    ProgressBar pbLoading;
    NestedScrollView scrollView;
    SwipeRefreshLayout swipe;
    LinearLayout llWarehouse;
    RecyclerView rvList;
    View layoutNoData;
    TextView tvShowJP;
    TextView tvShowUS;
    TextView tvSelectedItemCount;
    TextView tvSelectedWeightCount;
    LinearLayout llSelectedInfo;

    /**
     * The adapter is built over mList itself, so mList is changed in place with clear and addAll,
     * followed by notifyDataSetChanged, and is never reassigned.
     */
    private OrderListShipmentInformRecyclerViewAdapter mOrderListShipmentInformRecyclerViewAdapter;
    private OnFragmentInteractionListener mListener;
    private AlertDialog mAlertDialog;
    /**
     * Holds the rows on screen: the JP or the US list from the last response.
     */
    private ArrayList<MemberSiteOrderListEntity.ListItem> mList = new ArrayList<>();
    /**
     * Holds the ticked rows, handed whole to the inform-ship screen; setList empties it on every
     * reload.
     */
    private ArrayList<MemberSiteOrderListEntity.ListItem> mSelectedList = new ArrayList<>();
    /**
     * Holds the last parsed response; setList reads it, so the request callback sets it before
     * calling setList.
     */
    private MemberSiteOrderListEntity memberSiteOrderListEntity;

    /**
     * Records which warehouse list is shown; setList overrides it when one side of the response is
     * empty.
     */
    private boolean mIsShowJP = true;

    /**
     * These are the request codes for startForResult; the subclass's onActivityResult sends 3654
     * to onInformShipResult and 6521 to onCancelShipResult.
     */
    public final int INT_TO_INFORM_SHIP = 3654;
    public final int INT_TO_INFORM_DETAIL = 6521;
    private boolean mIsHideMenu = true;     //是否隐藏全部取消菜单

    public FragmentOrderListShipmentInform() {
    }

    /**
     * setButton restyles the tabs, empties the list and shows the spinner before the reload
     * starts.
     */
    void tvShowJP() {
        setButton(true);
        getMSiteOrderList();
    }

    void tvShowUS() {
        setButton(false);
        getMSiteOrderList();
    }

    /**
     * Passes the current selection and warehouse flag; the result comes back through
     * onInformShipResult.
     */
    void btnDoInformShip() {
        InformShipActivityV2_.intent(this)
                .mSelectedList(mSelectedList)
                .mIsJP(mIsShowJP)
                .startForResult(INT_TO_INFORM_SHIP);
    }

    /**
     * Only result code 3652 triggers a reload; any other code, including a cancelled screen,
     * leaves the list untouched.
     */
    void onInformShipResult(int resultCode) {
        if (resultCode == 3652) {
            pbLoading.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
            getMSiteOrderList();
        }
    }

    /**
     * Reached for request code 6521 and treats the result the same way: a reload only on 3652.
     */
    void onCancelShipResult(int resultCode) {
        if (resultCode == 3652) {
            pbLoading.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
            getMSiteOrderList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
        // Without this, onCreateOptionsMenu is never called and the cancel-all item never appears.
        setHasOptionsMenu(true);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must implement the listener, because showMsg forwards to it; any other host
        // fails at once with a RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Called by the subclass after the views are bound; it starts with the menu item hidden and
     * builds the adapter with the current mIsShowJP.
     */
    void afterViews() {
        mIsHideMenu = true;
        requireActivity().invalidateOptionsMenu();

        swipe.setColorSchemeResources(R.color.colorPrimary);
        swipe.setOnRefreshListener(() -> {
            // The swipe spinner is stopped at once because refreshList shows pbLoading in its
            // place.
            swipe.setRefreshing(false);
            refreshList();
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvList.setLayoutManager(layoutManager);
        rvList.setHasFixedSize(true);        //RecyclerView 尺寸不隨內容改變
        rvList.setNestedScrollingEnabled(false); //防止在 ScrollView 中影響 RecyclerView 滑動
        // The fragment itself is passed in, which gives the adapter access to the public callbacks
        // below.
        mOrderListShipmentInformRecyclerViewAdapter = new OrderListShipmentInformRecyclerViewAdapter(getContext(), mList, this, mIsShowJP);
        rvList.setAdapter(mOrderListShipmentInformRecyclerViewAdapter);
        rvList.setFocusable(false);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_all_cancel, menu);
        MenuItem menuItem = menu.findItem(R.id.action_all_cancel);
        // Visibility follows mIsHideMenu; callers set the flag and then call invalidateOptionsMenu
        // so this runs again.
        menuItem.setVisible(!mIsHideMenu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_all_cancel) {
            clearSelection();
        }
        // The super result is returned, so the click is not reported as consumed.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Drops the host reference; showMsg also checks isAdded so that it never uses this null
        // listener.
        mListener = null;
    }

    @Override
    public void onDestroy() {
        Timber.d("onDestroy()");
        super.onDestroy();
    }

    /**
     * On success the response is parsed and setList runs; a failure or an error routes text to
     * showMsg. The subclass runs this method on a background thread and sends setList and showMsg
     * back to the UI thread.
     */
    void getMSiteOrderList() {
        ApiUtil.getMemberSiteOrderList(OrderType.SHIPMENT_INFORM, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String response) {
                memberSiteOrderListEntity = new MemberSiteOrderListEntity(response);
                setList();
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

    void setList() {
        Timber.d("shipment_inform: %s", String.valueOf(memberSiteOrderListEntity.listItems.size()));
        // Does nothing once the fragment is detached, so a response that arrives after the user
        // has left cannot touch dead views.
        if (isAdded()) {
            // The parent, when there is one, must be an OrderListMainFragment; it is told to
            // reload its counts.
            OrderListMainFragment orderListMainFragment = (OrderListMainFragment) getParentFragment();
            if (orderListMainFragment != null) {
                orderListMainFragment.reloadCount();
            }

            pbLoading.setVisibility(View.GONE);
            swipe.setVisibility(View.VISIBLE);
            llSelectedInfo.setVisibility(View.GONE);
            mIsHideMenu = true;
            requireActivity().invalidateOptionsMenu();

            // Any earlier selection is dropped because every row is about to be replaced.
            mSelectedList.clear();

            Timber.d("mIsShowJP 01: %s", String.valueOf(mIsShowJP));

            mList.clear();
            // If JP is empty, US is shown; otherwise, if US is empty, JP is shown; if both have
            // rows, the user's choice stays. Example: JP with 0 rows and US with 3 gives mIsShowJP
            // false and 3 rows in mList. If both are empty, the flag becomes false and the no-data
            // view shows.
            if (memberSiteOrderListEntity.listJP.isEmpty()) {
                mIsShowJP = false;
            } else if (memberSiteOrderListEntity.listUS.isEmpty()) {
                mIsShowJP = true;
            }

            Timber.d("listJP: %s", String.valueOf(memberSiteOrderListEntity.listJP.size()));
            Timber.d("listUS: %s", String.valueOf(memberSiteOrderListEntity.listUS.size()));
            Timber.d("mIsShowJP 02: %s", String.valueOf(mIsShowJP));

            if (mIsShowJP) {
                mList.addAll(memberSiteOrderListEntity.listJP);
            } else {
                mList.addAll(memberSiteOrderListEntity.listUS);
            }

            // The JP/US toggle only appears when both lists have rows, since otherwise there is
            // nothing to switch to.
            if (memberSiteOrderListEntity.listJP.isEmpty() || memberSiteOrderListEntity.listUS.isEmpty()) {
                llWarehouse.setVisibility(View.GONE);
            } else {
                llWarehouse.setVisibility(View.VISIBLE);
            }

            mOrderListShipmentInformRecyclerViewAdapter.notifyDataSetChanged();

            Timber.d("mList: %s", String.valueOf(mList.size()));

            if (mList.isEmpty()) {
                rvList.setVisibility(View.GONE);
                layoutNoData.setVisibility(View.VISIBLE);
            } else {
                rvList.setVisibility(View.VISIBLE);
                layoutNoData.setVisibility(View.GONE);
            }
        }
    }

    void showMsg(String msg) {
        // Skips the message once the fragment is detached, because mListener is null by then.
        if (isAdded()) {
            mListener.showMsg(msg);
        }
    }

    /**
     * Shows a fixed HTML-formatted message. mAlertDialog is overwritten on each call, and the
     * close button dismisses whichever dialog is stored there.
     */
    public void showExpressDialog() {
        View view = View.inflate(requireContext(), R.layout.dialog_message, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());
        TextView tvMsg = view.findViewById(R.id.tvMsg);
        tvMsg.setText(Html.fromHtml(getString(R.string.single_express_desc_dialog_content_color)));

        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setText(R.string.common_str_push_close);
        btnConfirm.setOnClickListener(v -> {
            mAlertDialog.dismiss();
        });
        builder.setView(view);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Builds one row for each special service of the mList row at positionForShowDialog; the index
     * must be valid in the current mList.
     */
    public void showServiceDialog(int positionForShowDialog) {
        View view = View.inflate(getContext(), R.layout.dialog_list_data, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(requireContext());

        LinearLayout llList = view.findViewById(R.id.llList);
        for (int i = 0; i < mList.get(positionForShowDialog).spServices.size(); i++) {
            View item = View.inflate(getContext(), R.layout.item_special_service_data, null);
            TextView tvServiceName = item.findViewById(R.id.tvServiceName);
            tvServiceName.setText(mList.get(positionForShowDialog).spServices.get(i).name);
            TextView tvServicePrice = item.findViewById(R.id.tvServicePrice);
            String price;
            // An empty price falls back to unitPrice.
            if (mList.get(positionForShowDialog).spServices.get(i).price.isEmpty()) {
                price = mList.get(positionForShowDialog).spServices.get(i).unitPrice;
            } else {
                price = mList.get(positionForShowDialog).spServices.get(i).price;
            }

            // The currency follows a case-insensitive "jp" prefix on warehouseCode. Example:
            // warehouseCode "JP01" with an empty price and unitPrice becomes "0" in the JP
            // currency string; a non-JP code with the same empty values becomes "0.00" in the US
            // string.
            if (mList.get(positionForShowDialog).warehouseCode.toLowerCase().startsWith("jp")) {
                if (price.isEmpty()) {
                    price = "0";
                }

                tvServicePrice.setText(String.format(
                        getString(R.string.common_currency_jp_v2)
                        , UtilityTools.formattedPrice(price, true)));
            } else {
                if (price.isEmpty()) {
                    price = "0.00";
                }

                tvServicePrice.setText(String.format(
                        getString(R.string.common_currency_us_v2)
                        , UtilityTools.formattedPrice(price, false)));
            }

            TextView tvServiceStatus = item.findViewById(R.id.tvServiceStatus);
            ImageView imgStatus = item.findViewById(R.id.imgStatus);

            // A status of "-1" gets the error icon and red text; "0" or the literal string "null"
            // hides the icon; any other value gets the confirm icon and the primary colour.
            switch (mList.get(positionForShowDialog).spServices.get(i).status) {
                case "-1":
                    imgStatus.setImageResource(R.drawable.icon_m_web_s_error);
                    tvServiceStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_ff4358));
                    break;
                case "0":
                case "null":
                    imgStatus.setVisibility(View.GONE);
                    break;
                default:
                    imgStatus.setImageResource(R.drawable.icon_m_web_s_pay_confirm);
                    tvServiceStatus.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
                    break;
            }
            tvServiceStatus.setText(mList.get(positionForShowDialog).spServices.get(i).getStatusText(getContext()));
            TextView tvShowPics = item.findViewById(R.id.tvServiceShowPics);

            // When photos exist, the status text and icon give way to a link that opens the
            // picture screen, with the array passed under the key "pics".
            if (mList.get(positionForShowDialog).spServices.get(i).picsArr != null && mList.get(positionForShowDialog).spServices.get(i).picsArr.length > 0) {
                tvServiceStatus.setVisibility(View.GONE);
                imgStatus.setVisibility(View.GONE);
                tvShowPics.setVisibility(View.VISIBLE);

                String[] picsArr = mList.get(positionForShowDialog).spServices.get(i).picsArr;
                tvShowPics.setOnClickListener(v -> {
                    Bundle bundle = new Bundle();
                    bundle.putStringArray("pics", picsArr);
                    UtilityTools.ChangeActivity(getContext(), SpecialServicePicActivity_.class, bundle);
                });
            } else {
                tvServiceStatus.setText(mList.get(positionForShowDialog).spServices.get(i).getStatusText(getContext()));
            }

            // The last row drops its bottom divider.
            if (i == mList.get(positionForShowDialog).spServices.size() - 1) {
                item.findViewById(R.id.vBottomLine).setVisibility(View.GONE);
            }
            llList.addView(item);
        }

        Button btnConfirm = view.findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(v -> {
            mAlertDialog.dismiss();
        });
        builder.setView(view);
        mAlertDialog = builder.create();
        mAlertDialog.show();
    }

    /**
     * Resets to the JP tab, hides everything except the spinner, then fetches again; setList can
     * still switch to US if JP comes back empty.
     */
    public void refreshList() {
        if (isAdded()) {
            llSelectedInfo.setVisibility(View.GONE);
            llWarehouse.setVisibility(View.GONE);
            setButton(true);
            rvList.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
            swipe.setVisibility(View.GONE);
            getMSiteOrderList();
        }
    }

    /**
     * The adapter calls this when a row is ticked or unticked; unticking removes the first element
     * equal to listItem.
     */
    public void setSelectedList(MemberSiteOrderListEntity.ListItem listItem, Boolean isChecked) {
        if (isChecked) {
            mSelectedList.add(listItem);
        } else {
            mSelectedList.remove(listItem);
        }

        Timber.d("mSelectedList: %s", String.valueOf(mSelectedList.size()));

        if (mSelectedList.size() > 0) {
            llSelectedInfo.setVisibility(View.VISIBLE);
            mIsHideMenu = false;
            requireActivity().invalidateOptionsMenu();

            // itemsCount is parsed as an int and totalItemsWeight as a double, so a non-numeric
            // value throws NumberFormatException. Example: counts "2" and "3" with weights "1.5"
            // and "0.25" give 2 orders, 5 items and a weight of 1.75.
            int totalItemCount = 0;
            double totalWeight = 0;
            for (int i = 0; i < mSelectedList.size(); i++) {
                totalItemCount = totalItemCount + Integer.parseInt(mSelectedList.get(i).itemsCount);
                totalWeight = totalWeight + Double.parseDouble(mSelectedList.get(i).totalItemsWeight);
            }

            tvSelectedItemCount.setText(String.format(getString(R.string.inform_ship_count_v2), mSelectedList.size(), totalItemCount));
            tvSelectedWeightCount.setText(String.format(
                    getString(R.string.inform_ship_count_v2_weight)
                    , UtilityTools.formattedPrice(String.valueOf(totalWeight), false)));
        } else {
            llSelectedInfo.setVisibility(View.GONE);
            mIsHideMenu = true;
            requireActivity().invalidateOptionsMenu();
            // Removing the last tick makes every row selectable again; isSelected is left as it
            // is.
            for (int i = 0; i < mList.size(); i++) {
                mList.get(i).canSelect = true;
            }
            mOrderListShipmentInformRecyclerViewAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Only updates state and styling and does not fetch, so callers follow it with
     * getMSiteOrderList. mList is cleared at once so rows from the other warehouse disappear
     * during the load.
     */
    private void setButton(boolean isJP) {
        mIsShowJP = isJP;
        mList.clear();
        mOrderListShipmentInformRecyclerViewAdapter.notifyDataSetChanged();
        llSelectedInfo.setVisibility(View.GONE);
        pbLoading.setVisibility(View.VISIBLE);
        swipe.setVisibility(View.GONE);

        if (isJP) {
            tvShowJP.setBackgroundResource(R.drawable.bg_inform_jp_selected);
            tvShowJP.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white));
            tvShowUS.setBackgroundResource(R.drawable.bg_inform_us_un_select);
            tvShowUS.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
        } else {
            tvShowJP.setBackgroundResource(R.drawable.bg_inform_jp_un_select);
            tvShowJP.setTextColor(ContextCompat.getColor(requireContext(), R.color.colorPrimary));
            tvShowUS.setBackgroundResource(R.drawable.bg_inform_us_selected);
            tvShowUS.setTextColor(ContextCompat.getColor(requireContext(), android.R.color.white));
        }
    }

    /**
     * Handles the cancel-all menu item: every row is unticked and made selectable, and the
     * selection is emptied.
     */
    private void clearSelection() {
        for (int i = 0; i < mList.size(); i++) {
            mList.get(i).isSelected = false;
            mList.get(i).canSelect = true;
        }
        mSelectedList.clear();
        mOrderListShipmentInformRecyclerViewAdapter.notifyDataSetChanged();
        llSelectedInfo.setVisibility(View.GONE);
        mIsHideMenu = true;
        requireActivity().invalidateOptionsMenu();
    }

    /**
     * Implemented by the host activity to show messages coming from this fragment.
     */
    public interface OnFragmentInteractionListener {
        void showMsg(String msg);
    }
}
