/*
 * Reads the response's "data" array into Career items holding id, index and content label, kept in
 * server order.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class CareerListEntity(response: String): BaseEntity<JSONArray>(response){

    val careers = arrayListOf<Career>()

    /**
     * Stops at the first malformed element; careers keeps the items already added.
     */
    init{
        try{

            val arraySize = data.length()
            for (i in 0 until arraySize){

                val jsonItem = data.getJSONObject(i)

                careers.add(Career(jsonItem))
            }
        }catch (e: JSONException){
            Timber.e(e)
        }
    }

    /**
     * Absent keys fall back to empty strings.
     */
    inner class Career(json: JSONObject){
        val id: String = JsonConvert.optString(json, "career_id", "")
        val index: String = JsonConvert.optString(json, "career_index", "")
        val contentLabel: String = JsonConvert.optString(json, "careercontent_label", "")
    }
}
