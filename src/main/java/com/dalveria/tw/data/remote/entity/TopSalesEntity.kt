/*
 * Turns a response whose data is a JSON array of products into ListItem objects, each holding a
 * name, link, medium image, store name and review rate; all parsing finishes inside the
 * constructor.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class TopSalesEntity(response: String) : BaseEntity<JSONArray>(response) {
    val listItems = ArrayList<ListItem>()

    init {
        try {
            for (i in 0 until data.length()) {
                val item = data.getJSONObject(i)
                listItems.add(ListItem(item))
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    inner class ListItem(jsonObject: JSONObject) {
        val name: String
        val url: String
        val mediumImage: String
        val storeName: String
        val rate: Double

        init {
            name = JsonConvert.optString(jsonObject, "Name", "")
            url = JsonConvert.optString(jsonObject, "Url", "")
            // Image, Store and Review must be JSON objects: getJSONObject throws if one is absent,
            // and the outer catch then ends the loop, keeping the earlier items and dropping this
            // one and every later one.
            mediumImage = JsonConvert.optString(jsonObject.getJSONObject("Image"), "Medium", "")
            storeName = JsonConvert.optString(jsonObject.getJSONObject("Store"), "Name", "")
            rate = JsonConvert.optDouble(jsonObject.getJSONObject("Review"), "Rate", 0.0)
        }
    }
}
