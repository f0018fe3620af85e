/*
 * Shows member addresses as rows of name, country, province and address, and reports a tap on a
 * row to the OnItemClickListener passed in, together with the row's position and address record.
 * There is no placeholder, so an empty list shows no rows.
 */
package com.dalveria.tw.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MemberAddressListEntity

class MailAddressRecyclerViewAdapter(
    private val memberAddress: ArrayList<MemberAddressListEntity.MemberAddress>,
    private val onItemClickListener: OnItemClickListener
) :
    RecyclerView.Adapter<MailAddressRecyclerViewAdapter.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MailAddressRecyclerViewAdapter.ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_member_address, parent, false)
        )
    }

    override fun onBindViewHolder(holder: MailAddressRecyclerViewAdapter.ViewHolder, position: Int) {
        val data = memberAddress[position]
        holder.itemView.findViewById<TextView>(R.id.textViewAddressName).text = data.name
        holder.itemView.findViewById<TextView>(R.id.textViewCountryName).text = data.countryName
        holder.itemView.findViewById<TextView>(R.id.textViewProvinceName).text = data.provinceName
        holder.itemView.findViewById<TextView>(R.id.textViewAddress).text = data.address
        // The handler captures position and data at bind time, so a tap reports the values from
        // the row's latest bind.
        holder.itemView.findViewById<LinearLayout>(R.id.linearLayout).setOnClickListener { onItemClickListener.onItemClick(position,data) }
    }

    override fun getItemCount() = memberAddress.size

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    /**
     * Implemented by the caller, it receives the tapped row's index and its address record.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, memberAddress: MemberAddressListEntity.MemberAddress)
    }
}
