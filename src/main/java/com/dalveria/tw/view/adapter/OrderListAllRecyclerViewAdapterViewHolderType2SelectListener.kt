/*
 * Handles taps on a Type2 order row's select control, reading the tapped entry from the adapter's
 * orderItems through the view holder.
 */
package com.dalveria.tw.view.adapter

import android.view.View

import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity

import timber.log.Timber

internal class OrderListAllRecyclerViewAdapterViewHolderType2SelectListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType2
) : View.OnClickListener {
    /**
     * Only logs the tapped row's shipOrderItemsId; the click has no other effect.
     */
    override fun onClick(v: View?) {
        // The cast needs a ListItem at the holder's current position; any other entry type throws.
        Timber.d(
            "tvSelect: %s",
            (holder.adapter.orderItems[holder.adapterPosition]
                as MemberSiteOrderListEntity.ListItem)
                .shipOrderItemsId)
    }
}
