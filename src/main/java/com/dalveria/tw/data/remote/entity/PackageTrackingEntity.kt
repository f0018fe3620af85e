/*
 * Reads the "node" array of the response data into time and step pairs, keeping array order. A
 * JSONException is logged and the items parsed so far are kept.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class PackageTrackingEntity(response: String) : BaseEntity<JSONObject>(response) {
    val listItems = ArrayList<ListItem>()

    init {
        try {
            val jsonArray = data.getJSONArray("node")
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                listItems.add(ListItem(jsonObject))
            }
        } catch (exception: JSONException) {
            Timber.e(exception)
        }
    }

    inner class ListItem(jsonObject: JSONObject) {
        val time = JsonConvert.optString(jsonObject, "time", "")
        val step = JsonConvert.optString(jsonObject, "step", "")
    }
}
