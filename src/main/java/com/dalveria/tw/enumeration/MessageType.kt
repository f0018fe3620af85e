package com.dalveria.tw.enumeration

/**
 * The kinds of customer-service message; type is the message "type" sent and read.
 */
enum class MessageType(val type: String) {
    TEXT("text"),
    IMAGE("image"),
    EXPIRED("expired");

    companion object {
        fun getMessageType(type: String): MessageType? = values().firstOrNull { it.type == type }
    }
}
