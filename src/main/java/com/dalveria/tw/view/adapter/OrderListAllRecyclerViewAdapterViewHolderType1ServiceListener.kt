/*
 * Passes a service tap on a type-1 row to the order list fragment's service dialog, naming the row
 * by its current adapter position.
 */
package com.dalveria.tw.view.adapter

import android.view.View

internal class OrderListAllRecyclerViewAdapterViewHolderType1ServiceListener(
    private val holder:
        OrderListAllRecyclerViewAdapter.ViewHolderType1
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.orderListFragment.showServiceDialog(holder.adapterPosition)
    }
}
