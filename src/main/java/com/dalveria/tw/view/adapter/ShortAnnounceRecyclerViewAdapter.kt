/*
 * Shows announcement rows with a reformatted date and a title, and opens AnnounceActivity with the
 * tapped item's id. setAnnounceItems refills the constructor's list in place, sorts it, and
 * notifies RecyclerView. getItemCount then uses displayMaximumItem to cap how many of those sorted
 * items are shown.
 */
package com.dalveria.tw.view.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.AnnounceEntity
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.AnnounceActivity
import timber.log.Timber
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class ShortAnnounceRecyclerViewAdapter(
    private val announceItems: ArrayList<AnnounceEntity.AnnounceItem>,
    private val displayMaximumItem: Int = -1, // -1 表示不限制顯示項目數量
) : RecyclerView.Adapter<ShortAnnounceRecyclerViewAdapter.ViewHolder>() {

    class ViewHolder(itemView : View): RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_short_announce, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = announceItems[position]
        holder.itemView.apply {
            // createdAt is expected as "yyyy-MM-dd HH:mm:ss" and shown as "yyyy.MM.dd". If it
            // fails to parse, the error is logged and the date view is cleared.
            val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val outputFormat = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
            // This is cleared before parsing so a recycled row never keeps an earlier item's date.
            findViewById<TextView>(R.id.tvShortAnnounceDate).text = ""
            try {
                val date = inputFormat.parse(item.createdAt)
                date?.let {
                    val formattedDate = outputFormat.format(date)
                    findViewById<TextView>(R.id.tvShortAnnounceDate).text = formattedDate
                }
            } catch (e: ParseException) {
                Timber.e(e)
            }
            findViewById<TextView>(R.id.tvShortAnnounceTitle).text = item.title

            // A new listener is set on each bind, so the value sent under "id" always belongs to
            // the item now shown.
            setOnClickListener {
                val bundle = Bundle().apply {
                    putString("id",item.id)
                }
                UtilityTools.changeActivity(context,AnnounceActivity::class.java,bundle)
            }
        }
    }

    override fun getItemCount(): Int {
        // A negative cap shows all items, and otherwise the count is the smaller of the cap and
        // the list size. With a cap of 3, ten items give 3 and two items give 2, while a cap of 0
        // shows no rows.
        return if (displayMaximumItem >=0){
            if (displayMaximumItem < announceItems.size) displayMaximumItem
            else announceItems.size
        } else announceItems.size
    }

    fun setAnnounceItems(announceItems: List<AnnounceEntity.AnnounceItem>) {
        // The adapter's own list object is cleared and refilled, so other code holding that list
        // sees the new contents.
        this.announceItems.clear()
        this.announceItems.addAll(announceItems)
        // The list is sorted newest first. A createdAt that does not parse is logged and the
        // item is sorted last.
        if (this.announceItems.size > 1) {
            this.announceItems.sortByDescending {
                try {
                    SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).parse(it.createdAt)
                } catch (e: ParseException) {
                    Timber.e(e)
                    null
                }
            }
        }
        // Every row is redrawn because the whole list changed. Since getItemCount counts from the
        // start of the sorted list, a cap keeps only the newest items.
        notifyDataSetChanged()
    }
}
