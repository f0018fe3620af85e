/*
 * Handles the pay button on a type-4/5 row by opening PaymentActivity. It reads the item at the
 * holder's current adapterPosition as a MemberSiteOrderListEntity.ListItem and logs its
 * wmsInformShipId. It then fills a bundle with a Japan-warehouse flag and that same id. The
 * context for changeActivity comes from the adapter.
 */
package com.dalveria.tw.view.adapter

import android.os.Bundle
import android.view.View

import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.PaymentActivity

import timber.log.Timber

internal class OrderListAllRecyclerViewAdapterViewHolderType4To5PayListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType4To5
) : View.OnClickListener {
    override fun onClick(v: View?) {
        Timber.d(
            "tvPay: %s",
            (holder.adapter.orderItems[holder.adapterPosition]
                    as MemberSiteOrderListEntity.ListItem)
                    .wmsInformShipId)
        val context = holder.adapter.context
        val bundle = Bundle()
        // True only when the item's warehouseType equals WarehouseType.JAPAN; every other
        // warehouse type, including null, gives false.
        bundle.putBoolean(
                "EXTRA_IS_JP",
                (holder.adapter.orderItems[holder.adapterPosition] as
                        MemberSiteOrderListEntity.ListItem)
                        .warehouseType == WarehouseType.JAPAN)
        // The same id that was logged above, so the log shows which inform-ship record the payment
        // screen receives.
        bundle.putString(
                "EXTRA_WMS_INFORM_SHIP_ID",
                (holder.adapter.orderItems[holder.adapterPosition] as
                        MemberSiteOrderListEntity.ListItem)
                        .wmsInformShipId)
        UtilityTools.changeActivity(
                context,
                PaymentActivity::class.java,
                bundle)
    }
}
