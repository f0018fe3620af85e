/*
 * Turns a response whose data is a JSON array of ratings into at most the first five ListItem
 * entries, keeping array order. A JSONException is logged and keeps the entries added before it.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class RatingListEntity(response: String) : BaseEntity<JSONArray>(response) {
    companion object {
        private const val MAXIMUM_SHOW = 5
    }
    val listItems = ArrayList<ListItem>()

    init {
        try {
            // The loop visits every index but parses only indices 0 to 4. With 8 elements,
            // elements 5 to 7 are skipped without being read.
            for (i in 0 until data.length())
                if (i < MAXIMUM_SHOW) {
                    val jsonObject = data.getJSONObject(i)
                    listItems.add(ListItem(jsonObject))
                }
        } catch (exception: JSONException) {
            Timber.e(exception)
        }
    }

    inner class ListItem(jsonObject: JSONObject) {
        /**
         * The rating is read as an Int with default 0, unlike the other fields, which are strings.
         */
        val rating = JsonConvert.optInt(jsonObject, "rating_rating", 0)
        val content = JsonConvert.optString(jsonObject, "rating_content", "")
        val shipOrderItemsTimeShipTime = JsonConvert.optString(jsonObject, "shiporderitemstime_shiptime", "")
        val countryName = JsonConvert.optString(jsonObject, "country_name", "")
        val provinceName = JsonConvert.optString(jsonObject, "province_name", "")
        val shipPackageShipNo = JsonConvert.optString(jsonObject, "shippackage_shipno", "")
        val memberUsername = JsonConvert.optString(jsonObject, "member_username", "")
        val trackingUrl = JsonConvert.optString(jsonObject, "tracking_url", "")
    }
}
