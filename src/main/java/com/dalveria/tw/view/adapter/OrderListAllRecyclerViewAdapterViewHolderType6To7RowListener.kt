/*
 * Opens PaymentDetailActivity for a tapped type-6/7 row, with no status check. It uses the same
 * explicit Intent and extras as the non-"4" branch of the type-4/5 row listener, started on the
 * adapter's context.
 */
package com.dalveria.tw.view.adapter

import android.content.Intent
import android.view.View

import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.view.activity.PaymentDetailActivity

internal class OrderListAllRecyclerViewAdapterViewHolderType6To7RowListener(
    private val holder: OrderListAllRecyclerViewAdapter.ViewHolderType6To7
) : View.OnClickListener {
    override fun onClick(v: View?) {
        val intentPackageDetail = Intent(
            holder.adapter.context,
            PaymentDetailActivity::class.java
        )
        // True only for WarehouseType.JAPAN; the key name must match what PaymentDetailActivity
        // reads.
        intentPackageDetail.putExtra(
            "EXTRA_PACKAGE_IS_JP",
            (holder.adapter.orderItems[holder.adapterPosition]
                as MemberSiteOrderListEntity.ListItem)
                .warehouseType == WarehouseType.JAPAN)
        intentPackageDetail.putExtra(
            "EXTRA_INFORM_ID",
            (holder.adapter.orderItems[holder.adapterPosition]
                as MemberSiteOrderListEntity.ListItem)
                .wmsInformShipId)
        holder.adapter.context.startActivity(intentPackageDetail)
    }
}
