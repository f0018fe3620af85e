/*
 * Forwards a tap on a type-1 row's express control to the holder's adapter, which opens its
 * express dialog without a row position.
 */
package com.dalveria.tw.view.adapter

import android.view.View

internal class OrderListAllRecyclerViewAdapterViewHolderType1ExpressListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType1
) : View.OnClickListener {
    override fun onClick(v: View?) {
        holder.adapter.showExpressDialog()
    }
}
