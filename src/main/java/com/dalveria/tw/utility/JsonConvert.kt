package com.dalveria.tw.utility

import org.json.JSONObject

/**
 * These wrap the org.json opt getters so that a JSON null returns the caller's fallback. For
 * example, with {"a":null}, JSONObject.optString("a", "x") gives "null", but this gives "x".
 */
object JsonConvert {
  /**
   * 將json解析成String型別
   *
   * @param json 需要被轉換的json物件
   * @param key 判斷是否解析的條件
   * @param fallback 若解析失敗,則返回預設值
   * @return 回傳解析結果,若解析失敗,則回傳預設值
   */
  @JvmStatic
  fun optString(json: JSONObject, key: String?, fallback: String): String {
    var fallback = fallback
    // isNull is also true for a missing key, so an absent key and a null value both return the
    // fallback.
    if (!json.isNull(key)) {
      fallback = json.optString(key, fallback)
    }
    return fallback
  }

  /**
   * 將json解析成int型別
   *
   * @param json 需要被轉換的json物件
   * @param key 判斷是否解析的條件
   * @param fallback 若解析失敗,則返回預設值
   * @return 回傳解析結果,若解析失敗,則回傳預設值
   */
  fun optInt(json: JSONObject, key: String?, fallback: Int): Int {
    var fallback = fallback

    if (!json.isNull(key)) {
      // A value that cannot be coerced, such as "abc", also yields the fallback.
      fallback = json.optInt(key, fallback)
    }
    return fallback
  }

  /**
   * 將json解析成double型別
   *
   * @param json 需要被轉換的json物件
   * @param key 判斷是否解析的條件
   * @param fallback 若解析失敗,則返回預設值
   * @return 回傳解析結果,若解析失敗,則回傳預設值
   */
  fun optDouble(json: JSONObject, key: String?, fallback: Double): Double {
    var fallback = fallback

    if (!json.isNull(key)) {
      fallback = json.optDouble(key, fallback)
    }
    return fallback
  }

  /**
   * 將json解析成boolean型別
   *
   * @param json 需要被轉換的json物件
   * @param key 判斷是否解析的條件
   * @param fallback 若解析失敗,則返回預設值
   * @return 回傳解析結果,若解析失敗,則回傳預設值
   */
  fun optBoolean(json: JSONObject, key: String?, fallback: Boolean): Boolean {
    var fallback = fallback

    if (!json.isNull(key)) {
      fallback = json.optBoolean(key, fallback)
    }
    return fallback
  }
}
