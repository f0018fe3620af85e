/*
 * Handles the unboxing control on a type-6/7 row by logging the item's wmsInformShipId, then
 * asking the order list fragment to show its join-unboxing dialog for that id.
 */
package com.dalveria.tw.view.adapter

import android.view.View

import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity

import timber.log.Timber

internal class OrderListAllRecyclerViewAdapterViewHolderType6To7UnboxingListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType6To7
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Timber.d(
            "tvUnboxing: %s",
            (holder.adapter.orderItems[holder.adapterPosition]
                    as MemberSiteOrderListEntity.ListItem)
                    .wmsInformShipId)
        // The id is read again at the same adapterPosition, so it is the same value that was
        // logged.
        holder.adapter.orderListFragment.showJoinUnboxingDialog(
            (holder.adapter.orderItems[holder.adapterPosition]
                    as MemberSiteOrderListEntity.ListItem)
                    .wmsInformShipId)
    }
}
