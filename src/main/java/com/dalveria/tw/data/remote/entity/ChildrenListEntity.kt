/*
 * Builds a two-level list of countries and their cities from the response's "data" array, where
 * each country element lists its cities under "children". Display names come from a nested "text"
 * object, read in English and in the language named by the stored app locale, which is obtained
 * through Koin injection.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import com.dalveria.tw.utility.JsonConvert
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class ChildrenListEntity(response: String): BaseEntity<JSONArray>(response), KoinComponent{

    /**
     * Resolved lazily by Koin, on first use inside Text.
     */
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()
    val countries = arrayListOf<Country>()

    init{
        try{
            val parentListSize = data.length()
            for (i in 0 until parentListSize){
                val parentItem = data.getJSONObject(i)
                val country = Country(parentItem)
                // A country without a "children" array throws here, so that country is not added
                // and the countries after it are not parsed.
                val cityListSize = parentItem.getJSONArray("children").length()
                for (j in 0 until cityListSize){
                    val cityItem = parentItem.getJSONArray("children").getJSONObject(j)
                    val city = City(cityItem)
                    country.cities.add(city)
                }
                countries.add(country)
            }
        }catch (e: JSONException){
            Timber.e(e)
        }
    }

    inner class Country(json: JSONObject){
        val id: String = JsonConvert.optString(json, "id", "")
        val cities = arrayListOf<City>()
        /**
         * A missing "text" yields a Text over an empty object, so both names fall back to empty
         * strings.
         */
        val text: Text = if(json.has("text")){
            val jsonText = json.getJSONObject("text")
            Text(jsonText)
        }else{
            Text(JSONObject())
        }
    }

    inner class City(json: JSONObject){
        val id: String = JsonConvert.optString(json, "id", "")
        val countryCode: String = JsonConvert.optString(json, "country_code", "")
        val text: Text = if(json.has("text")){
            val jsonText = json.getJSONObject("text")
            Text(jsonText)
        }else{
            Text(JSONObject())
        }
    }

    inner class Text(json: JSONObject){
        val en: String = JsonConvert.optString(json, "en", "")
        /**
         * The key is the locale string itself, so a locale value of "fr" reads the "fr" entry of
         * text.
         */
        val lang: String = JsonConvert.optString(json, dalveriaSharedPreferencesRepository.appLocale, "")
    }

}
