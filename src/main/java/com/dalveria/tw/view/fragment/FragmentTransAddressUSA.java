/*
 * Shows a warehouse address in US form from the fragment's arguments and lets the user tap the two
 * address lines or the phone number to pass that field to UtilityTools.CopyText. The address
 * travels from newInstance through the arguments to onCreate and into mAddress, and onCreateView
 * fills eight text views from it. Most fields are formatted through string resources, while the
 * transfer name combines the address's English name with the member id held in
 * DalveriaSharedPreferences.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalveria.tw.R;
import com.dalveria.tw.data.local.sharedpreferences.DalveriaSharedPreferences;
import com.dalveria.tw.data.remote.entity.MemberInfoEntity;
import com.dalveria.tw.utility.UtilityTools;

import timber.log.Timber;

public class FragmentTransAddressUSA extends Fragment {

    TextView tvName;
    TextView tvBuyphone;
    TextView tvAddress1;
    TextView tvAddress2;
    TextView tvTransferName;
    TextView tvCity;
    TextView tvState;
    TextView tvZipCode;

    /**
     * Null if the fragment has no arguments or no stored address; then onCreateView leaves the
     * views as inflated and attaches no listeners.
     */
    MemberInfoEntity.WarehouseAddress mAddress;

    public FragmentTransAddressUSA() {
    }

    public static FragmentTransAddressUSA newInstance(MemberInfoEntity.WarehouseAddress address) {
        FragmentTransAddressUSA fragment = new FragmentTransAddressUSA();
        // The address is kept in the arguments, so the fragment that the system rebuilds through
        // the empty constructor has it too.
        Bundle args = new Bundle();
        args.putSerializable("ARGUMENTS_WAREHOUSE_ADDRESS", address);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("onCreate()");
        if (getArguments() != null) {
            mAddress = (MemberInfoEntity.WarehouseAddress) getArguments().getSerializable("ARGUMENTS_WAREHOUSE_ADDRESS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_transaddress_usa, container, false);

        tvName = (TextView) view.findViewById(R.id.tvName);
        tvBuyphone = (TextView) view.findViewById(R.id.tvBuyphone);
        tvAddress1 = (TextView) view.findViewById(R.id.tvAddress1);
        tvAddress2 = (TextView) view.findViewById(R.id.tvAddress2);
        tvTransferName = (TextView) view.findViewById(R.id.tvTransferName);
        tvCity = (TextView) view.findViewById(R.id.tvCity);
        tvState = (TextView) view.findViewById(R.id.tvState);
        tvZipCode = (TextView) view.findViewById(R.id.tvZipCode);

        if(mAddress != null) {
            tvName.setText(mAddress.name);
            tvBuyphone.setText(mAddress.phone);
            // Each resource string is used as a format pattern with the field as its single
            // argument; if a pattern has no placeholder, String.format ignores the extra argument
            // and only the pattern's text shows.
            tvAddress1.setText(String.format(getString(R.string.value_addressline1), mAddress.address));
            tvAddress2.setText(String.format(getString(R.string.value_addressline2), mAddress.shortMemberId));
            tvCity.setText(String.format(getString(R.string.value_city), mAddress.city));
            tvState.setText(String.format(getString(R.string.value_state_province_region), mAddress.province));
            tvZipCode.setText(String.format(getString(R.string.value_zipcode), mAddress.zipCode));
            // Takes the member id from shared preferences rather than from the address, e.g.
            // English name "TARO" and id "12345" give "TARO 12345".
            tvTransferName.setText(mAddress.englishName + " " + DalveriaSharedPreferences.getMemberId());

            tvAddress1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilityTools.CopyText(tvAddress1, getContext());
                }
            });

            tvAddress2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilityTools.CopyText(tvAddress2, getContext());
                }
            });

            tvBuyphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilityTools.CopyText(tvBuyphone, getContext());
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroy() {
        Timber.d("onCreate()");
        super.onDestroy();
    }


}
