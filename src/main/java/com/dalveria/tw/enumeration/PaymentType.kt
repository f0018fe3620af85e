package com.dalveria.tw.enumeration

/**
 * The pay methods of payment_method_list; payMethod is the list's "pay_method".
 */
enum class PaymentType(val payMethod: String) {
    CREDIT_CARD("credit_card"),
    ALIPAY("alipay");

    companion object {
        fun getPaymentType(payMethod: String): PaymentType? = values().firstOrNull { it.payMethod == payMethod }
    }
}
