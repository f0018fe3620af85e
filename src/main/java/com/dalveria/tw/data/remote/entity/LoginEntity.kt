/*
 * Takes the member ID, name, email and token from the first object of a JSON array response.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert.optString
import org.json.JSONArray

class LoginEntity(response: String) : BaseEntity<JSONArray>(response) {

    /**
     * An empty array makes getJSONObject throw a JSONException, which is not caught here.
     */
    private val memberData = data.getJSONObject(0)

    val memberId: String = optString(memberData, "member_id", "")
    val memberName: String = optString(memberData, "member_name", "")
    val memberEmail: String = optString(memberData, "member_email", "")
    val tsbToken: String = optString(memberData, "tsb_token", "")

}
