/*
 * Shows a list of rating entries, each bound into an item_rating row with its text, ship details
 * and five star images. RecyclerView calls onCreateViewHolder to inflate a row and
 * onBindViewHolder to fill it for a position, and every child view is looked up by id on each bind
 * because the holder keeps no view references. The list passed in is stored as it is, so
 * getItemCount follows its current size. Tapping the underlined ship number passes the item's
 * tracking URL under the key "url" to ShowWebActivity through UtilityTools.changeActivity.
 */
package com.dalveria.tw.view.adapter

import android.os.Bundle
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.RatingListEntity
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.ShowWebActivity

class RatingRecyclerViewAdapter (
    private val items: ArrayList<RatingListEntity.ListItem>
) : RecyclerView.Adapter<RatingRecyclerViewAdapter.ViewHolder>() {

    /**
     * Holds only the row view; each child is found again by id in onBindViewHolder.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        /**
         * attachToRoot is false because RecyclerView adds the row to the parent itself, while
         * passing the parent still lets the layout's params apply.
         */
        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_rating, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // Each text is built by String.format over a string resource whose placeholders take the
        // item's fields in order; for example, rating_ship_destination receives countryName and
        // then provinceName.
        val item = items[position]
        // 在這裡填充 item 的視圖
        holder.itemView.findViewById<TextView>(R.id.textViewRatingContent).text = String.format(holder.itemView.context.getString(R.string.rating_content),item.content)
        holder.itemView.findViewById<TextView>(R.id.textViewUserName).text = String.format(holder.itemView.context.getString(R.string.rating_user),item.memberUsername)
        holder.itemView.findViewById<TextView>(R.id.textViewShipNumber).apply {
            // The ship number is wrapped in u tags and parsed as HTML so it shows underlined,
            // marking it as the tap target.
            text = Html.fromHtml("<u>${item.shipPackageShipNo}</u>")
            // A new listener is set on every bind, so a recycled row always opens the tracking URL
            // of the item it now shows.
            setOnClickListener {
                val bundle = Bundle().apply {
                    putString("url", item.trackingUrl)
                }
                UtilityTools.changeActivity(holder.itemView.context, ShowWebActivity::class.java, bundle)
            }
        }
        holder.itemView.findViewById<TextView>(R.id.textViewShipTime).text = String.format(holder.itemView.context.getString(R.string.rating_ship_time),UtilityTools.utcToLocalTime(item.shipOrderItemsTimeShipTime))
        holder.itemView.findViewById<TextView>(R.id.textViewShipDestination).text = String.format(holder.itemView.context.getString(R.string.rating_ship_destination),item.countryName,item.provinceName)
        // The first rating images get icon_staron and the rest get icon_staroff, so rating 3 turns
        // img01 to img03 on and img04 and img05 off. A rating outside 1 to 5 matches no branch, so
        // no star image is set and the row keeps whatever the layout or an earlier bind left.
        when(item.rating){
            1 -> {
                holder.itemView.findViewById<ImageView>(R.id.img01).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img02).setImageResource(R.drawable.icon_staroff)
                holder.itemView.findViewById<ImageView>(R.id.img03).setImageResource(R.drawable.icon_staroff)
                holder.itemView.findViewById<ImageView>(R.id.img04).setImageResource(R.drawable.icon_staroff)
                holder.itemView.findViewById<ImageView>(R.id.img05).setImageResource(R.drawable.icon_staroff)
            }
            2 -> {
                holder.itemView.findViewById<ImageView>(R.id.img01).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img02).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img03).setImageResource(R.drawable.icon_staroff)
                holder.itemView.findViewById<ImageView>(R.id.img04).setImageResource(R.drawable.icon_staroff)
                holder.itemView.findViewById<ImageView>(R.id.img05).setImageResource(R.drawable.icon_staroff)
            }
            3 -> {
                holder.itemView.findViewById<ImageView>(R.id.img01).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img02).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img03).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img04).setImageResource(R.drawable.icon_staroff)
                holder.itemView.findViewById<ImageView>(R.id.img05).setImageResource(R.drawable.icon_staroff)
            }
            4 -> {
                holder.itemView.findViewById<ImageView>(R.id.img01).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img02).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img03).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img04).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img05).setImageResource(R.drawable.icon_staroff)
            }
            5 -> {
                holder.itemView.findViewById<ImageView>(R.id.img01).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img02).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img03).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img04).setImageResource(R.drawable.icon_staron)
                holder.itemView.findViewById<ImageView>(R.id.img05).setImageResource(R.drawable.icon_staron)
            }
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }
}
