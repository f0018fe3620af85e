/*
 * Produces a listener for the reward request that parses a success response into RewardEntity,
 * stores it on the fragment and calls setReward; failures and errors show a message instead.
 */
package com.dalveria.tw.view.fragment

import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.RewardEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener

internal class RewardListenerProvider(
    private val fragment: PaymentConfirmFragment,
) : () -> OnCallServerListener {
    override fun invoke(): OnCallServerListener = object : OnCallServerListener {
        override fun onSuccessful(response: String) {
            fragment.rewardEntity = RewardEntity(response)
            fragment.setReward()
        }

        override fun onFailed(message: String, statusCode: StatusCode) {
            fragment.showMsg(message)
        }

        override fun onError() {
            // Unlike onFailed, the error path reads a string resource, so it only shows a message
            // while the fragment is added.
            if (fragment.isAdded) fragment.showMsg(fragment.getString(R.string.common_str_system_error))
        }
    }
}
