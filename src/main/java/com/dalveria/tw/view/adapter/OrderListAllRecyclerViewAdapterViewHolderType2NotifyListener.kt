/*
 * Handles taps on a Type2 order row's notify control by going from the view holder to its adapter
 * and that adapter's order list fragment.
 */
package com.dalveria.tw.view.adapter

import android.view.View

import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity

import timber.log.Timber

internal class OrderListAllRecyclerViewAdapterViewHolderType2NotifyListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType2
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // The entry at the holder's current position must be a ListItem, or the cast throws before
        // toNotify runs.
        Timber.d(
            "tvNotify: %s",
            (holder.adapter.orderItems[holder.adapterPosition]
                as MemberSiteOrderListEntity.ListItem)
                .shipOrderItemsId)
        // Logs the item id first; toNotify itself receives no row data.
        holder.adapter.orderListFragment.toNotify()
    }
}
