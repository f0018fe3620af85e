/*
 * Binds a list of store entries to cards in a RecyclerView. onCreateViewHolder inflates
 * item_store, and onBindViewHolder fills each card's logo, name and description from the entry at
 * that position. It also sets a card click that opens ShowWebActivity with that entry's url.
 * getItemCount reports the size of the list, which is held by reference rather than copied.
 */
package com.dalveria.tw.view.adapter

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.StoreListEntity
import com.dalveria.tw.utility.UtilityTools
import com.dalveria.tw.view.activity.ShowWebActivity
import kotlinx.android.synthetic.main.item_store.view.*

class StoreRecyclerViewAdapter(private val stores: ArrayList<StoreListEntity.ListItem>) :
    RecyclerView.Adapter<StoreRecyclerViewAdapter.ViewHolder>() {

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_store, parent, false)
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {

        stores[position].run {

            holder.itemView.simpleDraweeView.setImageURI(logo)
            holder.itemView.textViewName.text = name
            holder.itemView.textViewDescription.text = description
            // The listener is replaced on each bind, so a reused card opens the url of the entry
            // it now shows; the url travels to ShowWebActivity in a Bundle under the key "url".
            holder.itemView.cardView.setOnClickListener {

                val bundle = Bundle()
                bundle.putString("url", url)
                UtilityTools.changeActivity(holder.itemView.context, ShowWebActivity::class.java, bundle)
            }
        }
    }//綁定

    override fun getItemCount(): Int {
        return stores.size
    }
}
