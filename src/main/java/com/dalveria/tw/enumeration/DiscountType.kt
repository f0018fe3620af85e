package com.dalveria.tw.enumeration

/**
 * The coupon "status_code"; any other number counts as USED.
 */
enum class DiscountType(val statusCode: Int) {
    UNUSED(1),
    USED(2),
    EXPIRED(3);

    companion object {
        fun getDiscountType(statusCode: Int): DiscountType =
            values().firstOrNull { it.statusCode == statusCode } ?: USED
    }
}
