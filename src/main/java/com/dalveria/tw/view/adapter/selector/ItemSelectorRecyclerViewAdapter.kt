/*
 * Shows group and child rows in one RecyclerView and reports clicks on child rows. getItemViewType
 * passes each Item's type to onCreateViewHolder, which inflates the group or child layout to
 * match. onBindViewHolder fills in the title, and for child rows only it attaches a click handler
 * that sends the listener the title, stored position and group position.
 */
package com.dalveria.tw.view.adapter.selector

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R

class ItemSelectorRecyclerViewAdapter(
    private val items: ArrayList<Item>,
    private val onItemClickListener: OnItemClickListener
) : RecyclerView.Adapter<ItemSelectorRecyclerViewAdapter.ItemViewHolder>() {

    abstract inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    inner class GroupViewHolder(itemView: View) : ItemViewHolder(itemView)
    inner class ChildViewHolder(itemView: View) : ItemViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        /**
         * Starts as a group holder, so a view type other than the two constants still gets a
         * holder with the group layout.
         */
        var viewHolder: ItemViewHolder = GroupViewHolder(LayoutInflater.from(parent.context).inflate(
            R.layout.item_selection_group, parent, false))
        val view: View
        when (viewType) {
            Item.TYPE_GROUP -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_selection_group, parent, false)
                viewHolder = GroupViewHolder(view)
            }

            Item.TYPE_CHILD -> {
                view = LayoutInflater.from(parent.context).inflate(R.layout.item_selection_child, parent, false)
                viewHolder = ChildViewHolder(view)
            }

            else -> {}
        }
        return viewHolder
    }

    override fun onBindViewHolder(itemViewHolder: ItemViewHolder, position: Int) {
        val item: Item = items[position]
        // Switching on the holder class gives the same result as switching on the item, since both
        // come from items[position].type.
        when (itemViewHolder) {
            is GroupViewHolder -> itemViewHolder.itemView.findViewById<TextView>(R.id.tvItemName).text =
                item.title

            is ChildViewHolder -> {
                itemViewHolder.itemView.findViewById<TextView>(R.id.textViewName).text = item.title
                // The listener is replaced on every bind, so a recycled child row reports the item
                // it now shows.
                itemViewHolder.itemView.findViewById<LinearLayout>(R.id.linearLayoutArea).setOnClickListener {
                    // The cast requires every item that reports TYPE_CHILD to be a Child;
                    // item.position is the stored value, not the adapter position.
                    onItemClickListener.onItemChildClick(item.title, item.position, (item as Child).groupPosition)
                }
            }

            else -> {}
        }
    }

    override fun getItemViewType(position: Int): Int {
        return items[position].type
    }

    override fun getItemCount(): Int {
        return items.size
    }

    /**
     * Supplied at construction; only child rows call it.
     */
    interface OnItemClickListener {
        fun onItemChildClick(title: String, position: Int, groupPosition: Int)
    }
}
