/*
 * Handles a tap on a whole type-1 order row by opening ShipOrderContentActivity for that order. It
 * reads the item at the holder's current adapterPosition from the adapter's orderItems and casts
 * it to MemberSiteOrderListEntity.ListItem, so the row must hold that type. It logs the ship order
 * item id, then builds a bundle with the order id and a menu flag and hands it to
 * UtilityTools.changeActivity with the adapter's context.
 */
package com.dalveria.tw.view.adapter

import android.os.Bundle
import android.view.View

import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.ShipOrderContentActivity

import timber.log.Timber

internal class OrderListAllRecyclerViewAdapterViewHolderType1RowListener(
    private val holder:
        OrderListAllRecyclerViewAdapter.ViewHolderType1
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Timber.d(
            (holder.adapter.orderItems[holder.adapterPosition] as
                MemberSiteOrderListEntity.ListItem)
                .shipOrderItemsId)

        val bundle = Bundle()
        // False keeps the target screen's menu, where the type-2 row listener passes true for the
        // same key.
        bundle.putBoolean("ACTION_IS_HIDE_MENU", false)
        bundle.putString(
            "ACTION_ORDER_ID",
            (holder.adapter.orderItems[holder.adapterPosition] as
                MemberSiteOrderListEntity.ListItem)
                .shipOrderId)
        UtilityTools.changeActivity(holder.adapter.context,
            ShipOrderContentActivity::class.java,
            bundle)
    }
}
