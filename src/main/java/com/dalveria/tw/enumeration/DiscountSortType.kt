package com.dalveria.tw.enumeration

/**
 * The coupon pages, in page order.
 */
enum class DiscountSortType {
    AVAILABILITY,
    HISTORY_RECORD
}
