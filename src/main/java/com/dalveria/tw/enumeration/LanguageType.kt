package com.dalveria.tw.enumeration

/**
 * The app languages; language and countryCode build the Locale and the "zh-tw" style app locale.
 */
enum class LanguageType(val language: String, val countryCode: String) {
    TRADITIONAL_CHINESE("zh", "TW"),
    SIMPLIFIED_CHINESE("zh", "CN"),
    ENGLISH("en", "US"),
    JAPANESE("ja", "JP");

    companion object {
        fun getLanguageType(countryCode: String): LanguageType? =
            values().firstOrNull { it.countryCode.equals(countryCode, true) }
    }
}
