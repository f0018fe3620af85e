/*
 * Stores app configuration, member session data, push-notification payloads and UI flags in one
 * private SharedPreferences file. Each property's getter reads a fixed key and its setter writes
 * that key with apply(). String reads default to "", so an entry that was never written looks the
 * same as one cleared to "". The language is derived rather than plain: languageType reads a
 * stored country code or falls back to the device locale, appLocale formats it, and the URL
 * helpers join host, appLocale and a path, so host and language decide every URL they build.
 * logout clears only the member fields and token, leaving configuration and push data in place.
 */
package com.dalveria.tw.repository

import android.content.Context
import android.content.SharedPreferences
import com.dalveria.tw.enumeration.LanguageType
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import java.util.Locale

/**
 * ご利用アプリSharedPreferences
 */
class DalveriaSharedPreferencesRepositoryImpl(context: Context) : DalveriaSharedPreferencesRepository {
    /**
     * Every property reads and writes through this single handle, so all keys below live in the
     * same file.
     */
    private var sharedPreferences: SharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)

    /**
     * getString returns the "" default when the key is absent. apply() queues the disk write in
     * the background, but the new value is visible to the next get at once. The other String
     * properties follow the same pattern.
     */
    override var apiHost: String
        get() = sharedPreferences.getString(APPCONFIG_API_HOST, "")!!
        set(apiHost) = sharedPreferences.edit().putString(APPCONFIG_API_HOST, apiHost).apply()

    override var host: String
        get() = sharedPreferences.getString(APPCONFIG_HOST, "")!!
        set(host) = sharedPreferences.edit().putString(APPCONFIG_HOST, host).apply()

    override var memberId: String
        get() = sharedPreferences.getString(KEY_MEMBER_ID, "")!!
        set(memberId) = sharedPreferences.edit().putString(KEY_MEMBER_ID, memberId).apply()

    override var memberName: String
        get() = sharedPreferences.getString(KEY_MEMBER_NAME, "")!!
        set(memberName) = sharedPreferences.edit().putString(KEY_MEMBER_NAME, memberName).apply()

    override var memberEmail: String
        get() = sharedPreferences.getString(KEY_MEMBER_EMAIL, "")!!
        set(memberEmail) = sharedPreferences.edit().putString(KEY_MEMBER_EMAIL, memberEmail).apply()

    /**
     * Defaults to true, so a fresh install reports first use until something writes false.
     */
    override var firstUse: Boolean
        get() = sharedPreferences.getBoolean(APP_FIRST_USE, true)
        set(isFirstUse) = sharedPreferences.edit().putBoolean(APP_FIRST_USE, isFirstUse).apply()

    /**
     * Defaults to false and is set back to false by logout.
     */
    override var memberVerify: Boolean
        get() = sharedPreferences.getBoolean(KEY_MEMBER_VERIFY, false)
        set(isVerify) = sharedPreferences.edit().putBoolean(KEY_MEMBER_VERIFY, isVerify).apply()

    override var languageType: LanguageType
        get() {
            // With no stored country, getSystemCountryCode picks one from the device locale and
            // also stores it through the setter below. The fallback therefore runs only on the
            // first read, and later reads use the saved code even if the device locale changes.
            val countryCode = sharedPreferences.getString(APP_LOCALE_COUNTRY, null) ?: getSystemCountryCode()
            // The !! turns a null result from getLanguageType into a NullPointerException when
            // this property is read.
            return LanguageType.getLanguageType(countryCode)!!
        }
        set(languageType) {
            // Only the country code is persisted; the language part is rebuilt from it through
            // getLanguageType on each read.
            sharedPreferences.edit().putString(APP_LOCALE_COUNTRY, languageType.countryCode).apply()
        }

    override val appLocale: String
        get() {
            // Both parts are lowercased and joined with a hyphen; for example, language "En" with
            // country code "Us" gives "en-us". Each read goes through the languageType getter, so
            // it may trigger the first-read fallback.
            return with(languageType) { "${language.lowercase()}-${countryCode.lowercase()}" }
        }

    override var sellerMail: String
        get() = sharedPreferences.getString(APPCONFIG_SELLER_MAIL, "")!!
        set(sellerMail) = sharedPreferences.edit().putString(APPCONFIG_SELLER_MAIL, sellerMail).apply()

    override var serviceDays: String
        get() = sharedPreferences.getString(APPCONFIG_SERVICE_DAYS, "")!!
        set(serviceDays) = sharedPreferences.edit().putString(APPCONFIG_SERVICE_DAYS, serviceDays).apply()

    override var membershipTermsUrl: String
        get() = sharedPreferences.getString(APPCONFIG_MEMBERSHIP_TERMS_URL, "")!!
        set(membershipTermsUrl) = sharedPreferences.edit().putString(APPCONFIG_MEMBERSHIP_TERMS_URL, membershipTermsUrl).apply()

    override var privacyTermsUrl: String
        get() = sharedPreferences.getString(APPCONFIG_PRIVACY_TERMS_URL, "")!!
        set(privacyTermsUrl) = sharedPreferences.edit().putString(APPCONFIG_PRIVACY_TERMS_URL, privacyTermsUrl).apply()

    override var version: String
        get() = sharedPreferences.getString(APPCONFIG_VERSION, "")!!
        set(version) = sharedPreferences.edit().putString(APPCONFIG_VERSION, version).apply()

    override var prohibitedDeliveryUrl: String
        get() = sharedPreferences.getString(APPCONFIG_PROHIBITED_DELIVERY_URL, "")!!
        set(url) = sharedPreferences.edit().putString(APPCONFIG_PROHIBITED_DELIVERY_URL, url).apply()

    override var shippingInstructionsUrl: String
        get() = sharedPreferences.getString(APPCONFIG_SHIPPING_INSTRUCTIONS_URL, "")!!
        set(url) = sharedPreferences.edit().putString(APPCONFIG_SHIPPING_INSTRUCTIONS_URL, url).apply()

    override var strengthPackingUrl: String
        get() = sharedPreferences.getString(APPCONFIG_STRENGTH_PACKING_URL, "")!!
        set(url) = sharedPreferences.edit().putString(APPCONFIG_STRENGTH_PACKING_URL, url).apply()

    override var hatInstructionsUrl: String
        get() = sharedPreferences.getString(APPCONFIG_HAT_INSTRUCTIONS_URL, "")!!
        set(url) = sharedPreferences.edit().putString(APPCONFIG_HAT_INSTRUCTIONS_URL, url).apply()

    override var memberIdCardVerificationUrl: String
        get() = sharedPreferences.getString(APPCONFIG_MEMBER_IDCARD_VERIFICATION_URL, "")!!
        set(memberIdCardVerificationUrl) = sharedPreferences.edit().putString(APPCONFIG_MEMBER_IDCARD_VERIFICATION_URL, memberIdCardVerificationUrl).apply()

    /**
     * Not touched by logout, so the push token survives a member signing out.
     */
    override var pushToken: String
        get() = sharedPreferences.getString(APP_PUSH_TOKEN, "")!!
        set(pushToken) = sharedPreferences.edit().putString(APP_PUSH_TOKEN, pushToken).apply()

    override var paymentMethodList: String
        get() = sharedPreferences.getString(APPCONFIG_PAYMENT_METHOD_LIST, "")!!
        set(paymentMethodList) = sharedPreferences.edit().putString(APPCONFIG_PAYMENT_METHOD_LIST, paymentMethodList).apply()

    /**
     * The three push-action fields are independent keys that are each read and written separately,
     * and logout leaves all of them in place.
     */
    override var pushAction: String
        get() = sharedPreferences.getString(APP_PUSH_ACTION, "")!!
        set(action) = sharedPreferences.edit().putString(APP_PUSH_ACTION, action).apply()

    override var pushActionTitle: String
        get() = sharedPreferences.getString(APP_PUSH_ACTION_TITLE, "")!!
        set(title) = sharedPreferences.edit().putString(APP_PUSH_ACTION_TITLE, title).apply()

    override var pushActionContent: String
        get() = sharedPreferences.getString(APP_PUSH_ACTION_CONTENT, "")!!
        set(actionContent) = sharedPreferences.edit().putString(APP_PUSH_ACTION_CONTENT, actionContent).apply()

    /**
     * Defaults to true until a false value is written.
     */
    override var canShowRating: Boolean
        get() = sharedPreferences.getBoolean(APP_CAN_SHOW_RATING, true)
        set(canShowRating) = sharedPreferences.edit().putBoolean(APP_CAN_SHOW_RATING, canShowRating).apply()

    override var facebookId: String
        get() = sharedPreferences.getString(APPCONFIG_FACEBOOK_ID, "")!!
        set(facebookId) = sharedPreferences.edit().putString(APPCONFIG_FACEBOOK_ID, facebookId).apply()

    override var facebookUrl: String
        get() = sharedPreferences.getString(APPCONFIG_FACEBOOK_URL, "")!!
        set(facebookUrl) = sharedPreferences.edit().putString(APPCONFIG_FACEBOOK_URL, facebookUrl).apply()

    /**
     * Exposed as a getter and setter pair of functions rather than a property; the flag defaults
     * to false when unset.
     */
    override fun getIsRakutenActivity(): Boolean = sharedPreferences.getBoolean(APPCONFIG_IS_RAKUTEN_ACTIVITY, false)

    override fun setIsRakutenActivity(isRakutenActivity: Boolean) = sharedPreferences.edit().putBoolean(APPCONFIG_IS_RAKUTEN_ACTIVITY, isRakutenActivity).apply()

    /**
     * Cleared to "" by logout together with the member fields.
     */
    override var TSBToken: String
        get() = sharedPreferences.getString(KEY_TSB_TOKEN, "")!!
        set(token) = sharedPreferences.edit().putString(KEY_TSB_TOKEN, token).apply()

    /**
     * Each assignment runs its own edit() and apply(), so the five keys are cleared one after
     * another, not in one transaction. Host, configuration URLs, language, firstUse and push data
     * are kept.
     */
    override fun logout() {
        TSBToken = ""
        memberId = ""
        memberName = ""
        memberEmail = ""
        memberVerify = false
    }

    /**
     * Plain concatenation with no separator added. With appLocale "en-us" and path "/help", the
     * result is host + "en-us/help", so host must end where the locale segment belongs. An unset
     * host yields just "en-us/help".
     */
    override fun getUrlByLanguage(path: String) = host + appLocale + path

    /**
     * Both branches use the same help page and differ only in the index query value: 13 when isJP
     * is true, 28 otherwise.
     */
    override fun getStorageFeeUrl(isJP: Boolean): String {
        return when (isJP) {
            true -> getUrlByLanguage("/help/service_expense_payment?index=13")
            else -> getUrlByLanguage("/help/service_expense_payment?index=28")
        }
    }

    /**
     * Computed again on every read, so it follows later changes to host or language.
     */
    override val rakutenUrl get() = getUrlByLanguage("/event/rakuten_campaign")

    override var publicIpAddress: String
        get() = sharedPreferences.getString(APP_PUBLIC_IP_ADDRESS, "")!!
        set(ip) = sharedPreferences.edit().putString(APP_PUBLIC_IP_ADDRESS, ip).apply()

    /**
     * Holds a string under its own key and defaults to "" when unset; logout does not clear it.
     */
    override var base64ByJpg: String
        get() = sharedPreferences.getString(APP_BASE64_JPG, "")!!
        set(ip) = sharedPreferences.edit().putString(APP_BASE64_JPG, ip).apply()

    /**
     * Has a side effect: before returning, it writes the chosen type through the languageType
     * setter, which is what makes the getter's fallback a one-time step.
     */
    private fun getSystemCountryCode(): String {
        val locale = Locale.getDefault()
        val defaultCountry = locale.country

        // The device country is matched against each LanguageType.countryCode ignoring case, for
        // example "tw" matches "TW". A country that matches none falls back to ENGLISH.
        val type = LanguageType.values().firstOrNull { it.countryCode.equals(defaultCountry, true) } ?: LanguageType.ENGLISH
        languageType = type

        return type.countryCode
    }

    /**
     * These strings are the key names written to disk, and they can differ from the constant
     * names. Renaming one leaves values saved under the old key unreadable by the new code.
     */
    companion object {
        private const val FILE_NAME = "dalveria"
        private const val APPCONFIG_API_HOST = "api_host"
        private const val APPCONFIG_HOST = "host"
        private const val APPCONFIG_FACEBOOK_ID = "facebook_id"
        private const val APPCONFIG_FACEBOOK_URL = "facebook_url"
        private const val APPCONFIG_SELLER_MAIL = "seller_mail"
        private const val APPCONFIG_SERVICE_DAYS = "service_days"
        private const val APPCONFIG_MEMBERSHIP_TERMS_URL = "membership_terms_url"
        private const val APPCONFIG_PRIVACY_TERMS_URL = "privacy_terms_url"
        private const val APPCONFIG_VERSION = "version"
        private const val APPCONFIG_STRENGTH_PACKING_URL = "strength_packaging_url"
        private const val APPCONFIG_HAT_INSTRUCTIONS_URL = "hat_instructions_url"
        private const val APPCONFIG_PROHIBITED_DELIVERY_URL = "prohibited_delivery_url"
        private const val APPCONFIG_SHIPPING_INSTRUCTIONS_URL = "shipping_instructions_url"
        private const val APPCONFIG_MEMBER_IDCARD_VERIFICATION_URL = "member_idcard_verification_url"
        private const val APPCONFIG_PAYMENT_METHOD_LIST = "payment_method_list"
        private const val APPCONFIG_IS_RAKUTEN_ACTIVITY = "is_rakuten_activity"
        private const val KEY_MEMBER_ID = "member_id"
        private const val KEY_MEMBER_NAME = "member_name"
        private const val KEY_MEMBER_EMAIL = "member_email"
        private const val KEY_MEMBER_VERIFY = "member_verify"
        private const val KEY_TSB_TOKEN = "tsb_token"
        private const val APP_FIRST_USE = "first_use"
        private const val APP_LOCALE_COUNTRY = "locale_country"
        private const val APP_PUSH_TOKEN = "push_token"
        private const val APP_PUSH_ACTION = "push_action"
        private const val APP_PUSH_ACTION_TITLE = "push_action_title"
        private const val APP_PUSH_ACTION_CONTENT = "push_action_content"
        private const val APP_CAN_SHOW_RATING = "can_show_rating"
        private const val APP_PUBLIC_IP_ADDRESS = "public_ip_address"
        private const val APP_BASE64_JPG = "base64_jpg"
    }
}
