/*
 * Turns a JSON array of areas, each with a "children" array of countries, into Area objects that
 * hold their Country entries. Every Text reads its lang value using the app locale from the
 * injected preferences repository as the key.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.JsonConvert.optString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class CountryListEntity(response: String) : BaseEntity<JSONArray>(response), KoinComponent {

    /**
     * Koin resolves this lazily, on its first use.
     */
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

    val areas = ArrayList<Area>()

    inner class Area(jsonObject: JSONObject) {
        val id: String = optString(jsonObject, "id", "")
        val text: Text = if (jsonObject.has("text")) Text(jsonObject.getJSONObject("text")) else Text(JSONObject())
        val children = ArrayList<Country>()
    }

    inner class Country(jsonObject: JSONObject) {
        val id: String = optString(jsonObject, "id", "")
        val phoneCode: String = optString(jsonObject, "phonecode", "")
        val countryCode: String = optString(jsonObject, "country_code", "")
        /**
         * Only "1" gives true; a missing key falls back to "0", so it gives false.
         */
        val topLevel: Boolean = optString(jsonObject, "top_level", "0") == "1"
        val text: Text = if (jsonObject.has("text")) Text(jsonObject.getJSONObject("text")) else Text(JSONObject())
    }

    /**
     * Text is inner so it can reach the repository, and Area and Country must be inner too because
     * they construct it.
     */
    inner class Text(jsonObject: JSONObject) {
        val en: String = optString(jsonObject, "en", "")
        val lang: String = optString(jsonObject, dalveriaSharedPreferencesRepository.appLocale, "")
    }

    init {
        try {
            val count = data.length()
            for (i in 0 until count) {
                val areaJsonObject = data.getJSONObject(i)
                val area = Area(areaJsonObject)
                val childrenCount = areaJsonObject.getJSONArray("children").length()
                for (j in 0 until childrenCount) {
                    val countryJsonObject = areaJsonObject.getJSONArray("children").getJSONObject(j)
                    val country = Country(countryJsonObject)
                    area.children.add(country)
                }
                areas.add(area)
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

}
