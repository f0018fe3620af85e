/*
 * Sends a tap on a type-3 row's Rakuten control to the adapter's Rakuten dialog with the row's
 * current adapter position.
 */
package com.dalveria.tw.view.adapter

import android.view.View

internal class OrderListAllRecyclerViewAdapterViewHolderType3RakutenListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType3
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.showRakutenDialog(holder.adapterPosition)
    }
}
