/*
 * Turns a response whose data is a JSON array into a list of shipping vendors, each holding an id
 * and a display name.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class ShipVendorEntity(response: String) : BaseEntity<JSONArray>(response) {
    val listItems: ArrayList<ListItem> = arrayListOf()

    init {
        try {
            for (i in 0 until data.length()) {
                val jsonObject = data.getJSONObject(i)
                listItems.add(ListItem(jsonObject))
            }
        } catch (e: JSONException) {
            // A non-object element ends the loop, and vendors added before it stay in listItems.
            Timber.e(e)
        }
    }

    inner class ListItem(jsonObject: JSONObject) {
        val shipVendorWmsId: String =
            JsonConvert.optString(jsonObject, "shipvendor_wmsid", "")
        val shipVendorName: String =
            JsonConvert.optString(jsonObject, "shipvendor_name", "")

        /**
         * Anything that renders an item through toString shows the vendor name rather than the
         * object reference.
         */
        override fun toString(): String {
            return shipVendorName
        }
    }
}
