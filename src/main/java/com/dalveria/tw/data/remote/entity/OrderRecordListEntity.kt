/*
 * Parses the "rows" array of the response data into OrderRecord items, one per element in order. A
 * JSONException is logged and ends the loop, so orderRecords holds only the rows before the bad
 * one.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class OrderRecordListEntity(response: String) : BaseEntity<JSONObject>(response) {
    val orderRecords = ArrayList<OrderRecord>()

    init {
        try {
            val jsonArray = data.getJSONArray("rows")
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                orderRecords.add(OrderRecord(jsonObject))
            }
        } catch (exception: JSONException) {
            Timber.e(exception)
        }
    }

    /**
     * The pay time and all amounts are kept as strings with an empty default, so callers must
     * convert them before doing arithmetic.
     */
    inner class OrderRecord(jsonObject: JSONObject) {
        val payTime = JsonConvert.optString(jsonObject, "paytime", "")
        val wmsInformShipId = JsonConvert.optString(jsonObject, "wmsinformshipid", "")
        val billAmount = JsonConvert.optString(jsonObject, "billamount", "")
        val usedReward = JsonConvert.optString(jsonObject, "usedreward", "")
        val usedCoupon = JsonConvert.optString(jsonObject, "usedcoupon", "")
        val paidAmount = JsonConvert.optString(jsonObject, "paidamount", "")
    }
}
