/*
 * Forwards a tap on a type-2 row's express control to the adapter's express dialog; no row
 * position is passed.
 */
package com.dalveria.tw.view.adapter

import android.view.View

internal class OrderListAllRecyclerViewAdapterViewHolderType2ExpressListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType2
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.showExpressDialog()
    }
}
