/*
 * Shows one row per commodity in a shipping order's item list, with a 1-based index, name, price,
 * quantity and a service label. Missing or non-positive values are replaced by warning text in the
 * red error colour, and valid values are drawn in the normal colour. Whether the held listItem's
 * warehouse type is JAPAN decides which price and quantity strings are used. onCreateViewHolder
 * inflates a plain row, onBindViewHolder fills it from listItem.items[position], and getItemCount
 * reads the size of the same list, so the two stay in step.
 */
package com.dalveria.tw.view.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.ShipOrderDetailEntity
import com.dalveria.tw.enumeration.WarehouseType
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.ItemContentActivity

/**
 * The wrapped list item is kept for the adapter's whole life and read again on every bind, click
 * and count.
 */
class OrderCommodityRecyclerViewAdapter(private val listItem: ShipOrderDetailEntity.ListItem) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Adds no cached view references, so every bind looks up its views with findViewById.
     */
    private class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        /**
         * attachToRoot is false because RecyclerView attaches the row itself, while parent still
         * supplies the layout params.
         */
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_added_item, parent, false)
        )
    }

    /**
     * Every branch sets both text and colour, because a recycled row may still show red or hidden
     * state from an earlier item.
     */
    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        val item: ShipOrderDetailEntity.Items = listItem.items[position]
        viewHolder.itemView.apply {
            // Position 0 is shown as "1".
            this.findViewById<TextView>(R.id.textViewIndex).text = (position + 1).toString()
            if (item.name.isEmpty()) {
                // The error string is formatted with the field label, and the text is coloured
                // red.
                this.findViewById<TextView>(R.id.textViewName).apply { text = String.format(context.getString(R.string.fragment_create_order_error_msg), context.getString(R.string.fragment_create_order_item_name)); }.setTextColor(ContextCompat.getColor(context, R.color.color_ff4358))
            } else {
                this.findViewById<TextView>(R.id.textViewName).apply { text = item.name }.setTextColor(ContextCompat.getColor(context, R.color.color_353c45))
            }
            if (item.price.isEmpty()) {
                val builder: StringBuilder = StringBuilder()
                if (item.price.isEmpty()) {
                    // The Japan message ends with a trailing space and the other one does not.
                    if (listItem.warehouseType == WarehouseType.JAPAN) {
                        builder.append("*" + String.format(context.getString(R.string.fragment_create_order_error_msg), context.getString(R.string.fragment_create_order_item_price_jp)))
                        builder.append(" ")
                    } else {
                        builder.append("*" + String.format(context.getString(R.string.fragment_create_order_error_msg), context.getString(R.string.fragment_create_order_item_price_us)))
                    }
                }
                this.findViewById<TextView>(R.id.textViewPrice).apply { text = builder.toString() }.setTextColor(ContextCompat.getColor(context, R.color.color_ff4358))
            } else {
                // For example, "0" parses to 0.0 and gets the error text, while "12.5" falls
                // through to the formatted price.
                if (item.price.toDouble() <= 0.0) {
                    val builder: StringBuilder = StringBuilder()
                    if (item.price.toDouble() <= 0.0) {
                        if (listItem.warehouseType == WarehouseType.JAPAN) {
                            builder.append("*" + String.format(context.getString(R.string.fragment_create_order_error_msg), context.getString(R.string.fragment_create_order_item_price_jp)))
                            builder.append(" ")
                        } else {
                            builder.append("*" + String.format(context.getString(R.string.fragment_create_order_error_msg), context.getString(R.string.fragment_create_order_item_price_us)))
                        }
                    }
                    this.findViewById<TextView>(R.id.textViewPrice).apply { text = builder.toString() }.setTextColor(ContextCompat.getColor(context, R.color.color_ff4358))
                } else {
                    // A valid price uses the yen pattern with formattedPrice(..., true) for Japan,
                    // and the dollar pattern with false for other warehouses.
                    if (listItem.warehouseType == WarehouseType.JAPAN) {
                        this.findViewById<TextView>(R.id.textViewPrice).apply {
                            text = String.format(
                                context.getString(R.string.fragment_create_order_item_price_jpy),
                                UtilityTools.formattedPrice(item.price, true)
                            )
                        }.setTextColor(ContextCompat.getColor(context, R.color.color_353c45))
                    } else {
                        this.findViewById<TextView>(R.id.textViewPrice).apply {
                            text = String.format(
                                context.getString(R.string.fragment_create_order_item_price_usd),
                                UtilityTools.formattedPrice(item.price,false)
                            )
                        }.setTextColor(ContextCompat.getColor(context, R.color.color_353c45))
                    }
                }
            }
            // An empty quantity gets the quantity error with a leading "*", and the price is not
            // checked here.
            if (item.qty.isEmpty()) {
                this.findViewById<TextView>(R.id.textViewQuantity).apply { text = "" + "*" + String.format(context.getString(R.string.fragment_create_order_error_msg), context.getString(R.string.fragment_create_order_item_quantity)); }.setTextColor(ContextCompat.getColor(context, R.color.color_ff4358))
            } else {
                // A non-positive quantity can also repeat the price error in this field. For
                // example, with price "0" and qty "0" at a non-Japan warehouse, the price error
                // and the quantity error are joined with no space between them. At a Japan
                // warehouse, a space separates the two.
                if (item.qty.toDouble() <= 0.0) {
                    val builder: StringBuilder = StringBuilder()
                    if (item.price.isNotEmpty() && item.price.toDouble() <= 0.0) {
                        if (listItem.warehouseType == WarehouseType.JAPAN) {
                            builder.append("*" + String.format(context.getString(R.string.fragment_create_order_error_msg), context.getString(R.string.fragment_create_order_item_price_jp)))
                            builder.append(" ")
                        } else {
                            builder.append("*" + String.format(context.getString(R.string.fragment_create_order_error_msg), context.getString(R.string.fragment_create_order_item_price_us)))
                        }
                    }
                    if (item.qty.toDouble() <= 0.0) {
                        builder.append("*" + String.format(context.getString(R.string.fragment_create_order_error_msg), context.getString(R.string.fragment_create_order_item_quantity)))
                    }
                    this.findViewById<TextView>(R.id.textViewQuantity).apply { text = builder.toString() }.setTextColor(ContextCompat.getColor(context, R.color.color_ff4358))
                } else {
                    // A positive quantity is passed unchanged as a string to the
                    // warehouse-specific quantity pattern.
                    if (listItem.warehouseType == WarehouseType.JAPAN) {
                        this.findViewById<TextView>(R.id.textViewQuantity).apply {
                            text = String.format(
                                context.getString(R.string.fragment_create_order_item_qty_jpy),
                                item.qty
                            )
                        }.setTextColor(ContextCompat.getColor(context, R.color.color_353c45))
                    } else {
                        this.findViewById<TextView>(R.id.textViewQuantity).apply {
                            text = String.format(
                                context.getString(R.string.fragment_create_order_item_qty_usd),
                                item.qty
                            )
                        }.setTextColor(ContextCompat.getColor(context, R.color.color_353c45))
                    }
                }
            }
            // The service label is shown only when spService has entries, and GONE also removes
            // its space from the layout.
            if (item.spService.size > 0) {
                this.findViewById<TextView>(R.id.textViewTypeService).apply { visibility = View.VISIBLE }
            } else {
                this.findViewById<TextView>(R.id.textViewTypeService).apply { visibility = View.GONE }
            }
            // The listener is replaced on each bind, so a recycled row always opens the item it
            // currently shows.
            this.findViewById<LinearLayout>(R.id.viewContent).apply {
                setOnClickListener(object : View.OnClickListener {

                    override fun onClick(view: View) {
                        with(view.context) {
                            // The item is the one captured at bind time, but the Japan flag is
                            // read from listItem when the click happens.
                            val bundle: Bundle = Bundle()
                            bundle.putSerializable("EXTRAS_SHIP_ORDER_DETAIL_ENTITY_ITEMS", item)
                            bundle.putBoolean("EXTRAS_IS_JP", listItem.warehouseType == WarehouseType.JAPAN)
                            // The bundle is handed to UtilityTools.changeActivity, together with
                            // the view's context and ItemContentActivity as the target.
                            UtilityTools.changeActivity(this, ItemContentActivity::class.java, bundle)
                        }
                    }
                })
            }
        }
    }

    /**
     * This reads the same list that onBindViewHolder indexes, so each position it reports has an
     * item.
     */
    override fun getItemCount(): Int {
        return listItem.items.size
    }
}
