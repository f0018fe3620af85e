/*
 * Keeps session, member, host, language, push and app configuration values in one private
 * SharedPreferences file, exposed as typed properties of a singleton. init has to run once with a
 * Context before any property is read or written, because every accessor dereferences the shared
 * handle with !!. Each getter reads its own key with a fixed default, and each setter applies a
 * single edit, so the new value is visible in memory at once while the disk write happens in the
 * background. languageType falls back to the system country and stores that choice, and logout
 * clears only the token and member keys.
 */
package com.dalveria.tw.data.local.sharedpreferences

import android.content.Context
import android.content.SharedPreferences
import com.dalveria.tw.enumeration.LanguageType
import java.util.Locale

object DalveriaSharedPreferences {
    /**
     * Changing this name makes the object read a different preferences file, so earlier stored
     * values would no longer be found.
     */
    private const val FILE_NAME: String = "dalveria"

    /**
     * These key strings are the names persisted on the device; renaming one leaves the old value
     * unreachable and makes its property return its default.
     */
    private const val KEY_TSB_TOKEN: String = "tsb_token"
    private const val KEY_MEMBER_ID: String = "member_id"
    private const val KEY_MEMBER_NAME: String = "member_name"
    private const val KEY_MEMBER_EMAIL: String = "member_email"
    private const val KEY_FIRST_USE: String = "first_use"
    private const val KEY_HOST: String = "host"
    private const val KEY_API_HOST: String = "api_host"
    private const val KEY_MEMBER_VERIFY: String = "member_verify"
    private const val APP_LOCALE_COUNTRY: String = "locale_country"
    private const val APPCONFIG_SELLER_MAIL: String = "seller_mail"
    private const val APPCONFIG_SERVICE_DAYS: String = "service_days"
    private const val APPCONFIG_MEMBERSHIP_TERMS_URL: String = "membership_terms_url"
    private const val APPCONFIG_PRIVACY_TERMS_URL: String = "privacy_terms_url"
    private const val APPCONFIG_PROHIBITED_DELIVERY_URL: String = "prohibited_delivery_url"
    private const val APPCONFIG_SHIPPING_INSTRUCTIONS_URL: String = "shipping_instructions_url"
    private const val APPCONFIG_STRENGTH_PACKING_URL: String = "strength_packaging_url"
    private const val APPCONFIG_HAT_INSTRUCTIONS_URL: String = "hat_instructions_url"
    private const val APPCONFIG_MEMBER_IDCARD_VERIFICATION_URL: String = "member_idcard_verification_url"

    /**
     * Push keys use uppercase names, unlike the lowercase keys above, and must stay exactly as
     * written to keep reading existing entries.
     */
    private const val PREFERENCE_PUSH_TOKEN: String = "PREFERENCE_PUSH_TOKEN"
    private const val APPCONFIG_VERSION: String = "version"
    private const val APPCONFIG_PAYMENT_METHOD_LIST: String = "payment_method_list"

    private const val PREFERENCE_PUSH_ACTION: String = "PREFERENCE_PUSH_ACTION"
    private const val PREFERENCE_PUSH_ACTION_TITLE: String = "PREFERENCE_PUSH_ACTION_TITLE"
    private const val PREFERENCE_PUSH_ACTION_CONTENT: String = "PREFERENCE_PUSH_ACTION_CONTENT"

    private const val PREFERENCE_CAN_SHOW_RATING: String = "PREFERENCE_CAN_SHOW_RATING"
    private const val APPCONFIG_FACEBOOK_ID: String = "facebook_id"
    private const val APPCONFIG_FACEBOOK_URL: String = "facebook_url"
    private const val APPCONFIG_IS_RAKUTEN_ACTIVITY: String = "is_rakuten_activity"

    /**
     * Stays null until init runs, and any property access before then throws a
     * NullPointerException from the !! in its accessor.
     */
    private var sharedPreferences: SharedPreferences? = null

