/*
 * Creates a listener for a ship-info update; success reloads the fragment's data, while failures
 * and errors go through showFailMsg.
 */
package com.dalveria.tw.view.fragment

import com.dalveria.tw.R
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener

internal class UpdateShipInfoListenerProvider(
    private val fragment: PaymentConfirmFragment,
) : () -> OnCallServerListener {
    override fun invoke(): OnCallServerListener = object : OnCallServerListener {
        override fun onSuccessful(response: String) {
            fragment.reloadData()
        }

        override fun onFailed(message: String, statusCode: StatusCode) {
            fragment.showFailMsg(message)
        }

        override fun onError() {
            // Errors show the common system-error string, but only while the fragment is added,
            // since getString needs an attached fragment.
            if (fragment.isAdded) fragment.showFailMsg(fragment.getString(R.string.common_str_system_error))
        }
    }
}
