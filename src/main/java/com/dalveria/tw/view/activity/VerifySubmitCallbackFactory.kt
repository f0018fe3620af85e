/*
 * Creates a new VerifySubmitCallback on each invoke, and that callback reaches the activity
 * through this factory's field.
 */
package com.dalveria.tw.view.activity

import com.dalveria.tw.interfaces.OnCallServerListener

internal class VerifySubmitCallbackFactory(
    val activity: MemberAuthActivity
) : Function0<OnCallServerListener> {

    override fun invoke(): OnCallServerListener {
        return VerifySubmitCallback(this)
    }
}
