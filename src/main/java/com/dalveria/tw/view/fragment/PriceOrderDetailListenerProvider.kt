/*
 * Supplies a new listener for the price-order-detail request: the success response string is
 * parsed into PriceOrderDetailEntity, stored on the fragment, then rendered.
 */
package com.dalveria.tw.view.fragment

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.PriceOrderDetailEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener

internal class PriceOrderDetailListenerProvider(
    private val fragment: PaymentConfirmFragment,
) : () -> OnCallServerListener {
    override fun invoke(): OnCallServerListener = object : OnCallServerListener {
        override fun onSuccessful(response: String) {
            fragment.priceOrderDetailEntity = PriceOrderDetailEntity(response)
            fragment.updatePriceOrderDetailView()
        }

        override fun onFailed(message: String, statusCode: StatusCode) {
            fragment.showMsg(message)
        }

        // The isAdded check guards getString, which needs an attached fragment; a detached
        // fragment shows nothing on error, while onFailed shows its message with no such check.
        override fun onError() {
            if (fragment.isAdded) fragment.showMsg(fragment.getString(R.string.common_str_system_error))
        }
    }
}
