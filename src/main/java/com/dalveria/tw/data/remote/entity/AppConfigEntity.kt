/*
 * Reads the data object of the app configuration response into read-only fields, mostly URL and
 * setting strings. Each string falls back to an empty string, and the boolean to false, when its
 * key is missing. The Android version info is wrapped in AppInfo.
 */
package com.dalveria.tw.data.remote.entity

import com.dalveria.tw.utility.JsonConvert
import org.json.JSONObject

class AppConfigEntity(response: String) : BaseEntity<JSONObject>(response) {
    val apiUrl: String = JsonConvert.optString(data, "api_url", "")
    val hostUrl: String = JsonConvert.optString(data, "host", "")
    val membershipTermsUrl: String = JsonConvert.optString(data, "membership_terms_url", "")
    val privacyTermsUrl: String = JsonConvert.optString(data, "privacy_terms_url", "")
    val sellerMail: String = JsonConvert.optString(data, "seller_mail", "")
    val serviceDays: String = JsonConvert.optString(data, "service_days", "")
    val shippingInstructionsUrl: String = JsonConvert.optString(data, "shipping_instructions_url", "")
    val prohibitedDeliveryUrl: String = JsonConvert.optString(data, "prohibited_delivery_url", "")
    val memberIdCardVerificationUrl: String = JsonConvert.optString(data, "member_idcard_verification_url", "")
    val strengthPackagingUrl: String = JsonConvert.optString(data, "strength_packaging_url", "")
    val hatInstructionsUrl: String = JsonConvert.optString(data, "hat_instructions_url", "")
    /**
     * Unlike the other fields, this uses getJSONObject, so a missing app_info or android object
     * throws JSONException out of the constructor. Nothing here catches it, so no AppConfigEntity
     * is created.
     */
    val appInfo: AppInfo =  AppInfo(data.getJSONObject("app_info").getJSONObject("android"))
    val paymentMethodList: String = JsonConvert.optString(data, "payment_method_list", "")
    val dgbFb: String = JsonConvert.optString(data, "dgb_fb", "")
    val dgbFbId: String = JsonConvert.optString(data, "dgb_fb_id", "")
    val isRakutenActivity = JsonConvert.optBoolean(data, "rakuten_event", false)
    /**
     * Reads version and upgrade from data.app_info.android, each defaulting to an empty string.
     */
    inner class AppInfo(jsonObject: JSONObject) {
        val version: String = JsonConvert.optString(jsonObject, "version", "")
        val upgrade: String = JsonConvert.optString(jsonObject, "upgrade", "")
    }
}
