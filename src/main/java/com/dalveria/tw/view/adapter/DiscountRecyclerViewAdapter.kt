/*
 * Shows a list of discount order records in a RecyclerView, or a single no-data row when the list
 * is empty. getItemCount and getItemViewType together choose the mode. For an empty list they
 * report one row of the empty type, so onCreateViewHolder inflates the placeholder and
 * onBindViewHolder leaves it alone. For real rows, onBindViewHolder finds each child view by id on
 * every bind and styles status, expiry, icon and warehouse badge by whether the record's discount
 * type is UNUSED. The adapter keeps a reference to the caller's list, so the caller must notify it
 * after changing that list.
 */
package com.dalveria.tw.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.DiscountListEntity
import com.dalveria.tw.enumeration.DiscountType
import com.dalveria.tw.enumeration.WarehouseType

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

import timber.log.Timber

/**
 * orderRecords is indexed directly by adapter position, so record positions run from 0 to size
 * minus 1 whenever the list is non-empty.
 */
class DiscountRecyclerViewAdapter(private val orderRecords: ArrayList<DiscountListEntity.OrderRecord>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * viewType comes from getItemViewType, and any value other than VIEW_TYPE_EMPTY inflates the
     * record layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when(viewType) {
            VIEW_TYPE_EMPTY -> {
                EmptyViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.common_no_data, parent, false))
            }
            else -> {
                ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_discount, parent, false))
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // The placeholder holder fails this check, so for an empty list nothing is bound and
        // orderRecords is never indexed at position 0.
        if (viewHolder is ViewHolder) {
            val orderRecord = orderRecords[position]
            // Availability drives all enabled or disabled styling below, and any discount type
            // other than UNUSED counts as unavailable.
            val isAvailable = orderRecord.discountType == DiscountType.UNUSED

            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewPrizeTypeName).text = orderRecord.prizeTypeName

            val textViewStatus = viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewStatus)
            // The status label is shown only for unavailable records.
            textViewStatus.visibility = if (isAvailable) View.GONE else View.VISIBLE
            textViewStatus.text = orderRecord.status
            // EXPIRED gets its own background, and every other type gets the used background; for
            // UNUSED that background sits on a hidden label.
            textViewStatus.background = ContextCompat.getDrawable(viewHolder.itemView.context,
                    if (orderRecord.discountType == DiscountType.EXPIRED) R.drawable.shape_corner_discount_status_expired
                    else R.drawable.shape_corner_discount_status_used
            )

            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewSummary).text = orderRecord.summary

            // Converts periodEnd from dash-separated to slash-separated form with the same fields.
            // If parsing fails, the error is logged and the expiry text is cleared.
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewExpireDate).text = ""
            // Both formatters are built on each bind with the default locale and keep the fields
            // in the same order, so only the separators change: a value with dashes between year,
            // month and day comes out with slashes and the same 24-hour time.
            try {
                val sdf = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault())
                val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
                val date = format.parse(orderRecord.periodEnd)
                // parse either returns a Date or throws ParseException, so the non-null assertion
                // only covers the nullable platform type.
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewExpireDate).text = sdf.format(date!!)
            } catch (e: ParseException) {
                Timber.e(e)
            }
            // The expiry text colour and the title badge background switch between their enabled
            // and disabled resources by availability.
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewExpireDate).setTextColor(ContextCompat.getColor(viewHolder.itemView.context, if (isAvailable) R.color.color_005f95 else R.color.color_666666))
            viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewExpireDateTitle).setBackgroundResource(if (isAvailable) R.drawable.shape_corner_discount_limit_enable else R.drawable.shape_corner_discount_limit_disable)

            // A null result hides the warehouse badge. JAPAN and AMERICA show it with their own
            // string and, when the record is available, their own circle background.
            val warehouseType = WarehouseType.getWarehouseType(orderRecord.warehouseCode)
            viewHolder.itemView.findViewById<AppCompatImageView>(R.id.imageView).setImageResource(if (isAvailable) R.drawable.discount_enable else R.drawable.discount_disable)
            if (warehouseType != null) {
                // Any other warehouse type leaves the badge's visibility, text and background as
                // the last bind set them.
                when (warehouseType) {
                    WarehouseType.JAPAN -> {
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewWarehouse).visibility = View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewWarehouse).setText(R.string.warehouse_jp)
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewWarehouse)
                                .setBackgroundResource(if (isAvailable) R.drawable.shape_circle_discount_enable_jp else R.drawable.shape_circle_discount_disable)
                    }
                    WarehouseType.AMERICA -> {
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewWarehouse).visibility = View.VISIBLE
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewWarehouse).setText(R.string.warehouse_us)
                        viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewWarehouse)
                                .setBackgroundResource(if (isAvailable) R.drawable.shape_circle_discount_enable_us else R.drawable.shape_circle_discount_disable)
                    }
                    else -> {
                    }
                }
            } else {
                viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewWarehouse).visibility = View.GONE
            }
        }
    }

    private class ViewHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {}

    /**
     * Every position gets the same type, so the list shows either all record rows or the single
     * placeholder.
     */
    override fun getItemViewType(position: Int): Int {
        return if (orderRecords.isNotEmpty()) VIEW_TYPE_ITEM else VIEW_TYPE_EMPTY
    }

    override fun getItemCount(): Int {
        // Reports 1 when the list is empty so the placeholder row exists: 3 records give 3 rows,
        // and 0 records give 1.
        return if (orderRecords.isEmpty()) 1 else orderRecords.size
    }

    private class EmptyViewHolder(view: View) : RecyclerView.ViewHolder(view)

    /**
     * onCreateViewHolder compares the view type only against VIEW_TYPE_EMPTY.
     */
    companion object {
        private const val VIEW_TYPE_EMPTY = 0
        private const val VIEW_TYPE_ITEM = 1
    }

}
