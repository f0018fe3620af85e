/*
 * Converts a JSON array response into MemberAddress objects, one per element in array order. Every
 * field is read as a string with an empty default, covering IDs, names, local and English address
 * forms, and city and area.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert.optString
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class MemberAddressListEntity(response: String): BaseEntity<JSONArray>(response) {

    val memberAddresses = ArrayList<MemberAddress>()

    /**
     * As an inner class, it can only be created through an outer MemberAddressListEntity instance.
     */
    inner class MemberAddress(jsonObject: JSONObject) {
        val id: String = optString(jsonObject, "memberaddress_id", "")
        val memberId: String = optString(jsonObject, "member_id", "")
        val name: String = optString(jsonObject, "memberaddress_name", "")
        val country: String = optString(jsonObject, "memberaddress_country", "")
        val countryName: String = optString(jsonObject, "memberaddress_countryname", "")
        val province: String = optString(jsonObject, "memberaddress_province", "")
        val provinceName: String = optString(jsonObject, "memberaddress_provincename", "")
        val address: String = optString(jsonObject, "memberaddress_address", "")
        val zipCode: String = optString(jsonObject, "memberaddress_zipcode", "")
        val phone: String = optString(jsonObject, "memberaddress_phone", "")
        val englishAddress: String = optString(jsonObject, "eng_address", "")
        val englishName: String = optString(jsonObject, "eng_name", "")
        val cityId: String = optString(jsonObject, "city_id", "")
        val cityName: String = optString(jsonObject, "city_name", "")
        val areaId: String = optString(jsonObject, "area_id", "")
        val areaName: String = optString(jsonObject, "area_name", "")
    }

    init {
        try {
            for (i in 0 until data.length()) {
                val jsonObject = data.getJSONObject(i)
                memberAddresses.add(MemberAddress(jsonObject))
            }
        } catch (e : JSONException) {
            Timber.e(e)
        }
    }

}
