/*
 * Lists member addresses as radio-button rows, keeping the selection in each address entity's
 * isSelected flag rather than in the adapter. A row click marks only the entries with the tapped
 * id as selected and informs the listener. It then redraws every row so the previous choice loses
 * its check.
 */
package com.dalveria.tw.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.PaymentAddressEntity
import java.util.ArrayList

class PaymentAddressRecyclerViewAdapter(
    private val memberAddressList: ArrayList<PaymentAddressEntity.MemberAddress>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<PaymentAddressRecyclerViewAdapter.ViewHolder>() {

    /**
     * Child views are looked up once when the holder is created and reused on every rebind.
     */
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        var imageViewCheck: ImageView = itemView.findViewById(R.id.imageViewCheck)
        var textViewAddressName: TextView = itemView.findViewById(R.id.textViewAddressName)
        var textViewAddressCountryProvince: TextView = itemView.findViewById(R.id.textViewAddressCountryProvince)
        var textViewAddressRoad: TextView = itemView.findViewById(R.id.textViewAddressRoad)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val addressView = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_payment_address, parent, false)
        return ViewHolder(addressView)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val address = memberAddressList[position]
        holder.textViewAddressName.text = address.name
        holder.textViewAddressCountryProvince.text =
            String.format(holder.itemView.context.getString(R.string.payment_choose_address_country_province), address.countryName, address.provinceName)
        holder.textViewAddressRoad.text = address.address
        // Both branches set an image because a recycled holder may still show the previous row's
        // state.
        if(address.isSelected){
            holder.imageViewCheck.setImageResource(R.drawable.icon_m_web_m_form_radio_button_selected)
        }
        else{
            holder.imageViewCheck.setImageResource(R.drawable.icon_m_web_m_form_radio_button_deselected)
        }
        holder.itemView.setOnClickListener {
            // Matching by id clears every other flag; if two entries share an id, both stay
            // selected.
            for(addressFor in memberAddressList){
                addressFor.isSelected = addressFor.id == address.id
            }
            onItemClickListener.onItemClick(position, address)
            // A full refresh is needed since the previously selected row, at a position not
            // tracked here, must redraw too.
            notifyDataSetChanged()
        }
    }

    override fun getItemCount() = memberAddressList.size

    interface OnItemClickListener{
        fun onItemClick(position: Int, memberAddress: PaymentAddressEntity.MemberAddress)
    }
}
