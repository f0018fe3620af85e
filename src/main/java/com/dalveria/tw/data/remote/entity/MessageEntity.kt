/*
 * Parses a response whose data object holds a "msg" array into Message objects, one per element,
 * in array order. If a JSONException occurs, it is logged and the loop stops, so messages keeps
 * the elements added before the failure.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.enumeration.MessageType
import com.dalveria.tw.utility.JsonConvert
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class MessageEntity(response: String) : BaseEntity<JSONObject>(response) {
    val messages = ArrayList<Message>()

    init {
        try {
            val jsonArray = data.getJSONArray("msg")
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                messages.add(Message(jsonObject))
            }
        } catch (exception: JSONException) {
            Timber.e(exception)
        }
    }

    inner class Message(jsonObject: JSONObject) {
        val id = JsonConvert.optString(jsonObject, "id", "")
        val type = MessageType.getMessageType(JsonConvert.optString(jsonObject, "type", ""))
        val respMessage = JsonConvert.optString(jsonObject, "respMessage", "")
        val msg = JsonConvert.optString(jsonObject, "msg", "")
        /**
         * Any non-empty "admin" value marks the message as coming from customer service, and an
         * empty value gives false.
         */
        val isCustomerService = JsonConvert.optString(jsonObject, "admin", "").isNotEmpty()
        val dt = JsonConvert.optString(jsonObject, "dt", "")

        /**
         * For IMAGE and EXPIRED types this returns the text between the first comma and the next
         * comma (or the end), so "head,AAAA" gives "AAAA". A msg with no comma is returned whole,
         * and every other type gives an empty string.
         */
        fun getImageByBase64(): String =
            if (type == MessageType.EXPIRED || type == MessageType.IMAGE)
                if (msg.contains(","))
                    msg.split(",")[1]
                else msg
            else ""
    }
}
