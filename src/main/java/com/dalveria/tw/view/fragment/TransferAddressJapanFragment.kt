/*
 * Shows one warehouse address taken from the fragment's arguments and lets the user copy its parts
 * by tapping them. newInstance stores the address in the arguments Bundle. onCreate reads it back,
 * and onViewCreated fills the text views and attaches copy listeners, so filling the view depends
 * on onCreate having run first. With no address, no view is filled and none is made tappable.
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

class TransferAddressJapanFragment : Fragment() {

    /**
     * Read from the arguments that newInstance sets, so a fragment that the system rebuilds keeps
     * it. If null, the layout keeps its default texts and no copy listener is attached.
     */
    private var warehouseAddress: MemberInfoEntity.WarehouseAddress? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate()")
        // If the arguments or the key are absent, the nullable cast gives null. The key must match
        // the one newInstance writes.
        warehouseAddress = arguments?.getSerializable("ARGUMENTS_WAREHOUSE_ADDRESS") as MemberInfoEntity.WarehouseAddress?
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_transfer_address_japan, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        warehouseAddress?.let {
            // Name, phone and zip code are shown exactly as received.
            this.requireView().findViewById<TextView>(R.id.textViewName).text = it.englishName
            this.requireView().findViewById<TextView>(R.id.textViewBuyPhone).text = it.phone
            this.requireView().findViewById<TextView>(R.id.textViewAddressCode).text = it.zipCode
            // The short member id is appended after one space, so address "A" with id "12" shows
            // as "A 12". Copying this view copies both parts.
            this.requireView().findViewById<TextView>(R.id.textViewAddress).text =
                it.address + " " + it.shortMemberId
            // The JP name view gets jsName, separate from the English name above.
            this.requireView().findViewById<TextView>(R.id.tvTransferJPName).text = it.jsName

            // Each listener finds its view again through requireView at click time. It then passes
            // that view and the fragment's context to UtilityTools.copyText.
            this.requireView().findViewById<TextView>(R.id.textViewAddressCode)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        UtilityTools.copyText(
                            this@TransferAddressJapanFragment.requireView()
                                .findViewById<TextView>(R.id.textViewAddressCode),
                            this@TransferAddressJapanFragment.context!!
                        )
                    }
                })
            this.requireView().findViewById<TextView>(R.id.textViewAddress)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        UtilityTools.copyText(
                            this@TransferAddressJapanFragment.requireView()
                                .findViewById<TextView>(R.id.textViewAddress),
                            this@TransferAddressJapanFragment.context!!
                        )
                    }
                })
            // The copy-address label copies the address view, not its own text, so the appended
            // member id is included.
            this.requireView().findViewById<TextView>(R.id.textViewCopyAddress).setOnClickListener(
                object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        UtilityTools.copyText(
                            this@TransferAddressJapanFragment.requireView()
                                .findViewById<TextView>(R.id.textViewAddress),
                            this@TransferAddressJapanFragment.context!!
                        )
                    }
                })
            this.requireView().findViewById<TextView>(R.id.textViewAddressCode)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        UtilityTools.copyText(
                            this@TransferAddressJapanFragment.requireView()
                                .findViewById<TextView>(R.id.textViewAddressCode),
                            this@TransferAddressJapanFragment.context!!
                        )
                    }
                })
            // Tapping the phone number copies it the same way.
            this.requireView().findViewById<TextView>(R.id.textViewBuyPhone)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        UtilityTools.copyText(
                            this@TransferAddressJapanFragment.requireView()
                                .findViewById<TextView>(R.id.textViewBuyPhone),
                            this@TransferAddressJapanFragment.context!!
                        )
                    }
                })
            // The JP name label copies tvTransferJPName, which holds jsName. textViewName, with
            // the English name, has no copy listener.
            this.requireView().findViewById<TextView>(R.id.textViewCopyJPName)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        UtilityTools.copyText(
                            this@TransferAddressJapanFragment.requireView()
                                .findViewById<TextView>(R.id.tvTransferJPName),
                            this@TransferAddressJapanFragment.context!!
                        )
                    }
                })
        }
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        super.onDestroy()
    }

    companion object {

        /**
         * The address is kept in the arguments, so onCreate reads it before the view is built.
         */
        fun newInstance(warehouseAddress: MemberInfoEntity.WarehouseAddress): TransferAddressJapanFragment {
            // The address is stored with putSerializable, so WarehouseAddress must be Serializable
            // for the Bundle to hold it.
            return TransferAddressJapanFragment().apply {
                arguments = Bundle().apply { putSerializable("ARGUMENTS_WAREHOUSE_ADDRESS", warehouseAddress) }
            }
        }
    }

}
