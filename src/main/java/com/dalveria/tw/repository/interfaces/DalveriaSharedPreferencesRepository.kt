/*
 * Declares the contract for a store of values used by the app: member identity and verification
 * flags, language, push and other tokens, host and version strings, and many page URLs, mostly as
 * read-write properties. Lookups that need an argument are functions, and logout() is the only
 * plain action.
 */
package com.dalveria.tw.repository.interfaces

import com.dalveria.tw.enumeration.LanguageType

interface DalveriaSharedPreferencesRepository {
    val rakutenUrl: String
    fun getUrlByLanguage(path: String): String
    var memberId: String
    var memberEmail: String
    var memberName: String
    var memberVerify: Boolean
    var memberIdCardVerificationUrl: String
    var languageType: LanguageType
    var sellerMail: String
    var prohibitedDeliveryUrl: String
    var strengthPackingUrl: String
    var pushToken: String
    var TSBToken: String
    var host: String
    var version: String
    var facebookId: String
    var facebookUrl: String
    var canShowRating: Boolean
    /**
     * Read-only through this interface, unlike languageType, so callers cannot assign the locale
     * string directly.
     */
    val appLocale: String
    fun getIsRakutenActivity(): Boolean
    fun setIsRakutenActivity(isRakutenActivity: Boolean)
    var firstUse: Boolean
    var privacyTermsUrl: String
    var membershipTermsUrl: String
    var shippingInstructionsUrl: String
    var hatInstructionsUrl: String
    fun getStorageFeeUrl(isJP: Boolean): String
    var paymentMethodList: String
    var apiHost: String
    var serviceDays: String
    var pushActionTitle: String
    var pushActionContent: String
    var pushAction: String
    var base64ByJpg: String
    var publicIpAddress: String
    fun logout()
}
