/*
 * Finishes a verification submit call. Every outcome dismisses the activity's progress dialog;
 * success also shows a success dialog, and failure shows the server message in a snackbar.
 */
package com.dalveria.tw.view.activity

import android.widget.RelativeLayout
import com.dalveria.tw.R
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.interfaces.OnCallServerListener

internal class VerifySubmitCallback(
    private val factory: VerifySubmitCallbackFactory
) : OnCallServerListener {

    override fun onSuccessful(response: String) {
        factory.activity.showSuccessfulDialog(factory.activity.getString(R.string.common_str_send_successful))
        factory.activity.progressDialog.dismiss()
    }

    override fun onFailed(message: String, statusCode: StatusCode) {
        // This is the only path with a message to show, because onError dismisses the dialog and
        // nothing more.
        factory.activity.findViewById<RelativeLayout>(R.id.snackbar_layout).showSnackBar(message)
        factory.activity.progressDialog.dismiss()
    }

    override fun onError() {
        factory.activity.progressDialog.dismiss()
    }
}
