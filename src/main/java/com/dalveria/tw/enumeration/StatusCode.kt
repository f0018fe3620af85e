package com.dalveria.tw.enumeration

/**
 * The envelope's "status_code" string. Any string that is not listed maps to EMPTY.
 */
enum class StatusCode(val statusCode: String) {
    NEED_LOGIN("NEED_LOGIN"),
    EMPTY("");

    companion object {
        fun getStatusCode(statusCode: String): StatusCode =
            values().firstOrNull { it.statusCode == statusCode } ?: EMPTY
    }
}
