/*
 * Lists guide entries from a possibly null GuideContentEntity, or one no-data row when the entity
 * or its item list is null. Each item is either a title, drawn with a tinted background and no
 * arrow, or a link row that opens ShowWebActivity with the item's url under the key "url".
 * getItemCount and getItemViewType apply the same null check, so placeholder and item rows never
 * appear together.
 */
package com.dalveria.tw.view.adapter

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.GuideContentEntity
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.ShowWebActivity

class GuideContentRecyclerViewAdapter(private val guideContentEntity: GuideContentEntity?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_EMPTY -> {
                EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.common_no_data, parent, false))
            }
            else -> ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_guide_content, parent, false))
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        if (viewHolder is ViewHolder) {
            // The non-null assertion holds because a ViewHolder is only created when
            // getItemViewType found the entity and its list non-null.
            val item = guideContentEntity!!.items[position]
            // The listener is replaced on each bind and captures this bind's item, so a recycled
            // row opens the url of the item it now shows; title rows ignore taps.
            viewHolder.itemView.findViewById<ConstraintLayout>(R.id.constraintLayout).setOnClickListener {
                if (item.isTitle)
                    return@setOnClickListener
                val bundle = Bundle().apply {
                    putString("url", item.url)
                }
                UtilityTools.changeActivity(viewHolder.itemView.context, ShowWebActivity::class.java, bundle)
            }
            viewHolder.itemView.findViewById<TextView>(R.id.textViewTitle).also {
                it.text = item.languageContent
                // Both branches set the background and the arrow visibility, so a recycled row
                // always takes the style of its new item.
                if (guideContentEntity!!.items[position].isTitle) {
                    it.setBackgroundColor(ContextCompat.getColor(viewHolder.itemView.context, R.color.color_dff7f8))
                    viewHolder.itemView.findViewById<ImageView>(R.id.imageViewArrow).visibility = View.GONE
                } else {
                    viewHolder.itemView.findViewById<TextView>(R.id.textViewTitle).setBackgroundColor(Color.WHITE)
                    viewHolder.itemView.findViewById<ImageView>(R.id.imageViewArrow).visibility = View.VISIBLE
                }
            }
        }
    }

    private class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view)

    override fun getItemViewType(position: Int): Int {
        /**
         * A null entity or a null item list selects the placeholder.
         */
        return if (guideContentEntity?.items != null) VIEW_TYPE_ITEM else VIEW_TYPE_EMPTY
    }

    override fun getItemCount(): Int {
        // An empty but non-null list gives zero rows and no placeholder, while a list of 5 items
        // gives 5 rows.
        return if (guideContentEntity?.items != null) guideContentEntity.items!!.size
        else 1 /*EMPTY*/
    }

    private class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    companion object {
        private const val VIEW_TYPE_EMPTY = 0
        private const val VIEW_TYPE_ITEM = 1
    }

}
