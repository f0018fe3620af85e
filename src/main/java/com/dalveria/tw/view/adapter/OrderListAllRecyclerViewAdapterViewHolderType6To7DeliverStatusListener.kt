/*
 * Passes a delivery-status tap on a type-6/7 row to the fragment's checkTracking with the row's
 * current adapter position.
 */
package com.dalveria.tw.view.adapter

import android.view.View

internal class OrderListAllRecyclerViewAdapterViewHolderType6To7DeliverStatusListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType6To7
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.orderListFragment.checkTracking(holder.adapterPosition)
    }
}
