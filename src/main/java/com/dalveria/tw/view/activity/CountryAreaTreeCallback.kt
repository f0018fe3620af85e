/*
 * Receives the result of the country area tree server call for MemberAuthActivity. A successful
 * body is parsed into a CountryAreaTreeEntity held by the activity, and a failure shows its
 * message as a snackbar.
 */
package com.dalveria.tw.view.activity

import android.widget.RelativeLayout
import com.dalveria.tw.R
import com.dalveria.tw.data.remote.entity.CountryAreaTreeEntity
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.extension.showSnackBar
import com.dalveria.tw.interfaces.OnCallServerListener

internal class CountryAreaTreeCallback(
    private val factory: CountryAreaTreeCallbackFactory
) : OnCallServerListener {

    override fun onSuccessful(response: String) {
        factory.activity.countryAreaTreeEntity = CountryAreaTreeEntity(response)
    }

    override fun onFailed(message: String, statusCode: StatusCode) {
        // The snackbar host is looked up on every failure, so R.id.snackbar_layout must be in the
        // activity's current layout.
        val snackBarView = factory.activity.findViewById<RelativeLayout>(R.id.snackbar_layout)
        snackBarView.showSnackBar(message)
    }

    override fun onError() {

    }
}
