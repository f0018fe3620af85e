package com.dalveria.tw.enumeration

/**
 * The levels of the address area picker.
 */
enum class PostType {
    PROVINCE,
    CITY,
    AREA
}
