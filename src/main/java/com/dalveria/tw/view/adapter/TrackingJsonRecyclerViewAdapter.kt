/*
 * Turns a list of tracking entries into a vertical timeline with one row per entry. Each row has a
 * marker between an upper and a lower connector line, plus step and time text. Binding gives
 * position 0 its own text color and marker image. It also hides the connector at each end, so the
 * line starts at the first marker and stops at the last.
 */
package com.dalveria.tw.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.PackageTrackingEntity

class TrackingJsonRecyclerViewAdapter(
    private val items: ArrayList<PackageTrackingEntity.ListItem>
) : RecyclerView.Adapter<TrackingJsonRecyclerViewAdapter.ViewHolder>() {

    /**
     * Looks up the row's views once at creation, so rebinding a recycled row does not search the
     * view tree again.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val imageViewTopLine: ImageView = itemView.findViewById(R.id.imageViewTopLine)
        val imageViewMiddlePoint: ImageView = itemView.findViewById(R.id.imageViewMiddlePoint)
        val imageViewBottomLine: ImageView = itemView.findViewById(R.id.imageViewBottomLine)
        val textViewStep: TextView = itemView.findViewById(R.id.textViewStep)
        val textViewTime: TextView = itemView.findViewById(R.id.textViewTime)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_tracking_json, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]

        // Both branches set the same properties because holders are recycled: a row first bound at
        // position 0 would keep its hidden top line unless the else branch made it visible again.
        when (position) {
            0 -> {
                holder.imageViewTopLine.visibility = View.INVISIBLE
                holder.textViewStep.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_39CFD6))
                holder.imageViewMiddlePoint.setImageResource(R.drawable.icon_tracking_gree)
            }

            else -> {
                holder.imageViewTopLine.visibility = View.VISIBLE
                holder.textViewStep.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.color_666666))
                holder.imageViewMiddlePoint.setImageResource(R.drawable.icon_tracking_gray)
            }
        }

        // With three items, only position 2 hides its bottom line; with one item, position 0 hides
        // both lines and leaves only its marker.
        when (position) {
            itemCount - 1 -> {
                holder.imageViewBottomLine.visibility = View.INVISIBLE
            }

            else -> {
                holder.imageViewBottomLine.visibility = View.VISIBLE
            }
        }

        holder.textViewStep.text = item.step
        holder.textViewTime.text = item.time
    }

    override fun getItemCount(): Int = items.size
}
