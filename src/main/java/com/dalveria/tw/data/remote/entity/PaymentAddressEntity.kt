/*
 * Maps a response whose data is itself a JSON array of address objects to MemberAddress items, one
 * per element in order. The array is iterated directly, with no wrapper key. A JSONException, such
 * as an element that is not an object, stops the loop and is logged, and the earlier addresses are
 * kept. Both classes implement Serializable.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class PaymentAddressEntity(response: String) : BaseEntity<JSONArray>(response), Serializable {
    val listItems = ArrayList<MemberAddress>()

    init {
        try {
            for (i in 0 until data.length()) {
                val jsonObject = data.getJSONObject(i)
                listItems.add(MemberAddress(jsonObject))
            }
        } catch (exception: JSONException) {
            Timber.e(exception)
        }
    }

    /**
     * Every field, ids included, is read as a string with an empty default.
     */
    inner class MemberAddress(jsonObject: JSONObject) : Serializable {
        val id = JsonConvert.optString(jsonObject, "memberaddress_id", "")
        val memberId = JsonConvert.optString(jsonObject, "member_id", "")
        val name = JsonConvert.optString(jsonObject, "memberaddress_name", "")
        val country = JsonConvert.optString(jsonObject, "memberaddress_country", "")
        val countryName = JsonConvert.optString(jsonObject, "memberaddress_countryname", "")
        val province = JsonConvert.optString(jsonObject, "memberaddress_province", "")
        val provinceName = JsonConvert.optString(jsonObject, "memberaddress_provincename", "")
        val address = JsonConvert.optString(jsonObject, "memberaddress_address", "")
        val zipCode = JsonConvert.optString(jsonObject, "memberaddress_zipcode", "")
        val phone = JsonConvert.optString(jsonObject, "memberaddress_phone", "")
        val cityId = JsonConvert.optString(jsonObject, "city_id", "")
        val areaId = JsonConvert.optString(jsonObject, "area_id", "")
        val personalId = JsonConvert.optString(jsonObject, "personal_id", "")
        val englishName = JsonConvert.optString(jsonObject, "eng_name", "")
        val englishAddress = JsonConvert.optString(jsonObject, "eng_address", "")
        /**
         * This selection state is not read from JSON. It starts false and is set by callers.
         */
        var isSelected = false
    }
}
