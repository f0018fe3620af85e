/*
 * Sends a confirm-received tap on a type-6/7 row to the order list fragment, passing the item's
 * wmsInformShipId rather than the row position.
 */
package com.dalveria.tw.view.adapter

import android.view.View

import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity

internal class OrderListAllRecyclerViewAdapterViewHolderType6To7ConfirmReceivedListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType6To7
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.orderListFragment.showReceivedConfirmDialog(
            (holder.adapter.orderItems[holder.adapterPosition]
                    as MemberSiteOrderListEntity.ListItem)
                    .wmsInformShipId)
    }
}
