/*
 * Turns a response whose data is a JSON array into a list of AnnounceItem objects, one per
 * element, reading each field with an explicit default.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.enumeration.NoticeType
import com.dalveria.tw.utility.JsonConvert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class AnnounceEntity(response: String) : BaseEntity<JSONArray>(response) {
    val announceItems = ArrayList<AnnounceItem>()

    inner class AnnounceItem(jsonObject: JSONObject) {
        val id: String = JsonConvert.optString(jsonObject, "id", "")
        val noticeType: NoticeType =
            NoticeType.getNoticeType(JsonConvert.optString(jsonObject, "type", ""))
        val title: String = JsonConvert.optString(jsonObject, "title", "")
        val content: String = JsonConvert.optString(jsonObject, "content", "")
        val isTop: Boolean = JsonConvert.optBoolean(jsonObject, "isTop", false)
        val createdAt: String = JsonConvert.optString(jsonObject, "createdAt", "")
    }
    /**
     * Runs after announceItems is initialized, because Kotlin runs property initializers and init
     * blocks in declaration order.
     */
    init {
        try {
            for (i in 0 until data.length()) {
                val jsonObject = data.getJSONObject(i)
                announceItems.add(AnnounceItem(jsonObject))
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }
}
