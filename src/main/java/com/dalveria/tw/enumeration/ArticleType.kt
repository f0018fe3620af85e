package com.dalveria.tw.enumeration

/**
 * The article lists; type is sent as "type", jsonParserType is the key of the list under data.
 */
enum class ArticleType(val type: String, val jsonParserType: String) {
    HOME_NEWS("home_news", "home_news"),
    NEWS("news", "news"),
    UNBOXING("unboxing", "unboxing")
}
