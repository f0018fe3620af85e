/*
 * Converts the "data" array of a price calculation response into CalcPrice rows, one per array
 * element, in server order.
 */
package com.dalveria.tw.data.remote.entity

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class CalcPriceEntity(response: String): BaseEntity<JSONArray>(response){

    /**
     * Declared above the init block so the list already exists when the loop fills it.
     */
    val calcPrices = arrayListOf<CalcPrice>()

    /**
     * A JSONException on any element ends parsing, keeping the rows added before it.
     */
    init{
        try{
            val arraySize = data.length()
            for (i in 0 until arraySize){
                val jsonItem = data.getJSONObject(i)
                calcPrices.add(CalcPrice(jsonItem))
            }
        }catch (e: JSONException){
            Timber.e(e)
        }
    }

    /**
     * Every value, fees and day counts included, is kept as a raw string; org.json's optString
     * turns numbers into text and absent keys into empty strings, so callers parse amounts
     * themselves.
     */
    inner class CalcPrice(json: JSONObject){
        val shipType: String = json.optString("shiptype")
        val transportInsurance: String = json.optString("transport_insurance")
        val transportFee: String = json.optString("transport_fee")
        val transportFeeFinal: String = json.optString("transportfee_final")
        val transportCurrency: String = json.optString("transport_currency")
        val transportDays: String = json.optString("transport_days")
        val handlingCharge: String = json.optString("handling_charge")
        val handlingFinal: String = json.optString("handling_final")
        val handlingChargeCurrency: String = json.optString("handling_charge_currency")
        val shipName: String = json.optString("shipname")
    }

}
