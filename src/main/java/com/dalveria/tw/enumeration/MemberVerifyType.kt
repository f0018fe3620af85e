/*
 * Pairs each verification number with the string resource the screens show, so one lookup gives
 * both the state and its label.
 */
package com.dalveria.tw.enumeration

import com.dalveria.tw.R

/**
 * The ID verification state "member_verifyimage"; any other number is UNDONE.
 */
enum class MemberVerifyType(val verifyImage: Int, val stringResource: Int) {
    UNDONE(0, R.string.member_verify_type_undone),
    REVIEWING(1, R.string.member_verify_type_reviewing),
    APPROVE(2, R.string.member_verify_type_approve),
    REJECT(3, R.string.member_verify_type_reject);

    companion object {
        /**
         * Linear search over the four entries; for example, 2 gives APPROVE and 5 gives UNDONE.
         */
        fun getMemberVerifyType(verifyImage: Int): MemberVerifyType =
            values().firstOrNull { it.verifyImage == verifyImage } ?: UNDONE
    }
}
