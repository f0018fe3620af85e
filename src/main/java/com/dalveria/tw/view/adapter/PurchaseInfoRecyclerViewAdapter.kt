/*
 * Binds article items into simple rows built from item_purchase_info, showing the image, title, a
 * shortened date and the viewer count. Tapping the row passes a Bundle with the title and url,
 * along with ShowWebActivity, to UtilityTools.changeActivity.
 */
package com.dalveria.tw.view.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.ArticlesListEntity
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.ShowWebActivity
import kotlinx.android.synthetic.main.item_purchase_info.view.*

class PurchaseInfoRecyclerViewAdapter(
    private val items: ArrayList<ArticlesListEntity.ListItem>
) : RecyclerView.Adapter<PurchaseInfoRecyclerViewAdapter.ViewHolder>() {
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val itemView = inflater.inflate(R.layout.item_purchase_info, parent, false)
        return ViewHolder(itemView)
    }

    // dateTime keeps only the text before its first space. If there is no space the whole string
    // is kept, with every dash turned into a slash.
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = items[position]
        holder.itemView.simpleDraweeView.setImageURI(item.displayImageUrl)
        holder.itemView.textViewTitle.text = item.title
        // Show only the date part, with slashes instead of dashes
        holder.itemView.textViewDate.text = item.dateTime.split(" ").toTypedArray()[0].replace("-", "/")
        holder.itemView.textViewReviews.text = item.viewers
        // The listener captures this bind's item, and binding the holder again replaces it.
        holder.itemView.linearLayout.setOnClickListener {
            val bundle = Bundle()
            bundle.putString("title", item.title)
            bundle.putString("url", item.url)
            UtilityTools.changeActivity(
                holder.itemView.context,
                ShowWebActivity::class.java,
                bundle
            )
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
