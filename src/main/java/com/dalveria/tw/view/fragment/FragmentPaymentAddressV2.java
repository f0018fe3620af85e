/*
 * Shows the member's delivery addresses in a pull-to-refresh list and forwards the chosen one to
 * the host activity. afterViews seeds one list instance from the "list" argument or starts it
 * empty, and that instance is shared with the adapter. Each onResume fetches the list again
 * through ApiUtil, and setList refills the shared list in place and switches between the list and
 * no-data layouts. onPause writes the list back into the arguments, and the Next button hands
 * selectedAddress to the host, which must implement OnFragmentInteractionListener.
 */
package com.dalveria.tw.view.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.PaymentAddressEntity;
import com.dalveria.tw.interfaces.OnHttpRequestStateListener;
import com.dalveria.tw.utility.ApiUtil;
import com.dalveria.tw.utility.UtilityTools;
import com.dalveria.tw.view.activity.MailAddressActivity;
import com.dalveria.tw.view.adapter.PaymentAddressRecyclerViewAdapterV2;

import java.util.ArrayList;

import timber.log.Timber;

/**
 * 選擇配送地址，第二版
 */
public class FragmentPaymentAddressV2 extends Fragment {
    /**
     * Passed unchanged to ApiUtil.getAddressInfoGetList; a subclass may fill it from the fragment
     * arguments.
     */
    boolean mIsIncludeTax = false;
    /**
     * The view fields are assigned from outside this class before afterViews is called, and may be
     * null when no view exists.
     */
    SwipeRefreshLayout swipe;
    RecyclerView rvAddressList;
    View layoutNoData;
    LinearLayout llButton;
    Button btnNext;
    /**
     * The same instance is given to the adapter, so it is only cleared and refilled, never
     * replaced; assigning a new list would leave the adapter showing the old one.
     */
    private ArrayList<PaymentAddressEntity.MemberAddress> memberAddresses;
    private PaymentAddressRecyclerViewAdapterV2 paymentAddressRecyclerViewAdapterV2;
    /**
     * Set in onAttach and cleared in onDetach; showServerMsg checks isAdded before using it.
     */
    private OnFragmentInteractionListener onFragmentInteractionListener;
    //當下選中的地址
    private PaymentAddressEntity.MemberAddress selectedAddress;

