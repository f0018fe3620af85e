/*
 * Parses a raw JSON array string of payment methods into Payment objects, each with a name per
 * language, a pay method and a list of warehouse codes. Unlike the entities built on BaseEntity,
 * it parses the response text itself.
 */
package com.dalveria.tw.data.remote.entity.appconfig

import com.dalveria.tw.utility.JsonConvert
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class PaymentMethodListEntity(response: String) {
    val payments: ArrayList<Payment> = ArrayList()

    init {
        try {
            // Malformed text throws here and leaves payments empty; a failure on a later element
            // keeps the payments already added.
            val array = JSONArray(response)
            for (i in 0 until array.length()) {
                val item = array.getJSONObject(i)
                payments.add(Payment(item))
            }
        } catch (e: JSONException) {
            Timber.e(e)
        }
    }

    inner class Payment(jsonObject: JSONObject) {
        val paymentNameTw: String
        val paymentNameCn: String
        val paymentNameEnglish: String
        val paymentNameJp: String
        val payMethod: String
        val warehouseCodes: ArrayList<String>

        init {
            // payment_name and warehouse_code are required, because getJSONObject and getJSONArray
            // throw if either is missing, which aborts the outer loop.
            paymentNameTw = JsonConvert.optString(jsonObject.getJSONObject("payment_name"), "tw", "")
            paymentNameCn = JsonConvert.optString(jsonObject.getJSONObject("payment_name"), "cn", "")
            paymentNameEnglish = JsonConvert.optString(jsonObject.getJSONObject("payment_name"), "en", "")
            paymentNameJp = JsonConvert.optString(jsonObject.getJSONObject("payment_name"), "ja-jp", "")
            payMethod = JsonConvert.optString(jsonObject, "pay_method", "")

            warehouseCodes = ArrayList<String>()
            val array = jsonObject.getJSONArray("warehouse_code")
            for (i in 0 until array.length()) {
                warehouseCodes.add(array.getString(i))
            }
        }
    }
}
