/*
 * Parses a "data" object whose properties are countries into a four-level tree of country,
 * province, city and area, each level nested under a "childList" array. Countries go into a hash
 * map by their JSON key, so iteration order is not the server's order. Each node parses its own
 * children in its init block and catches its own JSONException, so a malformed child only
 * truncates that node's list while sibling nodes still parse.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class CountryAreaTreeEntity(response: String): BaseEntity<JSONObject>(response){

    /**
     * Keyed by the property name in data rather than by the id field inside each country.
     */
    val countries: MutableMap<String, Country> = hashMapOf()

    init{

        try{
            // keys() is untyped, hence the cast of each key to String.
            val iterator: Iterator<*> = data.keys()
            while (iterator.hasNext()){
                val key = iterator.next() as String
                // A value that is not an object throws and stops the remaining countries; those
                // already stored stay in the map.
                val country = data.getJSONObject(key)
                countries[key] = Country(country)
            }
        }catch (e:JSONException){
            Timber.e(e)
        }
    }

    inner class Country(json: JSONObject){
        val id: String = JsonConvert.optString(json, "id", "")
        val name: String = JsonConvert.optString(json, "name", "")
        val zipCode: String = JsonConvert.optString(json, "zipcode", "")
        val provincesList = arrayListOf<Province>()
        init{
            try{
                // Without childList the province list stays empty rather than failing.
                if(json.has("childList")){
                    val provincesObject = json.getJSONArray("childList")

                    val provincesSize = provincesObject.length()
                    // If element 2 of 5 is malformed, provinces 0 and 1 are kept and the rest are
                    // dropped.
                    for(i in 0 until provincesSize) {
                        provincesList.add(Province(provincesObject.getJSONObject(i)))
                    }
                }
            }catch(exception: JSONException) {
                Timber.e(exception)
            }
        }
    }

    inner class Province(json: JSONObject){
        val id: String = JsonConvert.optString(json, "id", "")
        val name: String = JsonConvert.optString(json, "name", "")
        val zipCode: String = JsonConvert.optString(json, "zipcode", "")
        val cityList = arrayListOf<City>()
        init{
            try{
                if(json.has("childList")){
                    val citiesObject = json.getJSONArray("childList")

                    val citiesSize = citiesObject.length()
                    for(i in 0 until citiesSize){
                        cityList.add(City(citiesObject.getJSONObject(i)))
                    }
                }
            }catch(exception: JSONException){
                Timber.e(exception)
            }
        }
    }

    inner class City(json: JSONObject){
        val id: String = JsonConvert.optString(json, "id", "")
        val name: String = JsonConvert.optString(json, "name", "")
        val zipCode: String = JsonConvert.optString(json, "zipcode", "")
        val areaList = arrayListOf<Area>()
        init{
            try{
                if(json.has("childList")){
                    val areaObject = json.getJSONArray("childList")

                    val areaSize = areaObject.length()
                    for(i in 0 until areaSize){
                        areaList.add(Area(areaObject.getJSONObject(i)))
                    }
                }
            }catch(exception: JSONException){
                Timber.e(exception)
            }
        }
    }

    /**
     * Leaf level: Area reads no childList, so any nested children are ignored.
     */
    inner class Area(json: JSONObject){
        val id: String = JsonConvert.optString(json, "id", "")
        val name: String = JsonConvert.optString(json, "name", "")
        val zipCode: String = JsonConvert.optString(json, "zipcode", "")
    }
}
