/*
 * Shows one US warehouse address and the member's transfer name, and lets the user copy the
 * address or phone by tapping it. newInstance puts the address into the fragment's arguments,
 * onCreate reads it back into warehouseAddress, and onViewCreated fills the text views from it.
 * When no address is stored, the views keep whatever the layout itself shows.
 */
package com.dalveria.tw.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MemberInfoEntity
import com.dalveria.tw.utility.UtilityTools
import timber.log.Timber

class TransferAddressUsaFragment : Fragment() {

    /**
     * Read from the arguments that newInstance sets, so a fragment that the system rebuilds keeps
     * it; an instance built any other way keeps this null.
     */
    private var warehouseAddress: MemberInfoEntity.WarehouseAddress? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
        // The cast is to a nullable type, so a missing key yields null rather than an exception;
        // the key must match the one newInstance writes.
        warehouseAddress = arguments?.getSerializable("ARGUMENTS_WAREHOUSE_ADDRESS") as MemberInfoEntity.WarehouseAddress?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_transfer_address_usa, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // With a null address nothing is filled and no tap handlers are set.
        warehouseAddress?.let { warehouseAddress ->
            requireView().let {
                val textViewName = it.findViewById<TextView>(R.id.textViewName)
                textViewName.text = warehouseAddress.name

                val textViewBuyPhone = it.findViewById<TextView>(R.id.textViewBuyPhone)
                textViewBuyPhone.text = warehouseAddress.phone

                val textViewAddress = it.findViewById<TextView>(R.id.textViewAddress)
                // Each templated line passes the bare field to String.format, so any label around
                // the value comes from the string resource, not from the entity.
                textViewAddress.text = String.format(getString(R.string.value_addressline1), warehouseAddress.address)

                val textViewCity = it.findViewById<TextView>(R.id.textViewCity)
                textViewCity.text = String.format(getString(R.string.value_city), warehouseAddress.city)

                val textViewState = it.findViewById<TextView>(R.id.textViewState)
                textViewState.text = String.format(getString(R.string.value_state_province_region), warehouseAddress.province)

                val textViewZipCode = it.findViewById<TextView>(R.id.textViewZipCode)
                textViewZipCode.text = String.format(getString(R.string.value_zipcode), warehouseAddress.zipCode)

                val textViewTransferName = it.findViewById<TextView>(R.id.textViewTransferName)
                // For an englishName of "ABC" and a shortMemberId of "42", this shows "ABC 42".
                textViewTransferName.text = "${warehouseAddress.englishName} ${warehouseAddress.shortMemberId}"

                it.findViewById<TextView>(R.id.textViewAddress).setOnClickListener {
                    // The view is looked up again at tap time, so the copied text is whatever the
                    // view shows then, including any template wording added above.
                    UtilityTools.copyText(requireView().findViewById<TextView>(R.id.textViewAddress), context!!)
                }

                it.findViewById<TextView>(R.id.textViewBuyPhone).setOnClickListener {
                    UtilityTools.copyText(requireView().findViewById<TextView>(R.id.textViewBuyPhone), context!!)
                }

            }
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    companion object {
        /**
         * Passing the address through arguments rather than a field is what lets onCreate find it
         * again after the system rebuilds the fragment.
         */
        fun newInstance(warehouseAddress: MemberInfoEntity.WarehouseAddress): TransferAddressUsaFragment {
            return TransferAddressUsaFragment().also {
                it.arguments = Bundle().apply { putSerializable("ARGUMENTS_WAREHOUSE_ADDRESS", warehouseAddress) }
            }
        }
    }
}
