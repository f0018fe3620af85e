/*
 * Routes a tap on a type-4/5 row by the item's status string. Status "4" opens PaymentActivity
 * through UtilityTools.changeActivity with a bundle, as the pay listener does. Any other status
 * opens PaymentDetailActivity through an explicit Intent started on the adapter's context. Both
 * paths send a Japan-warehouse flag and the item's wmsInformShipId, but under different extra
 * keys.
 */
package com.dalveria.tw.view.adapter

import android.content.Intent
import android.os.Bundle
import android.view.View

import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.PaymentActivity
import com.dalveria.tw.view.activity.PaymentDetailActivity

internal class OrderListAllRecyclerViewAdapterViewHolderType4To5RowListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType4To5
) : View.OnClickListener {
    override fun onClick(v: View?) {
        // An exact string comparison: "4" goes to payment, while "5", a null status or any other
        // value falls to the detail screen.
        if ((holder.adapter.orderItems[holder.adapterPosition]
                as MemberSiteOrderListEntity.ListItem).status ==
            "4") {
            val context = holder.adapter.context
            val bundle = Bundle()
            bundle.putBoolean("EXTRA_IS_JP",
                (holder.adapter.orderItems[holder.adapterPosition] as
                    MemberSiteOrderListEntity.ListItem).warehouseType == WarehouseType.JAPAN)
            bundle.putString("EXTRA_WMS_INFORM_SHIP_ID",
                (holder.adapter.orderItems[holder.adapterPosition] as
                    MemberSiteOrderListEntity.ListItem).wmsInformShipId)
            UtilityTools.changeActivity(context, PaymentActivity::class.java, bundle)
        } else {
            // The detail branch uses EXTRA_PACKAGE_IS_JP and EXTRA_INFORM_ID instead of the
            // payment keys, so the keys must stay matched to PaymentDetailActivity.
            val intentPackageDetail = Intent(holder.adapter.context,
                PaymentDetailActivity::class.java)
            intentPackageDetail.putExtra("EXTRA_PACKAGE_IS_JP",
                (holder.adapter.orderItems[holder.adapterPosition] as
                    MemberSiteOrderListEntity.ListItem).warehouseType == WarehouseType.JAPAN)
            intentPackageDetail.putExtra("EXTRA_INFORM_ID",
                (holder.adapter.orderItems[holder.adapterPosition] as
                    MemberSiteOrderListEntity.ListItem).wmsInformShipId)
            holder.adapter.context.startActivity(intentPackageDetail)
        }
    }
}
