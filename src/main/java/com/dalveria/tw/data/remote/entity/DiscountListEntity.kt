/*
 * Reads the "rows" array of a JSON object response into OrderRecord entries, one per row and in
 * the same order. Each record's status_code is mapped to a DiscountType, with 0 used when the code
 * is absent.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.enumeration.DiscountType
import com.dalveria.tw.utility.JsonConvert.optInt
import com.dalveria.tw.utility.JsonConvert.optString
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class DiscountListEntity(response: String): BaseEntity<JSONObject>(response) {

    var orderRecords = ArrayList<OrderRecord>()

    inner class OrderRecord(jsonObject: JSONObject) {
        val memberId: String = optString(jsonObject, "member_id", "")
        val name: String = optString(jsonObject, "name", "")
        val prizeTypeName: String = optString(jsonObject, "prize_type_name", "")
        val periodEnd: String = optString(jsonObject, "period_end", "")
        val warehouseCode: String = optString(jsonObject, "warehouse_code", "")
        val summary: String = optString(jsonObject, "summary", "")
        val discountType: DiscountType = DiscountType.getDiscountType(optInt(jsonObject, "status_code", 0))
        val status: String = optString(jsonObject, "status", "")
    }

    init {
        try {
            val jsonArray = data.getJSONArray("rows")
            val count = jsonArray.length()
            for (i in 0 until count) {
                val jsonObject = jsonArray.getJSONObject(i)
                val orderRecord = OrderRecord(jsonObject)
                orderRecords.add(orderRecord)
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }
}
