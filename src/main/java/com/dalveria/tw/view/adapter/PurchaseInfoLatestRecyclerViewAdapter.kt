/*
 * Binds a list of article items into rows inflated from item_purchase_info_full. Each row shows an
 * image, a primary tag, the title, a shortened date, the viewer count and a strip of tag chips
 * that is rebuilt on every bind. Tapping the row or a chip puts a title and url into a Bundle and
 * hands it to UtilityTools.changeActivity with ShowWebActivity as the target. The list is held by
 * reference, so the row count always follows its current size.
 */
package com.dalveria.tw.view.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.ArticlesListEntity
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.ShowWebActivity
import kotlinx.android.synthetic.main.item_purchase_info_full.view.*

class PurchaseInfoLatestRecyclerViewAdapter(
    private val listItems: ArrayList<ArticlesListEntity.ListItem>
) : RecyclerView.Adapter<PurchaseInfoLatestRecyclerViewAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_purchase_info_full, parent, false)
        return ViewHolder(itemView)
    }

    // Every view is set again on each bind because holders are recycled, and otherwise they would
    // keep values from an earlier row.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item: ArticlesListEntity.ListItem = listItems[position]
        // The listener captures the item read for this bind, and binding the holder again replaces
        // it.
        holder.itemView.llRoot.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", item.title)
            bundle.putString("url", item.url)
            UtilityTools.changeActivity(
                holder.itemView.context,
                ShowWebActivity::class.java,
                bundle
            )
        }
        holder.itemView.sdvImage.setImageURI(listItems[position].displayImageUrl)
        holder.itemView.tvPrimaryTag.text = listItems[position].primaryTag
        holder.itemView.tvTitle.text = listItems[position].title
        // Show only the date part, with slashes instead of dashes
        holder.itemView.tvDate.text = listItems[position].dateTime.split(" ")
            .toTypedArray()[0].replace("-", "/")
        holder.itemView.tvViews.text = listItems[position].viewers
        // With an empty tag list the strip is only hidden, and any chips left from an earlier bind
        // stay inside it.
        if (listItems[position].tags.size > 0) {
            // Clearing first stops chips from earlier binds of this recycled holder from piling
            // up.
            holder.itemView.fblTags.removeAllViews()
            // If no tag has type "secondary", the strip is still made visible but holds no chips.
            for (i in 0 until listItems[position].tags.size) {
                // Only secondary tags are shown as clickable chips
                if (listItems[position].tags[i].type == "secondary") {
                    // The chip is inflated with no parent, which is why its LinearLayout params
                    // are built and set below before it is added.
                    val layout = View.inflate(
                        holder.itemView.context,
                        R.layout.item_purchase_info_tag, null
                    )
                    val textView = layout.findViewById(R.id.tvTag) as TextView
                    // The tag name is passed as the single format argument of the
                    // purchase_info_tag_format string.
                    textView.text = String.format(
                        holder.itemView.context.getString(R.string.purchase_info_tag_format),
                        listItems[position].tags[i].name
                    )
                    // Unlike the row listener, this one looks up the tag through the captured
                    // position and i only when it is tapped.
                    textView.setOnClickListener {
                        val bundle = Bundle()
                        bundle.putString("title",
                            listItems[position].tags[i].name)
                        bundle.putString("url", listItems[position].tags[i].url)
                        UtilityTools.changeActivity(
                            holder.itemView.context,
                            ShowWebActivity::class.java,
                            bundle
                        )
                    }
                    val mParamsLinear = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    // Margins are raw pixels: 24 on top and 26 on the right, with no density
                    // scaling.
                    mParamsLinear.setMargins(0, 24, 26, 0)
                    layout.layoutParams = mParamsLinear
                    holder.itemView.fblTags.addView(layout)
                }
            }
            holder.itemView.fblTags.visibility = View.VISIBLE
        } else {
            holder.itemView.fblTags.visibility = View.GONE
        }
    }

    override fun getItemCount(): Int {
        return listItems.size
    }
}
