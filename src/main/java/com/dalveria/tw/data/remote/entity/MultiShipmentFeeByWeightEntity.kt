/*
 * Builds shipping options from the "list" array of the response data, each with courier details, a
 * day range, feature flags and a nested FeeInfo. The outer class, ListItem and FeeInfo all
 * implement Serializable. A JSONException thrown while building any item is caught by the outer
 * loop and logged, which stops parsing and leaves only the earlier items.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import java.io.Serializable
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class MultiShipmentFeeByWeightEntity(response: String) : BaseEntity<JSONObject>(response), Serializable {
    val listItems = ArrayList<ListItem>()

    init {
        try {
            val jsonArray = data.getJSONArray("list")
            for (i in 0 until jsonArray.length()) {
                val jsonObject = jsonArray.getJSONObject(i)
                listItems.add(ListItem(jsonObject))
            }
        } catch (exception: JSONException) {
            Timber.e(exception)
        }
    }

    inner class ListItem(jsonObject: JSONObject) : Serializable {
        val shipShortCode = JsonConvert.optString(jsonObject, "ship_short_code", "")
        val shipCourier = JsonConvert.optString(jsonObject, "ship_courier", "")
        val minDay = JsonConvert.optString(jsonObject, "min_day", "")
        val maxDay = JsonConvert.optString(jsonObject, "max_day", "")
        val currency = JsonConvert.optString(jsonObject, "currency", "")
        val shipName = JsonConvert.optString(jsonObject, "ship_name", "")
        /**
         * These flags are true only when the key exists and its integer value is above zero. A
         * value that is present but not numeric throws, and the whole remaining list is dropped.
         */
        var enableFillOutEnglishInfo = jsonObject.has("enable_fill_out_english_info") && jsonObject.getInt("enable_fill_out_english_info") > 0
        var enableInsurance = jsonObject.has("enable_insurance") && jsonObject.getInt("enable_insurance") > 0
        val excludeWeekdays = ArrayList<Int>()
        var enableShipDate: String = JsonConvert.optString(jsonObject, "enable_ship_date", "")
        /**
         * getJSONObject throws when "shipping" is missing, which aborts this item and every item
         * after it.
         */
        var shipping: FeeInfo = FeeInfo(jsonObject.getJSONObject("shipping"))
        var enableNeedIdentityNumber = jsonObject.has("enable_need_identity_num") && jsonObject.getInt("enable_need_identity_num") > 0
        /**
         * This is not read from JSON: it starts false and is left for callers to set.
         */
        var isSelected = false

        init {
            try {
                // A bad weekday element ends only this loop and keeps the weekdays read so far, so
                // the item itself is still added.
                if (jsonObject.has("exclude_weekdays")) {
                    for (i in 0 until jsonObject.getJSONArray("exclude_weekdays").length())
                        excludeWeekdays.add(jsonObject.getJSONArray("exclude_weekdays").getInt(i))
                }
            } catch (exception: JSONException) {
                Timber.e(exception)
            }
        }
    }

    /**
     * The original and final fees stay as strings, and nothing here parses them as numbers.
     */
    inner class FeeInfo(jsonObject: JSONObject) : Serializable {
        val original = JsonConvert.optString(jsonObject, "original", "")
        val finalFee = JsonConvert.optString(jsonObject, "final", "")
    }
}
