/*
 * Maps a push payload's type string to a known kind.
 */
package com.dalveria.tw.enumeration

/**
 * The push data "type".
 */
enum class PushMessageType(val type: String) {
    CUSTOMER_SERVICE_MESSAGE("customer_service_message");

    companion object {
        /**
         * The match is case-sensitive, and unknown types give null.
         */
        fun getPushMessageType(type: String): PushMessageType? = values().firstOrNull { it.type == type }
    }
}
