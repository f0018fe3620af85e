/*
 * Builds a payment order from a JSON object, reading each field as a string that falls back to
 * empty, and parses any "order_detail" array into SoftBankOrderDetail rows. After construction,
 * callers can set amount and request_date. makeString then joins the fields, the detail rows and
 * hashkey in a fixed order with no separators.
 */
package com.dalveria.tw.data.remote.entity.softbank

import android.util.Base64
import com.dalveria.tw.utility.JsonConvert
import java.io.Serializable
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class SoftBankOrder : Serializable {

    val payment_link_url: String
    val merchant_id: String
    val service_id: String
    val cust_code: String
    val sps_cust_no: String
    val sps_payment_no: String
    val item_id: String
    val pay_item_id: String
    val item_name: String
    val tax: String
    var amount: Int = 0// 不需提供，改由app輸入之總金額
    val pay_type: String
    val auto_charge_type: String
    val service_type: String
    val div_settele: String
    val last_charge_month: String
    val camp_type: String
    val tracking_id: String
    val terminal_type: String
    val success_url: String
    val cancel_url: String
    val error_url: String
    val pagecon_url: String
    val free2: String
    val free_csv_input: String
    val free_csv: String
    val limit_second: String
    val hashkey: String
    val order_id: String

    constructor(jsonObject: JSONObject) {
        payment_link_url = JsonConvert.optString(jsonObject, "payment_link_url", "")
        merchant_id = JsonConvert.optString(jsonObject, "merchant_id", "")
        service_id = JsonConvert.optString(jsonObject, "service_id", "")
        cust_code = JsonConvert.optString(jsonObject, "cust_code", "")
        sps_cust_no = JsonConvert.optString(jsonObject, "sps_cust_no", "")
        sps_payment_no = JsonConvert.optString(jsonObject, "sps_payment_no", "")
        item_id = JsonConvert.optString(jsonObject, "item_id", "")
        pay_item_id = JsonConvert.optString(jsonObject, "pay_item_id", "")
        item_name = JsonConvert.optString(jsonObject, "item_name", "")
        tax = JsonConvert.optString(jsonObject, "tax", "")
        pay_type = JsonConvert.optString(jsonObject, "pay_type", "")
        auto_charge_type = JsonConvert.optString(jsonObject, "auto_charge_type", "")
        service_type = JsonConvert.optString(jsonObject, "service_type", "")
        div_settele = JsonConvert.optString(jsonObject, "div_settele", "")
        last_charge_month = JsonConvert.optString(jsonObject, "last_charge_month", "")
        camp_type = JsonConvert.optString(jsonObject, "camp_type", "")
        tracking_id = JsonConvert.optString(jsonObject, "tracking_id", "")
        terminal_type = JsonConvert.optString(jsonObject, "terminal_type", "")
        success_url = JsonConvert.optString(jsonObject, "success_url", "")
        cancel_url = JsonConvert.optString(jsonObject, "cancel_url", "")
        error_url = JsonConvert.optString(jsonObject, "error_url", "")
        pagecon_url = JsonConvert.optString(jsonObject, "pagecon_url", "")
        // free2 is always "android", so any "free2" key in the input is ignored.
        free2 = "android"
        free_csv_input = JsonConvert.optString(jsonObject, "free_csv_input", "")
        // free_csv holds the Base64 form of free_csv_input's UTF-8 bytes. NO_WRAP keeps line
        // breaks out of the joined string. For example, "ab" becomes "YWI=", and an empty input
        // stays "".
        free_csv = Base64.encodeToString(free_csv_input.toByteArray(), Base64.NO_WRAP)
        limit_second = JsonConvert.optString(jsonObject, "limit_second", "")
        hashkey = JsonConvert.optString(jsonObject, "hashkey", "")
        order_id = JsonConvert.optString(jsonObject, "order_id", "")
        pay_method = JsonConvert.optString(jsonObject, "pay_method", "")
        free1 = JsonConvert.optString(jsonObject, "free1", "")
        free3 = JsonConvert.optString(jsonObject, "free3", "")
        // Rows are added only when "order_detail" exists and is a JSONArray; otherwise orderDetail
        // stays empty. If an element is not an object, getJSONObject throws and the exception is
        // logged, but rows added before it remain.
        try {
            if (jsonObject.has("order_detail") && jsonObject.get("order_detail") is JSONArray) {
                val orderDetailCount = jsonObject.getJSONArray("order_detail").length()
                for (index in 0 until orderDetailCount) {
                    orderDetail.add(
                        SoftBankOrderDetail(
                            jsonObject.getJSONArray("order_detail").getJSONObject(index)
                        )
                    )
                }
            }
        } catch (je: JSONException) {
            Timber.e(je)
        }
    }

    /**
     * These three have no initializer, so the constructor body must assign them. Property
     * initializers run before the constructor body, which is why orderDetail is already a list
     * when rows are added.
     */
    var pay_method: String
    var free1: String
    var free3: String
    /**
     * request_date is not read from JSON. makeString places it between the detail rows and
     * limit_second, so it must be set before that call to be included.
     */
    var request_date: String = ""
    var sps_hashcode = ""
    var orderDetail: ArrayList<SoftBankOrderDetail> = ArrayList()

    /**
     * Joins the fields in a fixed order with no separators, so empty fields vanish and reordering
     * any term changes the result. amount is rendered as decimal digits, so 1500 gives "1500".
     * Detail rows are appended in list order after free_csv.
     */
    fun makeString(): String {
        var detailString = ""
        for (item in orderDetail) {
            detailString += item.makeString()
        }

        return pay_method + merchant_id + service_id + cust_code + sps_cust_no + sps_payment_no +
                order_id + item_id + pay_item_id + item_name + tax + amount + pay_type +
                auto_charge_type + service_type + div_settele + last_charge_month + camp_type +
                tracking_id + terminal_type + success_url + cancel_url + error_url + pagecon_url +
                free1 + free2 + free3 + free_csv + detailString + request_date + limit_second + hashkey
    }
}