    /**
     * 下一步，前往選擇配送方式
     */
    void btnNext() {
        // With nothing selected, a warning is shown and the flow does not advance.
        if (selectedAddress == null) {
            showServerMsg(getString(R.string.payment_choose_address_not_choose));
        } else {
            onFragmentInteractionListener.toChooseDeliver(selectedAddress);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must implement the listener; any other host fails at attach time with a
        // RuntimeException.
        if (context instanceof OnFragmentInteractionListener) {
            onFragmentInteractionListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnFragmentInteractionListener");
        }
    }

    /**
     * Expects an arguments bundle, because getArguments() is dereferenced directly.
     */
    void afterViews() {
        setHasOptionsMenu(true);
        Bundle args = getArguments();
        // A list saved by onPause is restored here; on the first view, the list starts empty and
        // onResume loads it.
        if (args.getSerializable("list") != null) {
            memberAddresses = (ArrayList<PaymentAddressEntity.MemberAddress>) args.getSerializable("list");
            paymentAddressRecyclerViewAdapterV2 = new PaymentAddressRecyclerViewAdapterV2(memberAddresses, this);
        } else {
            memberAddresses = new ArrayList<>();
            paymentAddressRecyclerViewAdapterV2 = new PaymentAddressRecyclerViewAdapterV2(memberAddresses, this);
        }
        swipe.setColorSchemeResources(R.color.colorPrimary);
        // Emptying the list and notifying the adapter before reloading removes stale rows while
        // the request is in progress.
        swipe.setOnRefreshListener(() -> {
            memberAddresses.clear();
            paymentAddressRecyclerViewAdapterV2.notifyDataSetChanged();
            getAddressList();
        });
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        rvAddressList.setLayoutManager(mLayoutManager);
        rvAddressList.setAdapter(paymentAddressRecyclerViewAdapterV2);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.menu_edit_text, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        //noinspection SimplifiableIfStatement
        if (item.getItemId() == R.id.action_edit) {
            UtilityTools.ChangeActivity(this.getActivity(), MailAddressActivity.class, null);
        }
        // The super result is returned even when action_edit was handled, so the press is not
        // reported as consumed here.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The current list is saved into the arguments bundle, which stays with the fragment, so
        // the next afterViews for a recreated view starts from these rows.
        getArguments().putSerializable("list",
                memberAddresses);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads the list, so changes made in MailAddressActivity appear after
        // returning.
        onFragmentInteractionListener.setActivityTitle(getString(R.string.payment_choose_address));
        getAddressList();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        onFragmentInteractionListener = null;
    }

    @Override
    public void onDestroy() {
        Timber.d("onCreate()");
        super.onDestroy();
    }

    /**
     * 取得當下清單
     */
    void getAddressList() {
        // On success the response text is parsed into a PaymentAddressEntity and shown; on failure
        // or error the spinner stops and a message appears.
        ApiUtil.getAddressInfoGetList(mIsIncludeTax, new OnHttpRequestStateListener() {
            @Override
            public void onSuccessful(String msg) {
                PaymentAddressEntity e = new PaymentAddressEntity(msg);
                setList(e);
            }

            @Override
            public void onFailed(String msg) {
                stopRefreshing();
                showServerMsg(msg);
            }

            @Override
            public void onError() {
                stopRefreshing();
                showServerMsg(getString(R.string.common_str_system_error));
            }
        });
    }

    void stopRefreshing() {
        // Skipped when the fragment is not added, because the views may be gone. With a non-empty
        // list, the current visibility is left unchanged.
        if (isAdded()) {
            swipe.setRefreshing(false);
            if (memberAddresses.isEmpty()) {
                rvAddressList.setVisibility(View.GONE);
                layoutNoData.setVisibility(View.VISIBLE);
                llButton.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
            }
        }
    }

    void setList(PaymentAddressEntity e) {
        if (isAdded()) {
            // Marks the reloaded item whose id equals the current selection's id. For example,
            // with selected id "A" and new items "A" and "B", only "A" gets isSelected true, so
            // the highlight survives a refresh.
            if(selectedAddress!=null) {
                for (int i = 0; i < e.listItems.size(); i++) {
                    if(selectedAddress.id.equals(e.listItems.get(i).id)){
                        e.listItems.get(i).isSelected = true;
                    }
                }
            }

            swipe.setRefreshing(false);
            // The list is refilled in place so the adapter, which holds this same list, sees the
            // new rows.
            memberAddresses.clear();
            memberAddresses.addAll(e.listItems);
            paymentAddressRecyclerViewAdapterV2.notifyDataSetChanged();
            if (memberAddresses.isEmpty()) {
                rvAddressList.setVisibility(View.GONE);
                layoutNoData.setVisibility(View.VISIBLE);
                llButton.setVisibility(View.GONE);
                btnNext.setVisibility(View.GONE);
            } else {
                btnNext.setVisibility(View.VISIBLE);
                layoutNoData.setVisibility(View.GONE);
                llButton.setVisibility(View.VISIBLE);
                // Shows the list from the top and sets the list entry animation from UtilityTools.
                rvAddressList.scrollToPosition(0);
                rvAddressList.setVisibility(View.VISIBLE);
                rvAddressList.setLayoutAnimation(UtilityTools.GetListAnimator());
            }
        }
    }

    void showServerMsg(String msg) {
        // Messages arriving while the fragment is detached are dropped.
        if (isAdded()) onFragmentInteractionListener.showWarningMsg(msg);
    }

    /**
     * 設置選中的地址
     *
     * @param address 地址
     */
    public void setSelectedAddress(PaymentAddressEntity.MemberAddress address) {
        // btnNext reads this value, and setList uses its id to re-mark the item after a reload.
        this.selectedAddress = address;
    }

    /**
     * To communicate with activity
     */
    public interface OnFragmentInteractionListener {
        /**
         * To set activity title
         *
         * @param title title
         */
        void setActivityTitle(String title);

        /**
         * Show warning msg dialog
         *
         * @param msg server message
         */
        void showWarningMsg(String msg);

        /**
         * 選好地址，借由 activity 把地址帶入，並前往下一頁
         *
         * @param address 地址
         */
        void toChooseDeliver(PaymentAddressEntity.MemberAddress address);
    }
}
