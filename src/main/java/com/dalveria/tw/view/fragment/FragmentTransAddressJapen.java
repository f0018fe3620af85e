/*
 * Shows one warehouse address taken from the fragment's arguments and lets the user pass
 * individual fields to UtilityTools.CopyText by tapping them. newInstance stores the address in a
 * Bundle, and onCreate reads it back into mAddress. onCreateView then inflates the layout, binds
 * seven text views, fills five of them and sets the copy handlers. When no address arrived, the
 * views keep whatever the layout shows and tapping them does nothing.
 */
package com.dalveria.tw.view.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalveria.tw.R;
import com.dalveria.tw.data.remote.entity.MemberInfoEntity;
import com.dalveria.tw.utility.UtilityTools;

import timber.log.Timber;

public class FragmentTransAddressJapen extends Fragment {

    /**
     * Bound in onCreateView; they stay null until the view is first created.
     */
    TextView tvName;
    TextView tvBuyphone;
    TextView tvAddressCode;
    TextView tvAddress;
    TextView tvTransferJPName;
    TextView tvCopyAddress;
    TextView tvCopyJPName;

    /**
     * Null when the fragment has no arguments or the key is absent, in which case onCreateView
     * skips both filling the views and attaching listeners.
     */
    MemberInfoEntity.WarehouseAddress mAddress;

    public FragmentTransAddressJapen() {
    }

    public static FragmentTransAddressJapen newInstance(MemberInfoEntity.WarehouseAddress address) {
        FragmentTransAddressJapen fragment = new FragmentTransAddressJapen();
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
            // The key must match the one written in newInstance; the cast relies on that entry
            // being a WarehouseAddress.
            mAddress = (MemberInfoEntity.WarehouseAddress) getArguments().getSerializable("ARGUMENTS_WAREHOUSE_ADDRESS");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_transaddress_japen, container, false);

        tvName = (TextView) view.findViewById(R.id.tvName);
        tvBuyphone = (TextView) view.findViewById(R.id.tvBuyphone);
        tvAddressCode = (TextView) view.findViewById(R.id.tvAddressCode);
        tvAddress = (TextView) view.findViewById(R.id.tvAddress);
        tvTransferJPName = (TextView) view.findViewById(R.id.tvTransferJPName);
        tvCopyAddress = (TextView) view.findViewById(R.id.tvCopyAddress);
        tvCopyJPName = (TextView) view.findViewById(R.id.tvCopyJPName);

        if(mAddress != null) {
            tvName.setText(mAddress.englishName);
            tvBuyphone.setText(mAddress.phone);
            tvAddressCode.setText(mAddress.zipCode);
            // Address and short member id are joined with a single space, e.g. "1-2-3 Chuo" and
            // "A12" give "1-2-3 Chuo A12", so copying this field includes the id.
            tvAddress.setText(mAddress.address + " " + mAddress.shortMemberId);
            tvTransferJPName.setText(mAddress.jsName);

            tvAddressCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilityTools.CopyText(tvAddressCode, getContext());
                }
            });

            tvAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilityTools.CopyText(tvAddress, getContext());
                }
            });

            // The separate copy views copy the text of a data field rather than their own: this
            // one copies tvAddress, and tvCopyJPName below copies tvTransferJPName.
            tvCopyAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilityTools.CopyText(tvAddress, getContext());
                }
            });

            tvAddressCode.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilityTools.CopyText(tvAddressCode, getContext());
                }
            });

            tvBuyphone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilityTools.CopyText(tvBuyphone, getContext());
                }
            });

            tvCopyJPName.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    UtilityTools.CopyText(tvTransferJPName, getContext());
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
