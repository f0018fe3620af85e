/*
 * Binds announcement rows. Each item's created-at string is reformatted for display, its HTML
 * content is rendered with tappable links, and its top flag and notice type are shown as badges.
 * Tapping a row passes the row's expand section to UtilityTools.hideOrShowView. The row whose id
 * equals expandAnnounceById is also passed to UtilityTools.expandView each time it is bound.
 */
package com.dalveria.tw.view.adapter

import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.text.HtmlCompat
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.AnnounceEntity
import com.dalveria.tw.enumeration.NoticeType
import com.dalveria.tw.utility.UtilityTools
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.android.synthetic.main.item_announce.view.*
import timber.log.Timber

class AnnounceListRecyclerViewAdapter(
    private val announceItems: ArrayList<AnnounceEntity.AnnounceItem>,
    private val expandAnnounceById: String?
) : RecyclerView.Adapter<AnnounceListRecyclerViewAdapter.ViewHolder>() {
    class ViewHolder (itemView: View): RecyclerView.ViewHolder(itemView)
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_announce, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = announceItems[position]
        //change API datetime format to yyyy.MM.dd
        holder.itemView.apply {
            // Parses the API's yyyy-MM-dd HH:mm:ss string and writes it back out in the yyyy.MM.dd
            // pattern, so only the day part is shown.
            val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            // The date is cleared first so a reused holder never keeps the previous item's date
            // when parsing throws or yields null.
            textViewDate.text = ""
            try {
                val sdfNew = SimpleDateFormat("yyyy.MM.dd", Locale.getDefault())
                val date = sdf.parse(item.createdAt)
                date?.let {
                    textViewDate.text = sdfNew.format(date)
                }
            }catch (err: ParseException) {
                // A bad date is logged and its date text stays cleared. The rest of the row still
                // binds.
                Timber.e(err)
            }
            textViewTitle.text = item.title
            // FROM_HTML_MODE_LEGACY turns the content's markup into styled text. The movement
            // method set next is what makes links in that text respond to taps.
            textViewContent.text = HtmlCompat.fromHtml(item.content, HtmlCompat.FROM_HTML_MODE_LEGACY)
            textViewContent.movementMethod = LinkMovementMethod.getInstance()
            textViewContent.isClickable = true
            // Visibility is set on both branches because holders are reused across positions, and
            // a hidden badge must not carry over.
            textViewAnnTypeTop.visibility = if (item.isTop) View.VISIBLE else View.GONE
            linearLayoutItem.setOnClickListener {
                UtilityTools.hideOrShowView(linearLayoutExpand)
            }

            // The null check keeps a missing target id from ever matching. Only the matching row
            // is expanded here, and other rows are left untouched.
            if (expandAnnounceById != null && item.id == expandAnnounceById) {
                UtilityTools.expandView(linearLayoutExpand)
            }

            // Each branch sets both type badges, so at most one of them shows. Any other notice
            // type hides both.
            when (item.noticeType) {
                NoticeType.IMPORTANT -> {
                    textViewAnnTypeImportant.visibility = View.VISIBLE
                    textViewAnnTypePromotion.visibility = View.GONE
                }
                NoticeType.PROMOTION -> {
                    textViewAnnTypeImportant.visibility = View.GONE
                    textViewAnnTypePromotion.visibility = View.VISIBLE
                }
                else -> {
                    textViewAnnTypeImportant.visibility = View.GONE
                    textViewAnnTypePromotion.visibility = View.GONE
                }
            }
        }

    }

    override fun getItemCount(): Int {
        return announceItems.size
    }

}
