/*
 * Reads menu badge values from the data object as strings: my_msg into unreadLeaveMessage and
 * transfer_1 through transfer_6 into the matching fields.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert

import org.json.JSONObject

class MenuBadgeEntity(response: String) : BaseEntity<JSONObject>(response) {
    val unreadLeaveMessage: String
    val transfer1 : String
    val transfer2 : String
    val transfer3 : String
    val transfer4 : String
    val transfer5 : String
    val transfer6 : String

    /**
     * Each value becomes an empty string when its key is absent.
     */
    init {
        unreadLeaveMessage = JsonConvert.optString(data, "my_msg", "")
        transfer1 = JsonConvert.optString(data, "transfer_1", "")
        transfer2 = JsonConvert.optString(data, "transfer_2", "")
        transfer3 = JsonConvert.optString(data, "transfer_3", "")
        transfer4 = JsonConvert.optString(data, "transfer_4", "")
        transfer5 = JsonConvert.optString(data, "transfer_5", "")
        transfer6 = JsonConvert.optString(data, "transfer_6", "")
    }
}
