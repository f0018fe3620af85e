/*
 * Shows top-selling items as cards in a RecyclerView, each with an image, item name, store name, a
 * five-star rating and a click that opens a web page. onCreateViewHolder inflates item_top_sales
 * without attaching it. onBindViewHolder looks up the entry at the given position and writes each
 * field into that holder's views. The rating becomes five star images through one when that takes
 * the first matching half-point band, ordered from 5.0 down to 0.0. The list is held by reference,
 * so its size and contents are read at each count and bind.
 */
package com.dalveria.tw.view.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.TopSalesEntity
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.ShowWebActivity
import kotlinx.android.synthetic.main.item_top_sales.view.*

class TopSalesRecyclerViewAdapter(private val items: ArrayList<TopSalesEntity.ListItem>) :
    RecyclerView.Adapter<TopSalesRecyclerViewAdapter.ViewHolder>() {

    // Holds no fields of its own; bind code reaches each child view through the synthetic
    // item_top_sales accessors on itemView.
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    // Passing parent with attachToRoot false gives the card layout params from the RecyclerView
    // while leaving the attach step to the RecyclerView itself.
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_top_sales, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        // Inside run the entry is the receiver, so mediumImage, name, storeName, rate and url all
        // come from items[position].
        items[position].run {

            holder.itemView.simpleDraweeView.setImageURI(mediumImage)
            holder.itemView.tvName.text = name
            holder.itemView.tvStoreName.text = storeName//商店

            // Half-star steps; ratings outside 0..5 leave the stars untouched
            when {

                // Only an exact 5.0 gets five full stars; 4.99 falls to the next band.
                rate == 5.0 -> {

                    holder.itemView.imageViewStar01.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar02.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar03.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar04.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar05.setImageResource(R.drawable.star_full)
                }
                // Each band below covers [lower, upper) in half-point steps; for example, rate 4.7
                // is under 5.0 and at least 4.5, so it shows four full stars and a half fifth
                // star.
                rate < 5.0 && rate >= 4.5 -> {

                    holder.itemView.imageViewStar01.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar02.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar03.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar04.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar05.setImageResource(R.drawable.star_half)
                }
                rate < 4.5 && rate >= 4.0 -> {

                    holder.itemView.imageViewStar01.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar02.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar03.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar04.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar05.setImageResource(R.drawable.star_null)
                }
                // Rate 3.7 lands here and shows three full stars, one half star and one empty
                // star.
                rate < 4.0 && rate >= 3.5 -> {

                    holder.itemView.imageViewStar01.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar02.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar03.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar04.setImageResource(R.drawable.star_half)
                    holder.itemView.imageViewStar05.setImageResource(R.drawable.star_null)
                }
                // Whole-number band: 3.2 shows exactly three full stars and no half, so values
                // round down to the nearest half point.
                rate < 3.5 && rate >= 3.0 -> {

                    holder.itemView.imageViewStar01.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar02.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar03.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar04.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar05.setImageResource(R.drawable.star_null)
                }
                rate < 3.0 && rate >= 2.5 -> {

                    holder.itemView.imageViewStar01.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar02.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar03.setImageResource(R.drawable.star_half)
                    holder.itemView.imageViewStar04.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar05.setImageResource(R.drawable.star_null)
                }
                rate < 2.5 && rate >= 2.0 -> {

                    holder.itemView.imageViewStar01.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar02.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar03.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar04.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar05.setImageResource(R.drawable.star_null)
                }
                rate < 2.0 && rate >= 1.5 -> {

                    holder.itemView.imageViewStar01.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar02.setImageResource(R.drawable.star_half)
                    holder.itemView.imageViewStar03.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar04.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar05.setImageResource(R.drawable.star_null)
                }
                rate < 1.5 && rate >= 1.0 -> {

                    holder.itemView.imageViewStar01.setImageResource(R.drawable.star_full)
                    holder.itemView.imageViewStar02.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar03.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar04.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar05.setImageResource(R.drawable.star_null)
                }
                // The lower bound excludes 0.0, so any positive rating under 1.0, such as 0.3,
                // still shows a half first star instead of an empty row.
                rate < 1.0 && rate > 0.0 -> {

                    holder.itemView.imageViewStar01.setImageResource(R.drawable.star_half)
                    holder.itemView.imageViewStar02.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar03.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar04.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar05.setImageResource(R.drawable.star_null)
                }
                // Zero is matched by equality, giving an all-empty row only for exactly 0.0.
                rate == 0.0 -> {

                    holder.itemView.imageViewStar01.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar02.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar03.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar04.setImageResource(R.drawable.star_null)
                    holder.itemView.imageViewStar05.setImageResource(R.drawable.star_null)
                }
            }

            // The listener is set again on every bind, so a recycled card opens the url of the
            // entry it currently shows rather than the one it was first bound to.
            holder.itemView.cardView.setOnClickListener {

                val bundle = Bundle()
                // The page address travels under the key "url" in a Bundle handed to
                // UtilityTools.changeActivity with the ShowWebActivity class, and the reading side
                // must use the same key.
                bundle.putString("url", url)
                UtilityTools.changeActivity(holder.itemView.context, ShowWebActivity::class.java, bundle)
            }
        }
    }//綁定

    // Reads the size of the shared list on every call; RecyclerView picks up changes the caller
    // makes to that list only after a notify call on this adapter.
    override fun getItemCount(): Int {
        return items.size
    }
}
