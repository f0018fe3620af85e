/*
 * Turns a response whose data is a JSON array into a list of value-added services, each holding an
 * id, a name and a price kept as a string.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class SpServiceListEntity(response: String) : BaseEntity<JSONArray>(response) {
    val listItems: ArrayList<ListItem> = arrayListOf()

    init {
        try {
            for (i in 0 until data.length()) {
                val jsonObject = data.getJSONObject(i)
                listItems.add(ListItem(jsonObject))
            }
        } catch (e: JSONException) {
            // A non-object element ends the loop here, and services parsed before it stay in
            // listItems.
            Timber.e(e)
        }
    }

    inner class ListItem(jsonObject: JSONObject) {
        val wmsId: String = JsonConvert.optString(jsonObject, "spservice_wmsid", "")
        val name: String = JsonConvert.optString(jsonObject, "spservice_name", "")
        val price: String = JsonConvert.optString(jsonObject, "spservice_price", "")
    }
}