    /**
     * Only the first call opens the file; later calls keep the existing handle whatever Context
     * they pass.
     */
    fun init(context: Context) {
        if (sharedPreferences == null) {
            sharedPreferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE)
        }
    }

    /**
     * Joins the stored language and country code with a hyphen and lowercases the result, so a
     * language of "en" with country code "US" gives "en-us".
     */
    fun getAppLocale(): String {
        val localeCountry = languageType
        return "${localeCountry.language}-${localeCountry.countryCode}".lowercase()
    }

    /**
     * String properties use "" as the default passed to getString, so the !! in the getter does
     * not fire when the key was never written.
     */
    var apiHost: String
        get() = sharedPreferences!!.getString(KEY_API_HOST, "")!!
        set(value) = sharedPreferences!!.edit().putString(KEY_API_HOST, value).apply()

    var host: String
        get() = sharedPreferences!!.getString(KEY_HOST, "")!!
        set(value) = sharedPreferences!!.edit().putString(KEY_HOST, value).apply()

    /**
     * The member id, name and email are blanked by logout, so an empty string here means no member
     * is stored.
     */
    var memberId: String
        get() = sharedPreferences!!.getString(KEY_MEMBER_ID, "")!!
        set(value) = sharedPreferences!!.edit().putString(KEY_MEMBER_ID, value).apply()

    var memberName: String
        get() = sharedPreferences!!.getString(KEY_MEMBER_NAME, "")!!
        set(value) = sharedPreferences!!.edit().putString(KEY_MEMBER_NAME, value).apply()

    var memberEmail: String
        get() = sharedPreferences!!.getString(KEY_MEMBER_EMAIL, "")!!
        set(value) = sharedPreferences!!.edit().putString(KEY_MEMBER_EMAIL, value).apply()

    /**
     * Defaults to true, so a fresh install reports first use until something writes false.
     */
    var firstUse: Boolean
        get() = sharedPreferences!!.getBoolean(KEY_FIRST_USE, true)
        set(value) = sharedPreferences!!.edit().putBoolean(KEY_FIRST_USE, value).apply()

    /**
     * Defaults to false and is reset to false by logout.
     */
    var memberVerify: Boolean
        get() = sharedPreferences!!.getBoolean(KEY_MEMBER_VERIFY, false)
        set(value) = sharedPreferences!!.edit().putBoolean(KEY_MEMBER_VERIFY, value).apply()

    var languageType: LanguageType
        get() {
            // Only the country code is stored; when it is missing, getSystemCountryCode picks one
            // and also saves it, so this read can write to the file once.
            val result = sharedPreferences!!.getString(APP_LOCALE_COUNTRY, null) ?: getSystemCountryCode()
            // The stored code is turned back into a LanguageType, and a null result from that
            // lookup makes the !! throw.
            return LanguageType.getLanguageType(result)!!
        }
        set(value) = sharedPreferences!!.edit().putString(APP_LOCALE_COUNTRY, value.countryCode).apply()

    var sellerMail: String
        get() = sharedPreferences!!.getString(APPCONFIG_SELLER_MAIL, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_SELLER_MAIL, value).apply()

    var serviceDays: String
        get() = sharedPreferences!!.getString(APPCONFIG_SERVICE_DAYS, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_SERVICE_DAYS, value).apply()

    var membershipTermsUrl: String
        get() = sharedPreferences!!.getString(APPCONFIG_MEMBERSHIP_TERMS_URL, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_MEMBERSHIP_TERMS_URL, value).apply()

    var privacyTermsUrl: String
        get() = sharedPreferences!!.getString(APPCONFIG_PRIVACY_TERMS_URL, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_PRIVACY_TERMS_URL, value).apply()

    var version: String
        get() = sharedPreferences!!.getString(APPCONFIG_VERSION, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_VERSION, value).apply()

    var prohibitedDeliveryUrl: String
        get() = sharedPreferences!!.getString(APPCONFIG_PROHIBITED_DELIVERY_URL, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_PROHIBITED_DELIVERY_URL, value).apply()

    var shippingInstructionsUrl: String
        get() = sharedPreferences!!.getString(APPCONFIG_SHIPPING_INSTRUCTIONS_URL, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_SHIPPING_INSTRUCTIONS_URL, value).apply()

    var strengthPackingUrl: String
        get() = sharedPreferences!!.getString(APPCONFIG_STRENGTH_PACKING_URL, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_STRENGTH_PACKING_URL, value).apply()

    var hatInstructionsUrl: String
        get() = sharedPreferences!!.getString(APPCONFIG_HAT_INSTRUCTIONS_URL, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_HAT_INSTRUCTIONS_URL, value).apply()

    var memberIdCardVerificationUrl: String
        get() = sharedPreferences!!.getString(APPCONFIG_MEMBER_IDCARD_VERIFICATION_URL, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_MEMBER_IDCARD_VERIFICATION_URL, value).apply()

    var pushToken: String
        get() = sharedPreferences!!.getString(PREFERENCE_PUSH_TOKEN, "")!!
        set(value) = sharedPreferences!!.edit().putString(PREFERENCE_PUSH_TOKEN, value).apply()

    var paymentMethodList: String
        get() = sharedPreferences!!.getString(APPCONFIG_PAYMENT_METHOD_LIST, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_PAYMENT_METHOD_LIST, value).apply()

    var pushAction: String
        get() = sharedPreferences!!.getString(PREFERENCE_PUSH_ACTION, "")!!
        set(value) = sharedPreferences!!.edit().putString(PREFERENCE_PUSH_ACTION, value).apply()

    var pushActionTitle: String
        get() = sharedPreferences!!.getString(PREFERENCE_PUSH_ACTION_TITLE, "")!!
        set(value) = sharedPreferences!!.edit().putString(PREFERENCE_PUSH_ACTION_TITLE, value).apply()

    var pushActionContent: String
        get() = sharedPreferences!!.getString(PREFERENCE_PUSH_ACTION_CONTENT, "")!!
        set(value) = sharedPreferences!!.edit().putString(PREFERENCE_PUSH_ACTION_CONTENT, value).apply()

    /**
     * Defaults to true, unlike the other Boolean flags except firstUse, so the rating prompt
     * counts as allowed until it is turned off.
     */
    var canShowRating: Boolean
        get() = sharedPreferences!!.getBoolean(PREFERENCE_CAN_SHOW_RATING, true)
        set(value) = sharedPreferences!!.edit().putBoolean(PREFERENCE_CAN_SHOW_RATING, value).apply()

    var facebookId: String
        get() = sharedPreferences!!.getString(APPCONFIG_FACEBOOK_ID, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_FACEBOOK_ID, value).apply()

    var facebookUrl: String
        get() = sharedPreferences!!.getString(APPCONFIG_FACEBOOK_URL, "")!!
        set(value) = sharedPreferences!!.edit().putString(APPCONFIG_FACEBOOK_URL, value).apply()

    var isRakutenActivity: Boolean
        /**
         * Kotlin would otherwise expose this "is"-prefixed property to Java as isRakutenActivity
         * and setRakutenActivity; these JvmName annotations give Java callers getIsRakutenActivity
         * and setIsRakutenActivity instead.
         */
        @JvmName("getIsRakutenActivity")
        get() = sharedPreferences!!.getBoolean(APPCONFIG_IS_RAKUTEN_ACTIVITY, false)
        @JvmName("setIsRakutenActivity")
        set(value) = sharedPreferences!!.edit().putBoolean(APPCONFIG_IS_RAKUTEN_ACTIVITY, value).apply()

    var tsbToken: String
        /**
         * Sets the Java-visible accessor names to getTSBToken and setTSBToken rather than the
         * default getTsbToken and setTsbToken.
         */
        @JvmName("getTSBToken")
        get() = sharedPreferences!!.getString(KEY_TSB_TOKEN, "")!!
        @JvmName("setTSBToken")
        set(value) = sharedPreferences!!.edit().putString(KEY_TSB_TOKEN, value).apply()

    /**
     * Each assignment is a separate edit and apply, so the five keys are not cleared as one atomic
     * write. Hosts, language, push data, app configuration and the firstUse and canShowRating
     * flags are left as they are.
     */
    fun logout() {
        tsbToken = ""
        memberId = ""
        memberName = ""
        memberEmail = ""
        memberVerify = false
    }

    // Picks the language matching the system country (English otherwise) and stores it.
    private fun getSystemCountryCode(): String {
        // The default locale's country is matched against every LanguageType country code,
        // ignoring case.
        val country = Locale.getDefault().country
        // The first match in declaration order wins, so if two entries share a country code, the
        // earlier one is chosen.
        val langType = LanguageType.values().firstOrNull { item -> item.countryCode.equals(country, true) } ?: LanguageType.ENGLISH
        // This assignment goes through the languageType setter and persists the code, so the next
        // read of languageType finds a stored value and skips this lookup.
        languageType = langType
        return langType.countryCode
    }
}
