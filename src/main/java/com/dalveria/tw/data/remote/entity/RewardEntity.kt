/*
 * Parses a reward response into two coupon groups read from the `data` object from BaseEntity:
 * shipping-fee options under "ship_fee" and service-fee options under "handling_fee". Each group
 * walks its "option" array and wraps every element in an entry class whose fields come from
 * JsonConvert with fallback values.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

class RewardEntity(response: String) : BaseEntity<JSONObject>(response) {

    val coupon: Coupon

    val serviceFeeCoupon: ServiceFeeCoupon

    /**
     * A missing key still builds a group from an empty JSONObject, so neither property is null;
     * that group's init logs a JSONException and keeps an empty list.
     */
    init {
        coupon = if (data.has("ship_fee")) Coupon(data.getJSONObject("ship_fee")) else Coupon(JSONObject())
        serviceFeeCoupon = if (data.has("handling_fee")) ServiceFeeCoupon(data.getJSONObject("handling_fee")) else ServiceFeeCoupon(JSONObject())
    }

    inner class Coupon(jsonObject: JSONObject) {

        val coupons = arrayListOf<CouponList>()

        init {
            // getJSONArray throws when "option" is absent or not an array, and getJSONObject
            // throws for a non-object element; the catch ends the loop there, so entries already
            // added stay and later ones are dropped.
            try {
                jsonObject.getJSONArray("option").let {

                    for (index in 0 until it.length()) {
                        it.getJSONObject(index).let {
                            coupons.add(CouponList(it))
                        }
                    }
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
    }

    inner class CouponList(jsonObject: JSONObject) {

        val id = JsonConvert.optString(jsonObject, "id", "")
        val text = JsonConvert.optString(jsonObject, "text", "")
        /**
         * Prefixes the display name with text and a space, e.g. text "Free" and name "Shipping"
         * give "Free Shipping".
         */
        val name = text + " " + JsonConvert.optString(jsonObject, "name", "")
        val type = JsonConvert.optString(jsonObject, "type", "")
        val amount = JsonConvert.optDouble(jsonObject, "amount", 0.0)
        val activity = JsonConvert.optString(jsonObject, "activity", "")
        /**
         * Any amount below 1 counts as a percentage, e.g. 0.15 gives true and 60.0 false; the 0.0
         * fallback also gives true.
         */
        val isPercentageDiscount = amount < 1  // not real amount
    }

    inner class ServiceFeeCoupon(jsonObject: JSONObject) {

        val serviceFeeCouponList = arrayListOf<ServiceFeeCouponList>()

        init {
            try {
                jsonObject.getJSONArray("option").let {

                    for (index in 0 until it.length()) {
                        it.getJSONObject(index).let {
                            serviceFeeCouponList.add(ServiceFeeCouponList(it))
                        }
                    }
                }
            } catch (e: JSONException) {
                Timber.e(e)
            }
        }
    }

    inner class ServiceFeeCouponList(jsonObject: JSONObject) {

        val id = JsonConvert.optString(jsonObject, "id", "")
        val name = JsonConvert.optString(jsonObject, "name", "")
        val type = JsonConvert.optString(jsonObject, "type", "")
        val amount = JsonConvert.optDouble(jsonObject, "amount", 0.0)
        val activity = JsonConvert.optString(jsonObject, "activity", "")
        val isPercentageDiscount = amount < 1  // not real amount
    }
}
