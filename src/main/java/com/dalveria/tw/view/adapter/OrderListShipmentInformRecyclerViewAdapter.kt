/*
 * Shows the shipment-inform order list, choosing each row's layout from the item's status code.
 * Status 3 gets an informed-shipment card with box and item counts, and every other status gets
 * the selectable received-item card of type 2. Rows report clicks back to
 * OrderListShipmentInformFragment: express and service dialogs, selection changes, and the inform
 * detail screen started for a result. The type 2 root opens the order content screen itself.
 * Selection state lives in the shared items list (isSelected, canSelect), which the click handlers
 * change and binding reads back after a full refresh. The Rakuten row opens a dialog that is held
 * in alertDialog.
 */
package com.dalveria.tw.view.adapter

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.InformDetailActivity
import com.dalveria.tw.view.activity.ShipOrderContentActivity
import com.dalveria.tw.view.fragment.OrderListShipmentInformFragment

/**
 * The items list is changed in place by the select handler, so anyone else holding the same
 * ArrayList sees the updated isSelected and canSelect flags. The fragment is the target for
 * dialogs, selection reports and started activities.
 */
class OrderListShipmentInformRecyclerViewAdapter(private val items: ArrayList<MemberSiteOrderListEntity.ListItem>,
                                                 private val orderListShipmentInformFragment: OrderListShipmentInformFragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Holds the most recently built Rakuten dialog so that its confirm button can dismiss it. Each
     * call to showRakutenDialog replaces it.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * viewType is the status number from getItemViewType. Only 2 and 3 have their own layouts. For
     * example, status 3 inflates item_type_3 and status 2 inflates item_type_2.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            2 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_type_2, parent, false)
                ViewHolderType2(view)
            }
            3 -> {
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_type_3, parent, false)
                ViewHolderType3(view)
            }
            else -> {
                // Any other status code falls back to the type 2 layout and holder.
                val view = LayoutInflater.from(parent.context).inflate(R.layout.item_type_2, parent, false)
                ViewHolderType2(view)
            }
        }
    }

    /**
     * Each branch sets every view it toggles in both directions (visibility, colour, background).
     * Holders are recycled, and a view left untouched would keep the state of the item it showed
     * before.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            2 -> {
                holder as ViewHolderType2
                holder.tvWarehouse.text = items[position].warehouseName

                // Japan warehouses get the darker blue and all other warehouse types get the
                // lighter blue.
                if (items[position].warehouseType == WarehouseType.JAPAN) {
                    holder.tvWarehouse.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_005f95))
                } else {
                    holder.tvWarehouse.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_0087d3))
                }
                holder.tvItemName.text = items[position].shipOrderItemsName
                holder.tvReceivedTime.text = String.format(holder.itemView.context.getString(R.string.inform_ship_item_received_time), items[position].receiveTime)
                holder.tvReceivedWeight.text = String.format(holder.itemView.context.getString(R.string.inform_ship_weight_count), items[position].totalItemsWeight)
                holder.tvItemStatus.text = items[position].statusText

                // For this type the status area is always hidden and the select button always
                // shown.
                holder.llStatusArea.visibility = View.GONE
                holder.tvSelect.visibility = View.VISIBLE
                //楽天
                if (items[position].rakutenUncheckedNumber.isEmpty()) {
                    holder.llRakuten.visibility = View.GONE
                    holder.imgRakuten.visibility = View.GONE
                } else {
                    holder.llRakuten.visibility = View.VISIBLE
                    holder.imgRakuten.visibility = View.VISIBLE
                }

                // There are three looks: selected, selectable and not selectable. The unselected
                // branches reset the root to the plain rounded background so that a recycled
                // selected row does not keep its highlight.
                if (items[position].isSelected) {
                    holder.llRoot.setBackgroundResource(R.drawable.bg_white_rounded_selected)
                    holder.tvSelect.text = holder.itemView.context.getString(R.string.str_selected)
                    holder.tvSelect.setTextColor(ContextCompat.getColor(holder.itemView.context, android.R.color.white))
                    holder.tvSelect.setBackgroundResource(R.drawable.bg_create_order_function_button_selected)
                } else {
                    holder.tvSelect.text = holder.itemView.context.getString(R.string.str_select)
                    if (items[position].canSelect) {
                        holder.llRoot.setBackgroundResource(R.drawable.bg_white_rounded)
                        holder.tvSelect.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary))
                        holder.tvSelect.setBackgroundResource(R.drawable.shape_corner_color_primary_solid_f6f6f6)
                    } else {
                        holder.llRoot.setBackgroundResource(R.drawable.bg_white_rounded)
                        holder.tvSelect.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_989898))
                        holder.tvSelect.setBackgroundResource(R.drawable.shape_corner_solid_d7d7d7)
                    }
                }

                // Orders that skip receiving show only the express tag and never show an item
                // count. Other orders show the service tag, and show the count only when
                // itemsCount has text, on a background coloured by warehouse.
                if (items[position].skipReceive) {
                    holder.tvTypeExpress.visibility = View.VISIBLE
                    holder.tvTypeService.visibility = View.GONE
                    holder.llItemCount.visibility = View.GONE
                } else {
                    holder.tvTypeExpress.visibility = View.GONE
                    holder.tvTypeService.visibility = View.VISIBLE
                    if (items[position].itemsCount.isNotEmpty()) {
                        if (items[position].warehouseType == WarehouseType.JAPAN) {
                            holder.llItemCount.setBackgroundResource(R.drawable.bg_box_count_jp)
                        } else {
                            holder.llItemCount.setBackgroundResource(R.drawable.bg_box_count_us)
                        }
                        holder.tvItemCount.text = items[position].itemsCount
                        holder.llItemCount.visibility = View.VISIBLE
                    } else {
                        holder.llItemCount.visibility = View.GONE
                    }
                }


            }

            // The informed-shipment card has no selection. Warehouse colouring also sets the
            // box-count and item-count backgrounds.
            3 -> {
                holder as ViewHolderType3
                holder.tvWarehouse.text = items[position].warehouseName

                //倉庫
                if (items[position].warehouseType == WarehouseType.JAPAN) {
                    holder.llBoxCount.setBackgroundResource(R.drawable.bg_box_count_jp)
                    holder.llItemCount.setBackgroundResource(R.drawable.bg_box_count_jp)
                    holder.tvWarehouse.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_005f95))
                } else {
                    holder.llBoxCount.setBackgroundResource(R.drawable.bg_box_count_us)
                    holder.llItemCount.setBackgroundResource(R.drawable.bg_box_count_us)
                    holder.tvWarehouse.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_0087d3))
                }

                //楽天
                if (items[position].rakutenUncheckedNumber.isEmpty()) {
                    holder.llRakuten.visibility = View.GONE
                    holder.imgRakuten.visibility = View.GONE
                } else {
                    holder.llRakuten.visibility = View.VISIBLE
                    holder.imgRakuten.visibility = View.VISIBLE
                }

                //商品名稱
                holder.tvItemName.text = items[position].shipOrderItemsName

                holder.tvInformedTime.text = String.format(holder.itemView.context.getString(R.string.ship_informed_detail_time), items[position].informTime)

                // The memo line appears only when a memo exists. An empty memo hides the whole
                // line rather than showing an empty label.
                if (items[position].informShipMemo.isNotEmpty()) {
                    holder.tvInformedRemark.text = String.format(holder.itemView.context.getString(R.string.ship_informed_detail_memo), items[position].informShipMemo)
                    holder.tvInformedRemark.visibility = View.VISIBLE
                } else {
                    holder.tvInformedRemark.visibility = View.GONE
                }


                holder.tvItemStatus.text = items[position].statusText

                // packageQuantity is text, so "0" is tested explicitly. For example, "" or "0"
                // hides the box count, while "2" shows 2.
                if (items[position].packageQuantity.isNotEmpty() && items[position].packageQuantity != "0") {
                    holder.tvBoxCount.text = items[position].packageQuantity
                    holder.llBoxCount.visibility = View.VISIBLE
                } else {
                    holder.llBoxCount.visibility = View.GONE
                }
                if (items[position].itemsCount.isNotEmpty()) {
                    holder.tvItemCount.text = items[position].itemsCount
                    holder.llItemCount.visibility = View.VISIBLE
                } else {
                    holder.llItemCount.visibility = View.GONE
                }

                holder.llStatusArea.visibility = View.GONE

            }
        }
    }

    /**
     * One row per entry in items, with no header or footer rows.
     */
    override fun getItemCount(): Int {
        return items.size
    }

    //以狀態碼作為 view type
    override fun getItemViewType(position: Int): Int {
        // The item's status is converted to Int and used directly as the view type, so status "3"
        // gives type 3.
        return items[position].status.toInt()
    }

    /**
     * Looks up its views once and wires listeners in init. The listeners read adapterPosition when
     * clicked, so they act on whichever item the holder is showing at that moment.
     */
    inner class ViewHolderType2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvWarehouse: TextView
        var tvItemName: TextView
        var tvReceivedTime: TextView
        var tvReceivedWeight: TextView
        var tvItemStatus: TextView
        var tvTypeExpress: TextView
        var tvTypeService: TextView
        var tvSelect: TextView
        var llItemCount: LinearLayout
        var tvItemCount: TextView
        var llStatusArea: LinearLayout
        var llRoot: LinearLayout
        var imgRakuten: ImageView
        var llRakuten: LinearLayout

        init {
            tvWarehouse = itemView.findViewById(R.id.tvWarehouse)
            imgRakuten = itemView.findViewById(R.id.imgRakuten)
            tvItemName = itemView.findViewById(R.id.tvItemName)
            tvReceivedTime = itemView.findViewById(R.id.tvReceivedTime)
            tvReceivedWeight = itemView.findViewById(R.id.tvReceivedWeight)
            tvItemStatus = itemView.findViewById(R.id.tvItemStatus)
            llItemCount = itemView.findViewById(R.id.llItemCount)
            tvItemCount = itemView.findViewById(R.id.tvItemCount)
            llStatusArea = itemView.findViewById(R.id.llStatusArea)
            tvTypeExpress = itemView.findViewById(R.id.tvTypeExpress)
            // The express dialog is called without a position, so it does not depend on the row.
            tvTypeExpress.setOnClickListener {
                orderListShipmentInformFragment.showExpressDialog()
            }
            tvTypeService = itemView.findViewById(R.id.tvTypeService)
            tvTypeService.setOnClickListener {
                // The service dialog receives the row position so the fragment can find the item.
                orderListShipmentInformFragment.showServiceDialog(adapterPosition)
            }
            tvSelect = itemView.findViewById(R.id.tvSelect)
            // Toggles selection and then applies the Rakuten rule: an order with Rakuten goods and
            // one without cannot both stay selectable.
            tvSelect.setOnClickListener {
                // Rows marked not selectable ignore the tap completely, so their flags and the
                // fragment's list stay unchanged.
                if (!items[adapterPosition].canSelect) return@setOnClickListener
                items[adapterPosition].isSelected = !items[adapterPosition].isSelected
                // The restriction loop runs whether the tap selected or deselected the order.
                // Example: A has no Rakuten goods, B has Rakuten goods, C has none. Tapping A sets
                // B.canSelect to false and leaves C unchanged.
                if (items[adapterPosition].rakutenUncheckedNumber.isEmpty()) {//沒有楽天商品
                    //禁用其它有楽天的訂單
                    for (i in items.indices) {
                        // Comparing shipOrderId skips the tapped order itself, and also any other
                        // entry that shares its id.
                        if (items[i].shipOrderId != items[adapterPosition].shipOrderId
                                && items[i].rakutenUncheckedNumber.isNotEmpty()
                        ) {
                            items[i].canSelect = false
                        }
                    }
                } else {//有楽天商品
                    // Mirror case: tapping an order with Rakuten goods disables every other order
                    // without them.
                    for (i in items.indices) {
                        if (items[i].shipOrderId != items[adapterPosition].shipOrderId
                                && items[i].rakutenUncheckedNumber.isEmpty()
                        ) {
                            items[i].canSelect = false
                        }
                    }
                }
                // The fragment is told after the flags change, so it receives the item together
                // with its new selected state.
                orderListShipmentInformFragment.setSelectedList(items[adapterPosition], items[adapterPosition].isSelected)
                // A full refresh is needed because the loops may have changed canSelect on rows
                // other than the tapped one.
                notifyDataSetChanged()
            }
            llRoot = itemView.findViewById(R.id.llRoot)
            // Opens the order content screen for this shipOrderId, with its menu hidden.
            llRoot.setOnClickListener {
                val bundle = Bundle()
                bundle.putBoolean("ACTION_IS_HIDE_MENU", true)
                bundle.putString("ACTION_ORDER_ID", items[adapterPosition].shipOrderId)
                UtilityTools.changeActivity(itemView.context, ShipOrderContentActivity::class.java, bundle)
            }

            llRakuten = itemView.findViewById(R.id.llRakuten)
            llRakuten.setOnClickListener {
                // Uses the clicked view's context to build the dialog for this row.
                showRakutenDialog(it.context, adapterPosition)
            }
        }
    }

    /**
     * Holder for the informed-shipment card. It has express and Rakuten actions but no select or
     * service buttons, and its root opens the inform detail screen.
     */
    inner class ViewHolderType3(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var tvWarehouse: TextView
        var tvItemName: TextView
        var tvInformedTime: TextView
        var tvInformedRemark: TextView
        var tvItemStatus: TextView
        var tvTypeExpress: TextView
        var llStatusArea: LinearLayout
        var llBoxCount: LinearLayout
        var tvBoxCount: TextView
        var llItemCount: LinearLayout
        var tvItemCount: TextView
        var llRoot: LinearLayout
        var imgRakuten: ImageView
        var llRakuten: LinearLayout

        init {
            tvWarehouse = itemView.findViewById(R.id.tvWarehouse)
            tvItemName = itemView.findViewById(R.id.tvItemName)
            tvInformedTime = itemView.findViewById(R.id.tvInformedTime)
            tvInformedRemark = itemView.findViewById(R.id.tvInformedRemark)
            tvItemStatus = itemView.findViewById(R.id.tvItemStatus)

            tvTypeExpress = itemView.findViewById(R.id.tvTypeExpress)
            tvTypeExpress.setOnClickListener {
                orderListShipmentInformFragment.showExpressDialog()
            }

            llStatusArea = itemView.findViewById(R.id.llStatusArea)
            llBoxCount = itemView.findViewById(R.id.llBoxCount)
            tvBoxCount = itemView.findViewById(R.id.tvBoxCount)
            llItemCount = itemView.findViewById(R.id.llItemCount)
            tvItemCount = itemView.findViewById(R.id.tvItemCount)
            llRoot = itemView.findViewById(R.id.llRoot)
            llRoot.setOnClickListener {
                val intent = Intent(it.context, InformDetailActivity::class.java)
                val bundle = Bundle()
                // The detail screen is keyed by wmsInformShipId, not by shipOrderId as in the type
                // 2 root click.
                bundle.putString("EXTRA_INFORM_SHIP_ID", items[adapterPosition].wmsInformShipId)
                bundle.putBoolean("EXTRA_IS_SHOW_CANCEL", true)
                intent.putExtras(bundle)
                // The activity is started through the fragment so that the fragment's
                // onActivityResult receives INT_TO_INFORM_DETAIL. The extras keys must match what
                // InformDetailActivity reads.
                orderListShipmentInformFragment.startActivityForResult(intent, OrderListShipmentInformFragment.INT_TO_INFORM_DETAIL)
            }
            imgRakuten = itemView.findViewById(R.id.imgRakuten)
            llRakuten = itemView.findViewById(R.id.llRakuten)
            llRakuten.setOnClickListener {
                showRakutenDialog(it.context, adapterPosition)
            }
        }
    }

    /**
     * Builds a dialog for one row from dialog_rakuten_info. It fills in the unchecked count, the
     * qualifying message, the pay date converted from W3C to the device time zone, and an expired
     * or still-open notice chosen by rakuten.isExpired. The dialog is stored in alertDialog so its
     * button can close it.
     */
    private fun showRakutenDialog(context: Context, position: Int) {
        val view = View.inflate(context, R.layout.dialog_rakuten_info, null)
        val builder = AlertDialog.Builder(context)

        val tvRakutenNum = view.findViewById<TextView>(R.id.tvRakutenNum)
        // Shows the raw count text as stored on the item.
        tvRakutenNum.text = items[position].rakutenUncheckedNumber

        val tvRakutenInfo = view.findViewById<TextView>(R.id.tvRakutenInfo)
        tvRakutenInfo.text = String.format(context.getString(R.string.rakuten_qualified_msg_format), items[position].rakuten.message)

        val tvRakutenTimeLimit = view.findViewById<TextView>(R.id.tvRakutenTimeLimit)
        tvRakutenTimeLimit.text = String.format(context.getString(R.string.rakuten_date_limit_format), UtilityTools.convertW3CTODeviceTimeZone(items[position].rakuten.payDate))

        val tvEventMsg = view.findViewById<TextView>(R.id.tvEventMsg)
        // The expired flag only chooses which fixed notice text is shown; the time limit line
        // above is shown either way.
        if (items[position].rakuten.isExpired) {
            tvEventMsg.setText(R.string.rakuten_date_limit_expire)
        } else {
            tvEventMsg.setText(R.string.rakuten_date_limit)
        }

        val btnConfirm = view.findViewById<Button>(R.id.btnConfirm)
        btnConfirm.setOnClickListener {
            // Dismisses whatever dialog alertDialog holds when the button is pressed, which is the
            // most recently created one.
            alertDialog!!.dismiss()
        }

        builder.setView(view)

        // Assigned before show so the confirm listener, which reads the field, finds this dialog.
        alertDialog = builder.create()
        alertDialog!!.show()
    }


}
