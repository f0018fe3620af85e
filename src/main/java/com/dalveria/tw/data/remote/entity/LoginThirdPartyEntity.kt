/*
 * Reads the member ID, name, email, token and the registered value from a JSON object response,
 * each as a string that defaults to empty.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert.optString
import org.json.JSONObject

class LoginThirdPartyEntity(response: String) : BaseEntity<JSONObject>(response) {

    val memberId: String = optString(data, "member_id", "")
    val memberName: String = optString(data, "member_name", "")
    val memberEmail: String = optString(data, "member_email", "")
    val registered: String = optString(data, "registered", "")
    val tsbToken: String = optString(data, "tsb_token", "")

}
