/*
 * Reads member fields from the first object of the first inner array in the data array, and
 * address fields from the data array's second element, which must be an object.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONArray

class RegisterEntity(response: String) : BaseEntity<JSONArray>(response) {
    /**
     * There is no try/catch here, so a missing index or a wrong element type throws out of the
     * constructor.
     */
    private val memberData = data.getJSONArray(0).getJSONObject(0)
    val memberId: String = JsonConvert.optString(memberData, "member_id", "")
    val memberEnglishName: String = JsonConvert.optString(memberData, "member_englishname", "")
    val memberEmail: String = JsonConvert.optString(memberData, "member_email", "")
    val tsbToken: String = JsonConvert.optString(memberData, "tsb_token", "")

    private val addressData = data.getJSONObject(1)
    val address: String = JsonConvert.optString(addressData, "address", "")
    val name: String = JsonConvert.optString(addressData, "name", "")
    val phone: String = JsonConvert.optString(addressData, "phone", "")
}
