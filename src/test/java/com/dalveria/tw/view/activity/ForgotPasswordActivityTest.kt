/*
 * Drives the forgot-password form reached from the login screen. A registered address must bring
 * the success dialog, and an unknown one a dialog carrying the server's own message. Both sends
 * use one activity, so each check reads whichever dialog is latest.
 */
package com.dalveria.tw.view.activity

import android.view.View
import android.widget.TextView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.shows
import com.dalveria.tw.waitFor
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class ForgotPasswordActivityTest : BackendAppTest() {

    /**
     * Only the most recent dialog is checked: it must be showing, and the text must appear
     * somewhere in its view tree.
     */
    private fun dialogShows(text: String) =
        ShadowDialog.getLatestDialog()?.let { it.isShowing && shows(it.window!!.decorView, text) } == true

    @Test
    fun aRegisteredEmailGetsTheResetMailAndAnUnknownOneTheServersMessage() {
        val login = open<LoginActivity>(launch().last())
        login.findViewById<View>(R.id.textViewForgotPwd).performClick()
        val forgot = open<ForgotPasswordActivity>(nextStarted())

        forgot.findViewById<TextView>(R.id.editTextEmail).text = "demo@dalveria.test"
        forgot.findViewById<View>(R.id.buttonSend).performClick()
        waitFor { dialogShows(forgot.getString(R.string.page_forgotpassword_successful)) }

        forgot.findViewById<TextView>(R.id.editTextEmail).text = "nobody@example.test"
        forgot.findViewById<View>(R.id.buttonSend).performClick()
        waitFor { dialogShows("This e-mail address is not registered") }
    }
}
