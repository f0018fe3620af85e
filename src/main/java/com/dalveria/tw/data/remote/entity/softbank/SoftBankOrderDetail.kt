/*
 * Holds one order-detail row read from a JSON object, with each field as a string that falls back
 * to empty. The row's fields are joined into one string, which SoftBankOrder.makeString appends
 * for each row.
 */
package com.dalveria.tw.data.remote.entity.softbank

import com.dalveria.tw.utility.JsonConvert
import com.dalveria.tw.utility.UtilityTools
import java.io.Serializable
import org.json.JSONObject

class SoftBankOrderDetail: Serializable {

    val dtl_rowno: String
    val dtl_item_id: String
    val dtl_item_name: String
    val dtl_item_count: String
    val dtl_tax: String
    val dtl_amount: String
    val dtl_free1: String
    val dtl_free2: String
    val dtl_free3: String

    constructor(jsonObject: JSONObject) {
        dtl_rowno = JsonConvert.optString(jsonObject, "dtl_rowno", "")
        dtl_item_id = JsonConvert.optString(jsonObject, "dtl_item_id", "")
        // The item name is stored after passing through UtilityTools.stringToUnicode, so
        // makeString uses the converted form rather than the raw JSON text.
        dtl_item_name = UtilityTools.stringToUnicode(
            JsonConvert.optString(
                jsonObject,
                "dtl_item_name",
                ""
            )
        )
        dtl_item_count = JsonConvert.optString(jsonObject, "dtl_item_count", "")
        dtl_tax = JsonConvert.optString(jsonObject, "dtl_tax", "")
        dtl_amount = JsonConvert.optString(jsonObject, "dtl_amount", "")
        dtl_free1 = JsonConvert.optString(jsonObject, "dtl_free1", "")
        dtl_free2 = JsonConvert.optString(jsonObject, "dtl_free2", "")
        dtl_free3 = JsonConvert.optString(jsonObject, "dtl_free3", "")
    }

    /**
     * Concatenates the nine fields in declaration order with no separators, so a row with every
     * key missing yields "".
     */
    fun makeString(): String{
        return dtl_rowno + dtl_item_id + dtl_item_name + dtl_item_count + dtl_tax +
                dtl_amount + dtl_free1 + dtl_free2 + dtl_free3
    }

}
