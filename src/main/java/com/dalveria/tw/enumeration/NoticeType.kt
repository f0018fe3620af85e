package com.dalveria.tw.enumeration

/**
 * The announcement "type"; any other string is a NORMAL notice.
 */
enum class NoticeType(val type: String) {
    NORMAL("normal"),
    IMPORTANT("important"),
    PROMOTION("promotion");

    companion object {
        fun getNoticeType(type: String): NoticeType = values().firstOrNull { it.type == type } ?: NORMAL
    }
}
