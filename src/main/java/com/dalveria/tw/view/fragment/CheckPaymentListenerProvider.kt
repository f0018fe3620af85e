/*
 * Builds a fresh server-call listener that reports a payment check back to the fragment with the
 * same coupon array each time; only a successful response passes true to afterCheckPayment.
 */
package com.dalveria.tw.view.fragment

import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener

internal class CheckPaymentListenerProvider(
    private val fragment: PaymentConfirmFragment,
    private val coupon: Array<String>,
) : () -> OnCallServerListener {
    override fun invoke(): OnCallServerListener = object : OnCallServerListener {
        override fun onSuccessful(response: String) {
            fragment.afterCheckPayment(true, coupon)
        }

        // On failure the server message is shown first, then the check is reported as false.
        override fun onFailed(message: String, statusCode: StatusCode) {
            fragment.showFailMsg(message)
            fragment.afterCheckPayment(false, coupon)
        }

        override fun onError() {
            fragment.afterCheckPayment(false, coupon)
        }
    }
}
