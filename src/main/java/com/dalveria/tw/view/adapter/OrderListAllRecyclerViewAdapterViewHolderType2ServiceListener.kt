/*
 * Passes a service tap on a type-2 row to the order list fragment's service dialog, naming the row
 * by its current adapter position.
 */
package com.dalveria.tw.view.adapter

import android.view.View

internal class OrderListAllRecyclerViewAdapterViewHolderType2ServiceListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType2
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.orderListFragment.showServiceDialog(holder.adapterPosition)
    }
}
