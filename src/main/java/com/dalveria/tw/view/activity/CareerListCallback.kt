/*
 * Receives the result of the career list server call for MemberAuthActivity. A successful response
 * body is parsed into a CareerListEntity and stored on the activity, and a failure message is
 * shown as a snackbar.
 */
package com.dalveria.tw.view.activity

import android.widget.RelativeLayout
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.CareerListEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.interfaces.OnCallServerListener

internal class CareerListCallback(
    private val factory: CareerListCallbackFactory
) : OnCallServerListener {

    override fun onSuccessful(response: String) {
        factory.activity.careerListEntity = CareerListEntity(response)
    }

    override fun onFailed(message: String, statusCode: StatusCode) {
        // The activity's layout must contain R.id.snackbar_layout for the failure message to
        // appear.
        val snackBarView = factory.activity.findViewById<RelativeLayout>(R.id.snackbar_layout)
        snackBarView.showSnackBar(message)
    }

    override fun onError() {

    }
}
