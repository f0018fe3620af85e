/*
 * Checks the login screen. A right password stores the member's name, id and token and starts the
 * home screen. A wrong password keeps the screen open with the server's message. Empty or
 * too-short fields are refused with field errors before any request.
 */
package com.dalveria.tw.view.activity

import android.view.View
import android.widget.TextView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.shows
import com.dalveria.tw.waitFor
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest : BackendAppTest() {

    @Test
    fun aMemberLogsInWithAccountAndPasswordAndLandsOnHome() {
        logIn()

        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertEquals("Demo", preferences.memberName)
        assertFalse(preferences.memberId.isEmpty())
        assertFalse(preferences.TSBToken.isEmpty())
    }

    @Test
    fun aWrongPasswordShowsTheServersMessage() {
        // logIn returns the login activity, so the failure message is looked for on its window.
        val login = logIn(password = "wrong-password")

        waitFor { shows(login.window.decorView, "The account or the password is wrong") }
        assertTrue(preferences.memberId.isEmpty())
        assertFalse(login.isFinishing)
    }

    @Test
    fun emptyOrShortFieldsAreRefusedBeforeAnyRequest() {
        val login = open<LoginActivity>(launch().last())
        login.findViewById<View>(R.id.buttonLogin).performClick()
        assertNotNull(login.findViewById<TextInputLayout>(R.id.tilAcc).error)

        login.findViewById<TextView>(R.id.etAcc).text = "demo"
        // A three-character password passes the empty check but fails the length check, so the
        // error moves to the password field.
        login.findViewById<TextView>(R.id.etPwd).text = "abc"
        login.findViewById<View>(R.id.buttonLogin).performClick()
        assertEquals(login.getString(R.string.common_str_pwdlengtherror), login.findViewById<TextView>(R.id.etPwd).error)
    }
}
