/*
 * Drives the third-party sign-in path under Robolectric: a login button leads to the registration
 * form, the form takes a name, and a second sign-in with the same button must land on Main with
 * the same member id. signInWith opens the form and checks that a token was stored.
 * registerAndSignInAgain finishes the registration and signs in again, so it needs a form that
 * signInWith returned. The Weibo test first checks that a blank name is refused, then reuses the
 * same form.
 */
package com.dalveria.tw.view.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import com.google.android.material.textfield.TextInputLayout
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RegisterThirdPartyActivityTest : BackendAppTest() {

    private fun signInWith(button: Int): RegisterThirdPartyActivity {
        // The last intent from launch() is the login screen; with no member set,
        // SplashActivityTest shows Login started on top of Main.
        val login = open<LoginActivity>(launch().last())
        login.findViewById<View>(button).performClick()
        val next = nextStarted()
        assertEquals(RegisterThirdPartyActivity::class.java.name, next.component!!.className)
        // The third-party sign-in must have stored a non-empty token before the form starts.
        assertFalse(preferences.TSBToken.isEmpty())
        return open(next)
    }

    /** Registers the new member [name] shown, then signs in with [button] again: the member is found and Main opens. */
    private fun registerAndSignInAgain(form: RegisterThirdPartyActivity, button: Int, name: String) {
        form.findViewById<TextView>(R.id.editTextName).text = name
        form.findViewById<View>(R.id.buttonNextStep).performClick()
        assertEquals(RegisterSuccessfulActivity::class.java.name, nextStarted().component!!.className)
        // The id is read after registration so the second sign-in can be checked against it, which
        // shows that the same member was found.
        val member = preferences.memberId

        // A new login screen is built directly. With a member now registered, the same button must
        // go straight to Main instead of the form.
        open<LoginActivity>(Intent(RuntimeEnvironment.getApplication(), LoginActivity::class.java)).findViewById<View>(button).performClick()
        val main = nextStarted()
        assertEquals(MainActivity::class.java.name, main.component!!.className)
        assertEquals(member, preferences.memberId)
        val header = open<MainActivity>(main).findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)
        // The header name loads asynchronously, so it is polled. Only the "name (ID: " prefix is
        // checked, so whatever id text follows does not matter.
        waitFor { header.findViewById<TextView>(R.id.tvMemName).text.startsWith("$name (ID: ") }
    }

    @Test
    fun aNewFacebookMemberGivesANameAndIsFoundAtTheNextSignIn() {
        registerAndSignInAgain(signInWith(R.id.linearLayoutFacebookLogin), R.id.linearLayoutFacebookLogin, "Fiona")
    }

    @Test
    fun aWeiboMemberIsRefusedABlankNameThenFoundAtTheNextSignIn() {
        val name = signInWith(R.id.linearLayoutWeiboLogin)
        // Three spaces: a name of only whitespace must count as blank, not just an empty one.
        name.findViewById<TextView>(R.id.editTextName).text = "   "
        name.findViewById<View>(R.id.buttonNextStep).performClick()

        assertNotNull(name.findViewById<TextInputLayout>(R.id.textInputLayoutName).error)
        // Nothing may start after the refusal. The same form is then reused with a valid name.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
        registerAndSignInAgain(name, R.id.linearLayoutWeiboLogin, "Wei")
    }
}
