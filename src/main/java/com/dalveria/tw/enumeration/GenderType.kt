package com.dalveria.tw.enumeration

/**
 * The member's "member_sexual" / "sex" number; any other number is UNKNOWN.
 */
enum class GenderType(val value: Int) {
    Male(1),
    Female(2),
    UNKNOWN(-1);

    companion object {
        fun getGenderType(value: Int): GenderType = values().firstOrNull { it.value == value } ?: UNKNOWN
    }
}
