/*
 * Fills in the register form reached from LoginActivity and submits it. A new e-mail leads to
 * RegisterSuccessfulActivity, which saves the token and English name in preferences, shows the
 * warehouse address and goes on to MainActivity. A taken e-mail instead shows the server's message
 * in a dialog and leaves no member id.
 */
package com.dalveria.tw.view.activity

import android.view.View
import android.widget.CheckBox
import android.widget.TextView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.shows
import com.dalveria.tw.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class RegisterActivityTest : BackendAppTest() {

    private fun register(email: String): RegisterActivity {
        // The last intent from launch() is opened as LoginActivity, the starting point for
        // registering.
        val login = open<LoginActivity>(launch().last())
        login.findViewById<View>(R.id.buttonRegister).performClick()
        val form = open<RegisterActivity>(nextStarted())
        // Sets each field's text directly, with no key events.
        fun type(id: Int, text: String) { form.findViewById<TextView>(id).text = text }
        type(R.id.editTextAccount, "newbie")
        type(R.id.editTextUserName, "New Member")
        type(R.id.editTextUserEnglishName, "NEW MEMBER")
        type(R.id.editTextEmail, email)
        // Password and confirmation are the same, so only the e-mail decides the outcome.
        type(R.id.editTextPassword, "secret12")
        type(R.id.editTextCheckPassword, "secret12")
        form.findViewById<CheckBox>(R.id.checkBoxAcceptServiceTerm).isChecked = true
        form.findViewById<View>(R.id.buttonRegister).performClick()
        return form
    }

    @Test
    fun aNewMemberSeesTheWarehouseAddressesThenHome() {
        register("newbie@example.test")

        val done = open<RegisterSuccessfulActivity>(nextStarted())
        // A non-empty TSBToken shows that the new member is logged in straight after registering.
        assertFalse(preferences.TSBToken.isEmpty())
        assertEquals("NEW MEMBER", preferences.memberName)
        waitFor { done.findViewById<TextView>(R.id.textViewAddress)?.text?.isNotEmpty() == true }
        assertEquals("NEW MEMBER", done.findViewById<TextView>(R.id.textViewName).text.toString())

        done.findViewById<View>(R.id.textViewStart).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun aTakenEmailShowsTheServersMessage() {
        // This e-mail is expected to exist already in the backend's member data.
        val form = register("demo@dalveria.test")

        waitFor { ShadowDialog.getLatestDialog()?.let { shows(it.window!!.decorView, "This e-mail address is already registered") } == true }
        assertFalse(form.isFinishing)
        // An empty memberId shows that nothing was saved as a logged-in member after the refusal.
        assertTrue(preferences.memberId.isEmpty())
    }
}
