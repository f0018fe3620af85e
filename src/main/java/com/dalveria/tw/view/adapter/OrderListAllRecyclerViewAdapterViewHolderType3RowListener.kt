/*
 * Opens InformDetailActivity for a tapped type-3 row. The bundle carries the item's
 * wmsInformShipId and a flag that turns on the cancel option.
 */
package com.dalveria.tw.view.adapter

import android.os.Bundle
import android.view.View

import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.InformDetailActivity

internal class OrderListAllRecyclerViewAdapterViewHolderType3RowListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType3
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The context comes from the clicked view rather than the adapter, so a null view throws
        // here.
        val context = v!!.context
        val bundle = Bundle()
        bundle.putString(
            "EXTRA_INFORM_SHIP_ID",
            (holder.adapter.orderItems[holder.adapterPosition]
                as MemberSiteOrderListEntity.ListItem)
                .wmsInformShipId)
        bundle.putBoolean("EXTRA_IS_SHOW_CANCEL", true)
        UtilityTools.changeActivity(context, InformDetailActivity::class.java, bundle)
    }
}
