/*
 * Shows a chat-style list of messages between the user and customer service. getItemViewType turns
 * each message's type and isCustomerService flag into one of seven view-type codes.
 * onCreateViewHolder inflates a layout for each code and wraps it in a marker holder class, and
 * onBindViewHolder picks its filling branch by that holder class. An empty list is reported as one
 * item so the no-data layout appears. setMessages replaces the contents and rebinds everything,
 * and taps on non-expired images go to onItemClickListener.
 */
package com.dalveria.tw.view.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.MessageEntity
import com.dalveria.tw.enumeration.MessageType
import com.dalveria.tw.extension.base64DecodeToByteArray
import com.dalveria.tw.utility.UtilityTools

/**
 * The adapter owns this list and setMessages changes it in place; with the default empty list, the
 * only row is the no-data placeholder.
 */
class MyMessageRecyclerViewAdapter(private val messages: ArrayList<MessageEntity.Message> = arrayListOf()) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Codes are grouped by tens: 1x for customer service and 2x for the user, with the units digit
     * 0 for text, 1 for image and 2 for expired image.
     */
    companion object {
        /**
         * Returned both for an empty list and for a message whose type no branch of
         * getItemViewType handles.
         */
        private const val VIEW_TYPE_EMPTY = 0

        private const val VIEW_TYPE_CUSTOMER_SERVICE_TEXT = 10
        private const val VIEW_TYPE_CUSTOMER_SERVICE_IMAGE = 11
        private const val VIEW_TYPE_CUSTOMER_SERVICE_IMAGE_EXPIRED = 12

        private const val VIEW_TYPE_USER_TEXT = 20
        private const val VIEW_TYPE_USER_IMAGE = 21
        private const val VIEW_TYPE_USER_IMAGE_EXPIRED = 22
    }

    /**
     * Read when the tap happens, not when the row is bound, so setting it after binding still
     * takes effect; while null, taps do nothing.
     */
    var onItemClickListener: OnItemClickListener? = null

    /**
     * The holder classes hold no fields and only pick the branch in onBindViewHolder; any code not
     * listed here, including VIEW_TYPE_EMPTY, gets the shared no-data layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_CUSTOMER_SERVICE_TEXT -> {
                CustomerServiceTextViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_my_message_customer_service_text, parent, false)
                )
            }
            VIEW_TYPE_CUSTOMER_SERVICE_IMAGE -> {
                CustomerServiceImageViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_my_message_customer_service_image, parent, false)
                )
            }
            VIEW_TYPE_CUSTOMER_SERVICE_IMAGE_EXPIRED -> {
                CustomerServiceImageExpiredViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_my_message_customer_service_image_expired, parent, false)
                )
            }
            VIEW_TYPE_USER_TEXT -> {
                UserTextViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_my_message_user_text, parent, false)
                )
            }
            VIEW_TYPE_USER_IMAGE -> {
                UserImageViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_my_message_user_image, parent, false)
                )
            }
            VIEW_TYPE_USER_IMAGE_EXPIRED -> {
                UserImageExpiredViewHolder(
                    LayoutInflater.from(parent.context)
                        .inflate(R.layout.item_my_message_user_image_expired, parent, false)
                )
            }
            else -> {
                // Reached for the empty-list placeholder and also for a message of an unhandled
                // type, which then shows the no-data layout in its own row.
                EmptyViewHolder(
                    LayoutInflater.from(parent.context).inflate(R.layout.common_no_data, parent, false)
                )
            }
        }
    }

    override fun onBindViewHolder(viewHolder: RecyclerView.ViewHolder, position: Int) {
        // getItemCount reports 1 when the list is empty, so without this guard messages[0] would
        // throw for the placeholder row; EmptyViewHolder matches no branch below and keeps its
        // layout as inflated.
        if (messages.isNotEmpty()) {
            val message = messages[position]

            when (viewHolder) {
                is CustomerServiceTextViewHolder -> {
                    // The regex matches a literal backslash followed by n, so text holding those
                    // two characters, such as "Hi\nthere", is split over two lines.
                    viewHolder.itemView.findViewById<TextView>(R.id.textViewCustomerServiceMessage).text =
                        message.msg.replace(Regex("\\\\n"), "\n")

                    viewHolder.itemView.findViewById<TextView>(R.id.textViewCustomerServiceDateByText).text =
                        UtilityTools.utcToLocalTime(message.dt)
                }

                is CustomerServiceImageViewHolder -> {
                    // The message's base64 image string is decoded to bytes, and Glide loads that
                    // byte array into the image view.
                    Glide.with(viewHolder.itemView.context)
                        .load(message.getImageByBase64().base64DecodeToByteArray())
                        .into(viewHolder.itemView.findViewById<AppCompatImageView>(R.id.imageViewCustomerService))

                    viewHolder.itemView.findViewById<TextView>(R.id.textViewCustomerServiceDateByImage).text =
                        UtilityTools.utcToLocalTime(message.dt)

                    // The click lambda captures the position and message from this bind and passes
                    // both to the listener.
                    viewHolder.itemView.findViewById<AppCompatImageView>(R.id.imageViewCustomerService)
                        .setOnClickListener {
                            onItemClickListener?.onItemClick(position, message)
                        }
                }

                is CustomerServiceImageExpiredViewHolder -> {
                    // An expired image still loads its base64 image, and respMessage supplies the
                    // text shown beside it.
                    Glide.with(viewHolder.itemView.context)
                        .load(message.getImageByBase64().base64DecodeToByteArray())
                        .into(viewHolder.itemView.findViewById<AppCompatImageView>(R.id.imageViewExpired))

                    viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewExpiredDescription).text =
                        message.respMessage

                    // The customer-service and user expired layouts use the same view ids, so both
                    // branches bind the same way.
                    viewHolder.itemView.findViewById<TextView>(R.id.textViewMyMessageDateByImageExpired).text =
                        UtilityTools.utcToLocalTime(message.dt)
                }

                is UserTextViewHolder -> {
                    // Unlike customer-service text, user text is shown as it is, without turning
                    // backslash-n into line breaks.
                    viewHolder.itemView.findViewById<TextView>(R.id.textViewMyMessage).text = message.msg

                    viewHolder.itemView.findViewById<TextView>(R.id.textViewMyMessageDateByText).text =
                        UtilityTools.utcToLocalTime(message.dt)
                }

                is UserImageViewHolder -> {
                    Glide.with(viewHolder.itemView.context)
                        .load(message.getImageByBase64().base64DecodeToByteArray())
                        .into(viewHolder.itemView.findViewById<AppCompatImageView>(R.id.imageViewContent))

                    viewHolder.itemView.findViewById<TextView>(R.id.textViewMyMessageDateByImage).text =
                        UtilityTools.utcToLocalTime(message.dt)

                    viewHolder.itemView.findViewById<AppCompatImageView>(R.id.imageViewContent)
                        .setOnClickListener {
                            onItemClickListener?.onItemClick(position, message)
                        }
                }

                is UserImageExpiredViewHolder -> {
                    Glide.with(viewHolder.itemView.context)
                        .load(message.getImageByBase64().base64DecodeToByteArray())
                        .into(viewHolder.itemView.findViewById<AppCompatImageView>(R.id.imageViewExpired))

                    viewHolder.itemView.findViewById<AppCompatTextView>(R.id.textViewExpiredDescription).text =
                        message.respMessage

                    viewHolder.itemView.findViewById<TextView>(R.id.textViewMyMessageDateByImageExpired).text =
                        UtilityTools.utcToLocalTime(message.dt)
                }
            }
        }
    }

    /**
     * For example, an IMAGE message with isCustomerService true gives 11, and an EXPIRED message
     * from the user gives 22.
     */
    override fun getItemViewType(position: Int): Int {
        return when {
            messages.isEmpty() -> VIEW_TYPE_EMPTY
            else -> {
                val message = messages[position]
                val isCustomerService = message.isCustomerService

                when (message.type) {
                    MessageType.TEXT -> {
                        if (isCustomerService) {
                            VIEW_TYPE_CUSTOMER_SERVICE_TEXT
                        } else {
                            VIEW_TYPE_USER_TEXT
                        }
                    }
                    MessageType.IMAGE -> {
                        if (isCustomerService) {
                            VIEW_TYPE_CUSTOMER_SERVICE_IMAGE
                        } else {
                            VIEW_TYPE_USER_IMAGE
                        }
                    }
                    MessageType.EXPIRED -> {
                        if (isCustomerService) {
                            VIEW_TYPE_CUSTOMER_SERVICE_IMAGE_EXPIRED
                        } else {
                            VIEW_TYPE_USER_IMAGE_EXPIRED
                        }
                    }
                    else -> {
                        // Any other MessageType becomes 0 and is drawn with the no-data layout.
                        VIEW_TYPE_EMPTY
                    }
                }
            }
        }
    }

    /**
     * 0 messages give 1, the placeholder row, and 3 messages give 3.
     */
    override fun getItemCount() = if (messages.isEmpty()) 1 else messages.size

    /**
     * The passed elements are copied into the adapter's own list, so later changes to the caller's
     * list do not reach the adapter until this is called again.
     */
    fun setMessages(messages: List<MessageEntity.Message>) {
        this.messages.apply {
            clear()
            addAll(messages)
        }

        // A full refresh is used because the count, and the view type at any position, may all
        // change, including the switch to or from the placeholder.
        notifyDataSetChanged()
    }

    /**
     * Implemented by the host to handle taps on non-expired image rows of either sender.
     */
    interface OnItemClickListener {
        fun onItemClick(position: Int, message: MessageEntity.Message)
    }

    /**
     * Views are looked up with findViewById on every bind, because no holder keeps references to
     * them.
     */
    private class CustomerServiceTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class CustomerServiceImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class CustomerServiceImageExpiredViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class UserTextViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class UserImageViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class UserImageExpiredViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)

    private class EmptyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
