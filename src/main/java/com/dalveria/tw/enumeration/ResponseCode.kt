package com.dalveria.tw.enumeration

/**
 * The envelope's "result" number. Any number that is not listed maps to UNKNOWN.
 */
enum class ResponseCode(val stateCode: Int) {
    SUCCESS(1),
    FAILURE(0),
    UNKNOWN(-1);

    companion object {
        fun getResponseCode(stateCode: Int): ResponseCode =
            values().firstOrNull { it.stateCode == stateCode } ?: UNKNOWN
    }
}
