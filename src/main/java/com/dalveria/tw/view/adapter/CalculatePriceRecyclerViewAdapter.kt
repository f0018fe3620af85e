/*
 * Binds one price quote per shipping option. Ship name, transport days and handling charge are
 * copied as they are. When a discounted transport fee differs from the original, the original is
 * struck through and the final fee is shown beside it. The single warehouseType given at
 * construction picks the currency label for every row, USD or JPY, and for JPY it also strips
 * ".00" from the fee strings. Other warehouse types leave the fee texts and currency labels unset
 * by this adapter.
 */
package com.dalveria.tw.view.adapter

import android.graphics.Paint
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.CalcPriceEntity
import com.dalveria.tw.enumeration.WarehouseType
import kotlinx.android.synthetic.main.item_calculate_price.view.*

class CalculatePriceRecyclerViewAdapter(
    private val calcPriceList: ArrayList<CalcPriceEntity.CalcPrice>,
    private val warehouseType: WarehouseType
) : RecyclerView.Adapter<CalculatePriceRecyclerViewAdapter.ViewHolder>(){
    inner class ViewHolder(itemView: View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_calculate_price, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        with(holder.itemView) {
            tvShiptype.text = calcPriceList[position].shipName
            tvDay.text = calcPriceList[position].transportDays
            tvHandingCharge.text = calcPriceList[position].handlingFinal

            //Check if final transport fee is difference than original
            //Original text will have strike though
            if (calcPriceList[position].transportFee.toDouble()!=calcPriceList[position].transportFeeFinal.toDouble()) {
                // The strike flag is OR-ed in and masked out below rather than assigned, which
                // keeps the paint's other flags. The else branch must clear it because holders are
                // recycled.
                tvTransportFee.paint.flags = tvTransportFee.paint.flags or Paint.STRIKE_THRU_TEXT_FLAG
                tvTransportFeeFinal.visibility = View.VISIBLE
            } else {
                tvTransportFee.paint.flags = tvTransportFee.paint.flags and Paint.STRIKE_THRU_TEXT_FLAG.inv()
                tvTransportFeeFinal.visibility = View.GONE
            }

            when(warehouseType) {
                WarehouseType.AMERICA -> {
                    tvTransportFee.text = calcPriceList[position].transportFee
                    tvTransportFeeFinal.text = calcPriceList[position].transportFeeFinal
                    // The currency code fills the format placeholder in the string resource.
                    tvCalcpriceFee.text = String.format(context.getString(R.string.calcprice_fee), "USD")
                    tvCalcpriceHandingCharge.text = String.format(context.getString(R.string.calcprice_handing_charge), "USD")
                }
                WarehouseType.JAPAN -> {
                    // replace removes every ".00" in the string, so "1500.00" is shown as "1500".
                    tvTransportFee.text = calcPriceList[position].transportFee.replace(".00","")
                    tvTransportFeeFinal.text = calcPriceList[position].transportFeeFinal.replace(".00","")
                    tvCalcpriceFee.text = String.format(context.getString(R.string.calcprice_fee), "JPY")
                    tvCalcpriceHandingCharge.text = String.format(context.getString(R.string.calcprice_handing_charge), "JPY")
                }
                else -> {}
            }

        }
    }

    override fun getItemCount(): Int {
        return calcPriceList.size
    }

}
