/*
 * Handles a tap on a whole type-2 order row by opening ShipOrderContentActivity for that order.
 * The item at the holder's current adapterPosition is cast to MemberSiteOrderListEntity.ListItem,
 * and its ship order item id is logged. Its shipOrderId then goes into the bundle under
 * ACTION_ORDER_ID. The bundle is passed to UtilityTools.changeActivity with the adapter's context,
 * as in the type-1 row listener.
 */
package com.dalveria.tw.view.adapter

import android.os.Bundle
import android.view.View

import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.ShipOrderContentActivity

import timber.log.Timber

internal class OrderListAllRecyclerViewAdapterViewHolderType2RowListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType2
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Timber.d(
            "llRoot: %s",
            (holder.adapter.orderItems[holder.adapterPosition]
                as MemberSiteOrderListEntity.ListItem)
                .shipOrderItemsId)

        val bundle = Bundle()
        // True asks the target screen to hide its menu; type-1 rows pass false for the same key.
        bundle.putBoolean("ACTION_IS_HIDE_MENU", true)
        bundle.putString(
            "ACTION_ORDER_ID",
            (holder.adapter.orderItems[holder.adapterPosition]
                as MemberSiteOrderListEntity.ListItem)
                .shipOrderId)
        UtilityTools.changeActivity(holder.adapter.context,
            ShipOrderContentActivity::class.java,
            bundle)
    }
}
