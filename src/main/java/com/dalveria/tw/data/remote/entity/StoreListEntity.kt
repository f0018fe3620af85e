/*
 * Reads the "list" array from the response's data object into stores, each with a name,
 * description, URL and logo string.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class StoreListEntity(response: String) :
    BaseEntity<JSONObject>(response) {

    val listItems: ArrayList<ListItem> = arrayListOf()

    init {
        try {
            // A missing "list" or a non-object entry throws, and the catch below logs it, so
            // listItems can be empty or partly filled.
            val dataArray = data.getJSONArray("list")
            for (i in 0 until dataArray.length()) {
                val item = dataArray.getJSONObject(i)
                listItems.add(ListItem(item))
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    inner class ListItem(jsonObject: JSONObject) {
        /**
         * Each field falls back to "" when its key has no value.
         */
        val name: String = JsonConvert.optString(jsonObject, "shoppingstore_name", "")
        val description: String =
            JsonConvert.optString(jsonObject, "shoppingstore_description", "")
        val url: String = JsonConvert.optString(jsonObject, "shoppingstore_url", "")
        val logo: String = JsonConvert.optString(jsonObject, "shoppingstore_logo", "")
    }
}
