/*
 * Shows one row per order record with payment time, shipment id and amounts, and a single
 * placeholder row when the list is empty. getItemCount and getItemViewType both test for
 * emptiness, so the placeholder type appears only at position 0 of an empty list. Because of that,
 * onBindViewHolder never indexes into an empty list. Tapping a row hands its bound position and
 * record to the caller's listener.
 */
package com.dalveria.tw.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.OrderRecordListEntity
import com.dalveria.tw.utility.UtilityTools
import java.util.ArrayList

class OrderRecordRecyclerViewAdapter(
    private val orderRecords: ArrayList<OrderRecordListEntity.OrderRecord>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder{
        /**
         * viewType comes from getItemViewType, so the placeholder layout is inflated only while
         * the list is empty.
         */
        return if(viewType == VIEW_TYPE_EMPTY){
            val contactView = LayoutInflater.from(parent.context)
                .inflate(R.layout.common_no_data, parent, false)
            EmptyViewHolder(contactView)
        }else{
            val contactView = LayoutInflater.from(parent.context)
                .inflate(R.layout.item_order_record, parent, false)
            ViewHolder(contactView)
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The placeholder holder has no data to fill, so binding is skipped for it.
        if(viewHolder is ViewHolder) {
            val orderRecord = orderRecords[position]
            viewHolder.itemView.apply {
                findViewById<TextView>(R.id.textViewPayTime).text = UtilityTools.utcToLocalTime(orderRecord.payTime)
                findViewById<TextView>(R.id.textViewWmsInformShipId).text = orderRecord.wmsInformShipId
                findViewById<TextView>(R.id.textViewBillAmount).text = orderRecord.billAmount
                findViewById<TextView>(R.id.textViewUsedReward).text = orderRecord.usedReward
                findViewById<TextView>(R.id.textViewUsedCoupon).text = orderRecord.usedCoupon
                findViewById<TextView>(R.id.textVViewPaidAmount).text = orderRecord.paidAmount
                findViewById<LinearLayout>(R.id.viewReward).visibility =
                    if(orderRecord.usedReward.toDouble() <= 0.0) View.GONE else View.VISIBLE
                findViewById<LinearLayout>(R.id.viewCoupon).visibility =
                    if(orderRecord.usedCoupon.toDouble() <= 0.0) View.GONE else View.VISIBLE
                // The listener is set again on every bind because holders are recycled; the
                // position passed is the one captured at bind time.
                viewHolder.itemView.setOnClickListener {
                    onItemClickListener.onItemClick(position, orderRecord)
                }
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        return if (orderRecords.isNotEmpty()) VIEW_TYPE_ITEM else VIEW_TYPE_EMPTY
    }

    override fun getItemCount(): Int {
        // A single "no data" row is shown when the list is empty
        return if (orderRecords.isEmpty()) 1 else orderRecords.size
    }

    interface OnItemClickListener{
        fun onItemClick(position: Int, orderRecord: OrderRecordListEntity.OrderRecord)
    }

    companion object{
        private const val VIEW_TYPE_EMPTY = 0
        private const val VIEW_TYPE_ITEM = 1
    }
}
