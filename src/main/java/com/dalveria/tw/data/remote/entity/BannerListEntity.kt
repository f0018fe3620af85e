/*
 * Turns the "data" array of a server response into a list of banner items, each holding an image
 * URL and a link URL, after BaseEntity has already filled the response status fields.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class BannerListEntity(response: String): BaseEntity<JSONArray>(response){

    val listItems = arrayListOf<ListItem>()

    /**
     * A malformed element ends the loop, leaving the items parsed before it in listItems.
     */
    init{
        try{
            val arraySize = data.length()
            for (i in 0 until arraySize){
                val jsonItem = data.getJSONObject(i)

                listItems.add(ListItem(jsonItem))
            }
        }catch (e: JSONException){
            Timber.e(e)
        }
    }

    inner class ListItem(json: JSONObject) {
        val bannerImageUrl: String = JsonConvert.optString(json, "banner_imgurl", "")
        val bannerUrl: String = JsonConvert.optString(json, "banner_url", "")
    }
}
