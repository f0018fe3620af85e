/*
 * Turns a list of member order entries into RecyclerView rows whose layout and content depend on
 * each order's numeric status. getItemViewType reads the status, onCreateViewHolder inflates one
 * of five layouts for it, and onBindViewHolder fills the matching holder from the entry at that
 * position. Binding colours text by warehouse type and hides views whose data is empty. Holders
 * look up their views and attach tap listeners once; those listener objects receive the holder and
 * through it can reach this adapter, its fragment and its two dialog methods. Both dialog methods
 * store the dialog they build in one shared field, and their close buttons dismiss whatever that
 * field holds.
 */
package com.dalveria.tw.view.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MemberSiteOrderListEntity
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.fragment.OrderListFragment

import java.util.ArrayList

/**
 * Adapter for the all-orders list. Each ListItem becomes one row, and its numeric status doubles
 * as the view type: 1, 2 and 3 each have their own layout, 4/5 share one and 6/7 share another.
 * Taps go to the OrderListAllRecyclerViewAdapterViewHolderType*Listener* classes, which call
 * orderListFragment or open the row's screen.
 */
class OrderListAllRecyclerViewAdapter(
    internal val context: Context,
    internal val orderItems: ArrayList<MemberSiteOrderListEntity.ListItem>,
    private val isShowStatus: Boolean,
    internal val orderListFragment: OrderListFragment
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * Shared by showExpressDialog and showRakutenDialog: each call replaces it with the dialog it
     * just built. It stays null until the first dialog is created, so the !! uses below depend on
     * a show method having assigned it first.
     */
    private var alertDialog: AlertDialog? = null

    /**
     * Picks the layout from viewType, which is the order status returned by getItemViewType.
     * Statuses 4 and 5 share one layout and holder class, as do 6 and 7, so onBindViewHolder has
     * to tell each pair apart again by itemViewType.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Fallback view: every listed type inflates its own layout and returns, so this one is
        // only used when viewType is outside 1 to 7. For example a status of 8 gets the type 1
        // layout and holder.
        var view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_wait_shipment, parent, false)
        // Each arm returns at once, so only one holder class is ever built per call.
        when (viewType) {
            1 -> {
                view =
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_wait_shipment, parent, false)
                return ViewHolderType1(view)
            }

            2 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_type_2, parent, false)
                return ViewHolderType2(view)
            }

            3 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_type_3, parent, false)
                return ViewHolderType3(view)
            }

            4, 5 -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_type_4_5, parent, false)
                return ViewHolderType4To5(view)
            }

            6, 7-> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_type_6_7, parent, false)
                return ViewHolderType6To7(view)
            }
        }
        // Reached only for unlisted types. onBindViewHolder has no branch for such a type, so that
        // row keeps the layout's default content.
        return ViewHolderType1(view)
    }

    /**
     * The status must convert to an Int, and its value decides both the layout and the bind
     * branch. For example status 5 gives type 5, which creates a ViewHolderType4To5 and is bound
     * with the price shown instead of the pay button.
     */
    override fun getItemViewType(position: Int): Int {
        return orderItems[position].status.toInt()
    }

    /**
     * Switches on the holder's own view type. RecyclerView only binds a holder whose type equals
     * getItemViewType(position), so each cast below matches the class onCreateViewHolder built for
     * it. Holders are recycled, so where a condition picks a colour, both arms set one and a
     * reused row does not carry over another order's red text.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Every arm reads orderItems[position] directly, so the list must still hold an entry at
        // this position when the row is bound.
        when (holder.itemViewType) {
            1 -> {
                holder as ViewHolderType1
                // JAPAN warehouses get color_005f95 and every other warehouse type gets
                // color_0087d3. The same split recurs in every branch below.
                holder.tvWarehouse.text = orderItems[position].warehouseName
                if (orderItems[position].warehouseType == WarehouseType.JAPAN) {
                    holder.tvWarehouse.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_005f95
                        )
                    )
                } else {
                    holder.tvWarehouse.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_0087d3
                        )
                    )
                }
                // An empty item name is replaced by a warning built from two string resources. The
                // item-name label is formatted into the error message, the result is prefixed with
                // an asterisk, and it is shown in color_ff4358.
                if (orderItems[position].shipOrderItemsName.isEmpty()) {
                    var str = String.format(
                        holder.itemView.context.getString(R.string.fragment_create_order_error_msg),
                        holder.itemView.context.getString(R.string.fragment_create_order_item_name)
                    )
                    str = String.format(
                        "*%s",
                        str
                    )
                    holder.tvItemName.text = str
                    holder.tvItemName.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_ff4358
                        )
                    )

                } else {
                    // A present name sets the colour back to color_353c45, replacing any red a
                    // recycled holder may still show.
                    holder.tvItemName.text = orderItems[position].shipOrderItemsName
                    holder.tvItemName.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_353c45
                        )
                    )
                }
                // createTime is inserted as given into wait_shipment_create_date; no date
                // conversion happens here.
                holder.tvCreateDate.text = String.format(
                    holder.itemView.context.getString(R.string.wait_shipment_create_date),
                    orderItems[position].createTime
                )
                // The ship number follows the same rule: an empty value shows the str_empty_msg
                // text in red, otherwise the number is shown in the normal colour.
                if (orderItems[position].shipOrderItemsShipNumber.isEmpty()) {
                    holder.tvShipNum.text = holder.itemView.context.getString(R.string.str_empty_msg)
                    holder.tvShipNum.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_ff4358
                        )
                    )
                } else {
                    holder.tvShipNum.text = orderItems[position].shipOrderItemsShipNumber
                    holder.tvShipNum.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_353c45
                        )
                    )
                }
                // statusText comes from the entry, so the label shown does not depend on the
                // numeric status used for the layout.
                holder.tvItemStatus.text = orderItems[position].statusText
                // The Rakuten number and its icon are shown or hidden together. A non-empty value
                // is inserted into rakuten_num_format.
                if (orderItems[position].rakutenUncheckedNumber.isEmpty()) {
                    holder.tvRakutenNum.visibility = View.GONE
                    holder.imgRakuten.visibility = View.GONE
                } else {
                    holder.tvRakutenNum.text =
                        String.format(
                            holder.itemView.context.getString(R.string.rakuten_num_format),
                            orderItems[position].rakutenUncheckedNumber
                        )
                    holder.tvRakutenNum.visibility = View.VISIBLE
                    holder.imgRakuten.visibility = View.VISIBLE
                }

                // skipReceive decides whether the express badge shows. When it is false, the item
                // count is filled and shown here, but the isPre block below runs afterwards and
                // decides llItemCount's final visibility.
                if (orderItems[position].skipReceive) {
                    holder.tvTypeExpress.visibility = View.VISIBLE
                    holder.tvTypeService.visibility = View.GONE
                } else {
                    holder.tvTypeExpress.visibility = View.GONE
                    holder.tvItemCount.text = orderItems[position].itemsCount
                    holder.llItemCount.visibility = View.VISIBLE
                }

                // Runs after the skipReceive block and overrides its llItemCount choice. A pre
                // order shows tvReceived and hides the count, so skipReceive false with isPre true
                // ends with llItemCount GONE. A non-pre order shows the count only when itemsCount
                // is non-empty.
                if (orderItems[position].isPre) {
                    holder.tvReceived.visibility = View.VISIBLE
                    holder.llItemCount.visibility = View.GONE
                } else {
                    holder.tvReceived.visibility = View.GONE
                    if (orderItems[position].itemsCount.isNotEmpty()) {
                        holder.tvItemCount.text = orderItems[position].itemsCount
                        holder.llItemCount.visibility = View.VISIBLE
                    } else {
                        holder.llItemCount.visibility = View.GONE
                    }
                }
                // isShowStatus is fixed at construction, so every row in this adapter shows or
                // hides its status area the same way.
                if(isShowStatus) {
                    holder.llStatusArea.visibility = View.VISIBLE
                }else{
                    holder.llStatusArea.visibility = View.GONE
                }
            }

            // Type 2 rows show the receive time and total weight. The Rakuten area is only toggled
            // here, not filled; tapping it goes to the type 2 Rakuten listener set in the holder.
            2 -> {
                holder as ViewHolderType2
                holder.tvWarehouse.text = orderItems[position].warehouseName
                if (orderItems[position].warehouseType == WarehouseType.JAPAN) {
                    holder.tvWarehouse.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_005f95
                        )
                    )
                } else {
                    holder.tvWarehouse.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_0087d3
                        )
                    )
                }
                // The llRakuten area and its icon appear only when the entry has a Rakuten number.
                if (orderItems[position].rakutenUncheckedNumber.isEmpty()) {
                    holder.llRakuten.visibility = View.GONE
                    holder.imgRakuten.visibility = View.GONE
                } else {
                    holder.llRakuten.visibility = View.VISIBLE
                    holder.imgRakuten.visibility = View.VISIBLE
                }
                holder.tvItemName.text = orderItems[position].shipOrderItemsName
                // receiveTime and totalItemsWeight are each inserted as given into their format
                // strings.
                holder.tvReceivedTime.text =
                    String.format(
                        holder.itemView.context.getString(R.string.inform_ship_item_received_time),
                        orderItems[position].receiveTime
                    )
                holder.tvReceivedWeight.text =
                    String.format(
                        holder.itemView.context.getString(R.string.inform_ship_weight_count),
                        orderItems[position].totalItemsWeight
                    )
                holder.tvItemStatus.text = orderItems[position].statusText

                // The express badge follows skipReceive here as well.
                if (orderItems[position].skipReceive) {
                    holder.tvTypeExpress.visibility = View.VISIBLE
                } else {
                    holder.tvTypeExpress.visibility = View.GONE
                }
                // The service badge is hidden for every type 2 row, whatever skipReceive is.
                holder.tvTypeService.visibility = View.GONE
                // Only the background of the count box is chosen here, by warehouse type, as in
                // types 3 to 7.
                if (orderItems[position].warehouseType == WarehouseType.JAPAN) {
                    holder.llItemCount.setBackgroundResource(R.drawable.bg_box_count_jp)
                } else {
                    holder.llItemCount.setBackgroundResource(R.drawable.bg_box_count_us)
                }

                // Exactly one of the status area and tvSelect is visible: the status area when
                // isShowStatus is true, and tvSelect otherwise.
                if(isShowStatus) {
                    holder.llStatusArea.visibility = View.VISIBLE
                    holder.tvSelect.visibility = View.GONE
                }else{
                    holder.llStatusArea.visibility = View.GONE
                    holder.tvSelect.visibility = View.VISIBLE
                }
            }

            // Type 3 rows show when shipping was informed and an optional memo. Both count boxes
            // take the JAPAN or the other background, matching the warehouse text colour.
            3 -> {
                holder as ViewHolderType3
                holder.tvWarehouse.text = orderItems[position].warehouseName
                if (orderItems[position].warehouseType == WarehouseType.JAPAN) {
                    holder.llBoxCount.setBackgroundResource(R.drawable.bg_box_count_jp)
                    holder.llItemCount.setBackgroundResource(R.drawable.bg_box_count_jp)
                    holder.tvWarehouse.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_005f95
                        )
                    )

                } else {
                    holder.llBoxCount.setBackgroundResource(R.drawable.bg_box_count_us)
                    holder.llItemCount.setBackgroundResource(R.drawable.bg_box_count_us)
                    holder.tvWarehouse.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_0087d3
                        )
                    )
                }

                // Same Rakuten toggle as type 2. The tap is handled by the type 3 Rakuten
                // listener.
                if (orderItems[position].rakutenUncheckedNumber.isEmpty()) {
                    holder.llRakuten.visibility = View.GONE
                    holder.imgRakuten.visibility = View.GONE
                } else {
                    holder.llRakuten.visibility = View.VISIBLE
                    holder.imgRakuten.visibility = View.VISIBLE
                }
                holder.tvItemName.text = orderItems[position].shipOrderItemsName
                // informTime is formatted into ship_informed_detail_time without conversion.
                holder.tvInformedTime.text =
                    String.format(
                        holder.itemView.context.getString(R.string.ship_informed_detail_time),
                        orderItems[position].informTime
                    )
                // The memo line appears only when the memo is non-empty. The memo is formatted
                // into ship_informed_detail_memo.
                if (orderItems[position].informShipMemo.isNotEmpty()) {
                    holder.tvInformedRemark.text =
                        String.format(
                            holder.itemView.context.getString(R.string.ship_informed_detail_memo),
                            orderItems[position].informShipMemo
                        )
                    holder.tvInformedRemark.visibility = View.VISIBLE
                } else {
                    holder.tvInformedRemark.visibility = View.GONE
                }
                holder.tvItemStatus.text = orderItems[position].statusText

                // The box count is hidden when packageQuantity is empty or the literal string "0",
                // so "0" hides the box and "2" shows it. Types 4 to 7 only test for empty, so a
                // "0" there is shown.
                if (orderItems[position].packageQuantity.isNotEmpty() && orderItems[position].packageQuantity != "0") {
                    holder.tvBoxCount.text = orderItems[position].packageQuantity
                    holder.llBoxCount.visibility = View.VISIBLE
                } else {
                    holder.llBoxCount.visibility = View.GONE
                }
                // itemsCount is displayed as given, and an empty string hides its box.
                if (orderItems[position].itemsCount.isNotEmpty()) {
                    holder.tvItemCount.text = orderItems[position].itemsCount
                    holder.llItemCount.visibility = View.VISIBLE
                } else {
                    holder.llItemCount.visibility = View.GONE
                }

                if(isShowStatus) {
                    holder.llStatusArea.visibility = View.VISIBLE
                }else{
                    holder.llStatusArea.visibility = View.GONE
                }
            }

            // Statuses 4 and 5 share this layout. The price colour follows the warehouse type,
            // like the warehouse name.
            4, 5 -> {
                holder as ViewHolderType4To5
                holder.tvWarehouse.text = orderItems[position].warehouseName
                if (orderItems[position].warehouseType == WarehouseType.JAPAN) {
                    holder.llBoxCount.setBackgroundResource(R.drawable.bg_box_count_jp)
                    holder.llItemCount.setBackgroundResource(R.drawable.bg_box_count_jp)
                    holder.tvWarehouse.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_005f95
                        )
                    )
                    holder.tvItemPrice.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_005f95
                        )
                    )
                } else {
                    holder.llBoxCount.setBackgroundResource(R.drawable.bg_box_count_us)
                    holder.llItemCount.setBackgroundResource(R.drawable.bg_box_count_us)
                    holder.tvWarehouse.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_0087d3
                        )
                    )
                    holder.tvItemPrice.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_0087d3
                        )
                    )
                }
                // Same Rakuten toggle as types 2 and 3, handled here by the 4To5 Rakuten listener.
                if (orderItems[position].rakutenUncheckedNumber.isEmpty()) {
                    holder.llRakuten.visibility = View.GONE
                    holder.imgRakuten.visibility = View.GONE
                } else {
                    holder.llRakuten.visibility = View.VISIBLE
                    holder.imgRakuten.visibility = View.VISIBLE
                }
                holder.tvItemName.text = orderItems[position].shipOrderItemsName
                // paymentInformTime is inserted as given into payment_inform_time.
                holder.tvPaymentInformedTime.text =
                    String.format(
                        holder.itemView.context.getString(R.string.payment_inform_time),
                        orderItems[position].paymentInformTime
                    )
                holder.tvItemStatus.text = orderItems[position].statusText
                // Unlike type 3, only emptiness is checked, so a quantity of "0" still shows the
                // box.
                if (orderItems[position].packageQuantity.isNotEmpty()) {
                    holder.tvBoxCount.text = orderItems[position].packageQuantity
                    holder.llBoxCount.visibility = View.VISIBLE
                } else {
                    holder.llBoxCount.visibility = View.GONE
                }
                if (orderItems[position].itemsCount.isNotEmpty()) {
                    holder.tvItemCount.text = orderItems[position].itemsCount
                    holder.llItemCount.visibility = View.VISIBLE
                } else {
                    holder.llItemCount.visibility = View.GONE
                }
                // Status 4 shows the pay button and no price. Status 5 hides the button and shows
                // paymentAmount, formatted by UtilityTools.formattedPrice with true for JAPAN
                // warehouses and false otherwise, inside the JP or US currency string. For
                // example, a status 5 order from a non-JAPAN warehouse uses common_currency_us_v2.
                if (holder.itemViewType == 4) {
                    holder.tvPay.visibility = View.VISIBLE
                    holder.tvItemPrice.visibility = View.GONE
                } else {
                    holder.tvPay.visibility = View.GONE
                    if (orderItems[position].warehouseType == WarehouseType.JAPAN) {
                        holder.tvItemPrice.text =
                            String.format(
                                holder.itemView.context.getString(R.string.common_currency_jp_v2),
                                UtilityTools.formattedPrice(
                                    orderItems[position].paymentAmount,
                                    true
                                )
                            )
                    } else {
                        holder.tvItemPrice.text =
                            String.format(
                                holder.itemView.context.getString(R.string.common_currency_us_v2),
                                UtilityTools.formattedPrice(
                                    orderItems[position].paymentAmount,
                                    false
                                )
                            )
                    }
                    holder.tvItemPrice.visibility = View.VISIBLE
                }

                if(isShowStatus) {
                    holder.llStatusArea.visibility = View.VISIBLE
                }else{
                    holder.llStatusArea.visibility = View.GONE
                }
            }

            // Statuses 6 and 7 share this layout. Unlike statuses 4 and 5, the price is always
            // filled, inside the warehouse branch, with the same true or false flag per warehouse
            // type.
            6, 7 -> {
                holder as ViewHolderType6To7

                holder.tvWarehouse.text = orderItems[position].warehouseName
                if (orderItems[position].warehouseType == WarehouseType.JAPAN) {
                    holder.llBoxCount.setBackgroundResource(R.drawable.bg_box_count_jp)
                    holder.llItemCount.setBackgroundResource(R.drawable.bg_box_count_jp)
                    holder.tvWarehouse.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_005f95
                        )
                    )
                    holder.tvItemPrice.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_005f95
                        )
                    )
                    // JAPAN prices go through the JP currency string with the true flag, and all
                    // others use the US string with false.
                    holder.tvItemPrice.text =
                        String.format(
                            holder.itemView.context.getString(R.string.common_currency_jp_v2),
                            UtilityTools.formattedPrice(
                                orderItems[position].paymentAmount,
                                true
                            )
                        )
                } else {
                    holder.llBoxCount.setBackgroundResource(R.drawable.bg_box_count_us)
                    holder.llItemCount.setBackgroundResource(R.drawable.bg_box_count_us)
                    holder.tvWarehouse.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_0087d3
                        )
                    )
                    holder.tvItemPrice.setTextColor(
                        ContextCompat.getColor(
                            holder.itemView.context,
                            R.color.color_0087d3
                        )
                    )
                    holder.tvItemPrice.text =
                        String.format(
                            holder.itemView.context.getString(R.string.common_currency_us_v2),
                            UtilityTools.formattedPrice(
                                orderItems[position].paymentAmount,
                                false
                            )
                        )
                }

                holder.tvItemName.text = orderItems[position].shipOrderItemsName
                holder.tvItemStatus.text = orderItems[position].statusText


                // Both counts are checked only for emptiness, as in types 4 and 5.
                if (orderItems[position].packageQuantity.isNotEmpty()) {
                    holder.tvBoxCount.text = orderItems[position].packageQuantity
                    holder.llBoxCount.visibility = View.VISIBLE
                } else {
                    holder.llBoxCount.visibility = View.GONE
                }
                if (orderItems[position].itemsCount.isNotEmpty()) {
                    holder.tvItemCount.text = orderItems[position].itemsCount
                    holder.llItemCount.visibility = View.VISIBLE
                } else {
                    holder.llItemCount.visibility = View.GONE
                }
                // Status 6 shows llType6Function and hides tvUnboxing. Status 7 hides
                // llType6Function and sets the unboxing views from the entry's unboxingStatus.
                if (holder.itemViewType == 6) {
                    holder.llType6Function.visibility = View.VISIBLE
                    holder.tvUnboxing.visibility = View.GONE
                } else {
                    holder.llType6Function.visibility = View.GONE
                    // For status 7, unboxingStatus decides how the button looks. "pass" swaps the
                    // button for the passed layout, "not_pass" shows a grey disabled button, and
                    // "fail" or "none" show an enabled primary-coloured button whose tap reaches
                    // the unboxing listener. Any other string matches no arm and leaves both views
                    // as they were last set.
                    when(orderItems[position].unboxingStatus) {
                        "pass" -> {
                            holder.tvUnboxing.visibility = View.GONE
                            holder.llUnboxingPassed.visibility = View.VISIBLE
                        }
                        "not_pass" -> {
                            // Each unboxing arm sets text, colour, background and visibility
                            // together, because a recycled holder may arrive showing a different
                            // state.
                            holder.tvUnboxing.text = holder.itemView.context.getString(R.string.unboxing_status_not_pass)
                            holder.tvUnboxing.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_cccccc))
                            holder.tvUnboxing.setBackgroundResource(R.drawable.shape_corner_color_primary_solid_grey)
                            holder.tvUnboxing.visibility = View.VISIBLE
                            // A disabled view does not deliver clicks to its listener, so a
                            // not_pass row's button cannot start the unboxing action.
                            holder.tvUnboxing.isEnabled = false
                            holder.llUnboxingPassed.visibility = View.GONE
                        }
                        "fail", "none" -> {
                            // "fail" and "none" share the same enabled look and text.
                            holder.tvUnboxing.text = holder.itemView.context.getString(R.string.unboxing_status_none)
                            holder.tvUnboxing.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.colorPrimary))
                            holder.tvUnboxing.setBackgroundResource(R.drawable.shape_corner_color_primary_solid_f6f6f6)
                            holder.tvUnboxing.visibility = View.VISIBLE
                            holder.tvUnboxing.isEnabled = true
                            holder.llUnboxingPassed.visibility = View.GONE
                        }
                    }
                }
                if(isShowStatus) {
                    holder.llStatusArea.visibility = View.VISIBLE
                }else{
                    holder.llStatusArea.visibility = View.GONE
                }
                // The ship time is set for both statuses, after the status-specific views.
                holder.tvShipTime.text = String.format(holder.itemView.context.getString(R.string.oversea_ship_time), orderItems[position].shipTime)
            }
        }
    }

    /**
     * Counts the list passed to the constructor. The adapter keeps that same ArrayList object, so
     * changes the caller makes to it only appear after a notify call makes RecyclerView rebind.
     */
    override fun getItemCount(): Int {
        return orderItems.size
    }

    /**
     * Views are looked up once per holder. Listeners are also attached once, here. Each listener
     * reads adapterPosition when tapped, not when bound, so it acts on the row the holder currently
     * shows.
     */
    inner class ViewHolderType1(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Lets code that only has the holder, such as the listener objects built in init, reach
         * this adapter and through it orderListFragment and the dialog methods.
         */
        val adapter = this@OrderListAllRecyclerViewAdapter
        var tvWarehouse: TextView
        var tvItemName: TextView
        var tvCreateDate: TextView
        var tvShipNum: TextView
        var tvItemStatus: TextView
        var tvReceived: TextView
        var llItemCount: LinearLayout
        var tvItemCount: TextView
        var llStatusArea: LinearLayout
        var tvTypeExpress: TextView
        var tvRakutenNum: TextView
        var imgRakuten: ImageView
        var tvTypeService: TextView
        var llRoot: LinearLayout

        /**
         * Runs once per holder at creation, so the lookups and listeners below are not repeated on
         * each bind.
         */
        init {
            tvWarehouse = itemView.findViewById(R.id.tvWarehouse)
            tvItemName = itemView.findViewById(R.id.tvItemName)
            tvCreateDate = itemView.findViewById(R.id.tvCreateDate)
            tvShipNum = itemView.findViewById(R.id.tvShipNum)
            tvItemStatus = itemView.findViewById(R.id.tvItemStatus)
            tvReceived = itemView.findViewById(R.id.tvReceived)
            llItemCount = itemView.findViewById(R.id.llItemCount)
            tvItemCount = itemView.findViewById(R.id.tvItemCount)
            llStatusArea = itemView.findViewById(R.id.llStatusArea)
            tvTypeExpress = itemView.findViewById(R.id.tvTypeExpress)
            // Each listener object is built with this holder, so one set of listeners per holder
            // serves every row the holder is later bound to.
            tvTypeExpress.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType1ExpressListener(this))
            tvRakutenNum = itemView.findViewById(R.id.tvRakutenNum)
            imgRakuten = itemView.findViewById(R.id.imgRakuten)
            tvTypeService = itemView.findViewById(R.id.tvTypeService)
            tvTypeService.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType1ServiceListener(this))
            llRoot = itemView.findViewById(R.id.llRoot)
            // Taps anywhere on the row go through llRoot to the row listener.
            llRoot.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType1RowListener(this))
        }
    }


    /**
     * Holder for status 2. Besides the row, express and service taps it also wires tvSelect,
     * tvNotify and llRakuten, so it is the only holder with select and notify actions.
     */
    inner class ViewHolderType2(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter = this@OrderListAllRecyclerViewAdapter
        var tvWarehouse: TextView
        var tvItemName: TextView
        var tvReceivedTime: TextView
        var tvReceivedWeight: TextView
        var tvItemStatus: TextView
        var llStatusArea: LinearLayout
        var llItemCount: LinearLayout
        var tvItemCount: TextView
        var tvTypeExpress: TextView
        var tvTypeService: TextView
        var tvSelect: TextView
        var llRoot: LinearLayout
        var tvNotify: TextView
        var imgRakuten: ImageView
        var llRakuten: LinearLayout

        /**
         * Views are looked up before their listeners are attached, because each setOnClickListener
         * call needs the view already assigned.
         */
        init {
            tvWarehouse = itemView.findViewById(R.id.tvWarehouse)
            tvItemName = itemView.findViewById(R.id.tvItemName)
            tvReceivedTime = itemView.findViewById(R.id.tvReceivedTime)
            tvReceivedWeight = itemView.findViewById(R.id.tvReceivedWeight)
            tvItemStatus = itemView.findViewById(R.id.tvItemStatus)
            llStatusArea = itemView.findViewById(R.id.llStatusArea)
            llItemCount = itemView.findViewById(R.id.llItemCount)
            tvItemCount = itemView.findViewById(R.id.tvItemCount)
            tvTypeExpress = itemView.findViewById(R.id.tvTypeExpress)
            tvTypeExpress.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType2ExpressListener(this))
            tvTypeService = itemView.findViewById(R.id.tvTypeService)
            tvTypeService.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType2ServiceListener(this))

            tvSelect = itemView.findViewById(R.id.tvSelect)
            // tvSelect is only visible when isShowStatus is false, so its listener can only
            // receive taps in that mode.
            tvSelect.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType2SelectListener(this))


            llRoot = itemView.findViewById(R.id.llRoot)
            llRoot.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType2RowListener(this))

            tvNotify = itemView.findViewById(R.id.tvNotify)
            tvNotify.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType2NotifyListener(this))
            imgRakuten = itemView.findViewById(R.id.imgRakuten)
            llRakuten = itemView.findViewById(R.id.llRakuten)
            // The whole llRakuten area takes the Rakuten tap, not just the icon.
            llRakuten.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType2RakutenListener(this))

        }
    }

    /**
     * Holder for status 3. It has two listeners, one for the row and one for Rakuten, and holds
     * both the box count and the item count.
     */
    inner class ViewHolderType3(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter = this@OrderListAllRecyclerViewAdapter
        var tvWarehouse: TextView
        var tvItemName: TextView
        var tvInformedTime: TextView
        var tvInformedRemark: TextView
        var tvItemStatus: TextView
        var llStatusArea: LinearLayout
        var llBoxCount: LinearLayout
        var tvBoxCount: TextView
        var llItemCount: LinearLayout
        var tvItemCount: TextView
        var llRoot: LinearLayout
        var imgRakuten: ImageView
        var llRakuten: LinearLayout

        /**
         * Type 3 has no express, service or select views, so only the row and the Rakuten area
         * react to taps.
         */
        init {
            tvWarehouse = itemView.findViewById(R.id.tvWarehouse)
            tvItemName = itemView.findViewById(R.id.tvItemName)
            tvInformedTime = itemView.findViewById(R.id.tvInformedTime)
            tvInformedRemark = itemView.findViewById(R.id.tvInformedRemark)
            tvItemStatus = itemView.findViewById(R.id.tvItemStatus)
            llStatusArea = itemView.findViewById(R.id.llStatusArea)
            llBoxCount = itemView.findViewById(R.id.llBoxCount)
            tvBoxCount = itemView.findViewById(R.id.tvBoxCount)
            llItemCount = itemView.findViewById(R.id.llItemCount)
            tvItemCount = itemView.findViewById(R.id.tvItemCount)
            llRoot = itemView.findViewById(R.id.llRoot)
            llRoot.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType3RowListener(this))

            imgRakuten = itemView.findViewById(R.id.imgRakuten)
            llRakuten = itemView.findViewById(R.id.llRakuten)
            llRakuten.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType3RakutenListener(this))
        }
    }

    /**
     * One holder class serves statuses 4 and 5. tvPay is wired for both, but it is only visible
     * for status 4 after binding.
     */
    inner class ViewHolderType4To5(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter = this@OrderListAllRecyclerViewAdapter
        var tvWarehouse: TextView
        var tvItemName: TextView
        var tvPaymentInformedTime: TextView
        var tvItemStatus: TextView
        var llStatusArea: LinearLayout
        var llBoxCount: LinearLayout
        var tvBoxCount: TextView
        var llItemCount: LinearLayout
        var tvItemCount: TextView
        var tvItemPrice: TextView
        var llRoot: LinearLayout
        var tvPay: TextView
        var imgRakuten: ImageView
        var llRakuten: LinearLayout

        /**
         * The views here match the ids in item_type_4_5; each lookup expects that id to exist in
         * the layout.
         */
        init {
            tvWarehouse = itemView.findViewById(R.id.tvWarehouse)
            tvItemName = itemView.findViewById(R.id.tvItemName)
            tvPaymentInformedTime = itemView.findViewById(R.id.tvPaymentInformedTime)
            tvItemStatus = itemView.findViewById(R.id.tvItemStatus)
            llStatusArea = itemView.findViewById(R.id.llStatusArea)
            llBoxCount = itemView.findViewById(R.id.llBoxCount)
            tvBoxCount = itemView.findViewById(R.id.tvBoxCount)
            llItemCount = itemView.findViewById(R.id.llItemCount)
            tvItemCount = itemView.findViewById(R.id.tvItemCount)
            tvItemPrice = itemView.findViewById(R.id.tvItemPrice)
            llRoot = itemView.findViewById(R.id.llRoot)
            llRoot.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType4To5RowListener(this))
            tvPay = itemView.findViewById(R.id.tvPay)
            tvPay.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType4To5PayListener(this))

            imgRakuten = itemView.findViewById(R.id.imgRakuten)
            llRakuten = itemView.findViewById(R.id.llRakuten)
            llRakuten.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType4To5RakutenListener(this))
        }
    }

    /**
     * One holder class serves statuses 6 and 7. tvUnboxing keeps its listener even while it is
     * disabled by the not_pass state.
     */
    inner class ViewHolderType6To7(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val adapter = this@OrderListAllRecyclerViewAdapter
        var tvWarehouse: TextView
        var tvItemName: TextView
        var tvItemStatus: TextView
        var tvShipTime: TextView
        var llStatusArea: LinearLayout
        var llType6Function: LinearLayout
        var tvConfirmReceived: TextView
        var tvDeliverStatus: TextView
        var llBoxCount: LinearLayout
        var tvBoxCount: TextView
        var llItemCount: LinearLayout
        var tvItemCount: TextView
        var tvItemPrice: TextView
        var llRoot: LinearLayout
        var tvUnboxing: TextView
        var llUnboxingPassed: LinearLayout

        /**
         * The confirm-received, deliver-status, row and unboxing listeners are all attached once
         * here, whatever the holder's status.
         */
        init {
            tvWarehouse = itemView.findViewById(R.id.tvWarehouse)
            tvItemName = itemView.findViewById(R.id.tvItemName)
            tvItemStatus = itemView.findViewById(R.id.tvItemStatus)
            tvShipTime = itemView.findViewById(R.id.tvShipTime)
            llStatusArea = itemView.findViewById(R.id.llStatusArea)
            llType6Function = itemView.findViewById(R.id.llType6Function)
            tvConfirmReceived = itemView.findViewById(R.id.tvConfirmReceived)
            tvConfirmReceived.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType6To7ConfirmReceivedListener(this))
            tvDeliverStatus = itemView.findViewById(R.id.tvDeliverStatus)
            tvDeliverStatus.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType6To7DeliverStatusListener(this))
            llBoxCount = itemView.findViewById(R.id.llBoxCount)
            tvBoxCount = itemView.findViewById(R.id.tvBoxCount)
            llItemCount = itemView.findViewById(R.id.llItemCount)
            tvItemCount = itemView.findViewById(R.id.tvItemCount)
            tvItemPrice = itemView.findViewById(R.id.tvItemPrice)
            llRoot = itemView.findViewById(R.id.llRoot)
            llRoot.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType6To7RowListener(this))
            tvUnboxing = itemView.findViewById(R.id.tvUnboxing)
            tvUnboxing.setOnClickListener(OrderListAllRecyclerViewAdapterViewHolderType6To7UnboxingListener(this))
            llUnboxingPassed = itemView.findViewById(R.id.llUnboxingPassed)
        }
    }

    /**
     * Builds a one-button message dialog from dialog_message. The text is parsed as HTML in legacy
     * mode, so markup inside the string resource becomes styled text. The context must be able to
     * host a dialog, such as an activity.
     */
    internal fun showExpressDialog() {
        val dialogLayout =
            View.inflate(context, R.layout.dialog_message, null)
        val builder = AlertDialog.Builder(context)
        val messageTxt = dialogLayout.findViewById<TextView>(R.id.tvMsg)
        messageTxt.text =
            HtmlCompat.fromHtml(context.getString(R.string.single_express_desc_dialog_content_color), HtmlCompat.FROM_HTML_MODE_LEGACY)
        // The confirm button is relabelled with common_str_push_close and acts only as a close
        // button.
        val btnConfirm = dialogLayout.findViewById<Button>(R.id.btnConfirm)
        btnConfirm.setText(R.string.common_str_push_close)
        // The lambda reads alertDialog when tapped, not when built, so it dismisses whichever
        // dialog the shared field holds at that moment.
        btnConfirm.setOnClickListener {
            alertDialog!!.dismiss()
        }
        builder.setView(dialogLayout)
        // Assigned before show, so the close button already has a dialog to dismiss once the
        // dialog is visible.
        alertDialog = builder.create()
        alertDialog!!.show()
    }

    /**
     * position comes from the tapped holder's adapterPosition. All fields are read from orderItems
     * at that index, including the nested rakuten object.
     */
    internal fun showRakutenDialog(position: Int) {
        val dialogLayout =
            View.inflate(context, R.layout.dialog_rakuten_info, null)
        val builder = AlertDialog.Builder(context)
        // One TextView variable is reused for four lookups. Each assignment points it at a new
        // view before that view's text is set.
        var tv: TextView = dialogLayout.findViewById(R.id.tvRakutenNum)
        tv.text = orderItems[position].rakutenUncheckedNumber
        tv = dialogLayout.findViewById(R.id.tvRakutenInfo)
        // The nested rakuten message is formatted into rakuten_qualified_msg_format.
        tv.text = String.format(
            context.getString(R.string.rakuten_qualified_msg_format),
            orderItems[position].rakuten.message
        )

        tv = dialogLayout.findViewById(R.id.tvRakutenTimeLimit)
        // payDate goes through UtilityTools.convertW3CTODeviceTimeZone before it is formatted into
        // rakuten_date_limit_format.
        tv.text = String.format(
            context.getString(R.string.rakuten_date_limit_format),
            UtilityTools.convertW3CTODeviceTimeZone(orderItems[position].rakuten.payDate)
        )

        tv = dialogLayout.findViewById(R.id.tvEventMsg)
        // isExpired chooses between the expired message and the still-open deadline message.
        if (orderItems[position].rakuten.isExpired) {
            tv.setText(R.string.rakuten_date_limit_expire)
        } else {
            tv.setText(R.string.rakuten_date_limit)
        }

        // Uses the same close rule as the express dialog: the shared alertDialog field is read at
        // tap time.
        dialogLayout.findViewById<Button>(R.id.btnConfirm).setOnClickListener {
            alertDialog!!.dismiss()
        }
        builder.setView(dialogLayout)
        // Replaces any earlier dialog in the shared field, so later close taps act on this one.
        alertDialog = builder.create()
        alertDialog!!.show()
    }
}
