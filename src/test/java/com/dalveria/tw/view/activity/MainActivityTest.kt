/*
 * Exercises the main screen's navigation drawer. It checks the header after login, member-only
 * items for a guest and for a member, and the language switch. It also checks that the session
 * ends both on logout and on a token check with a stale token. Menu actions go through
 * onNavigationItemSelected with the drawer's menu item, not through taps.
 */
package com.dalveria.tw.view.activity

import android.content.DialogInterface
import android.view.View
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.enumeration.LanguageType
import com.dalveria.tw.view.fragment.MainFragment
import com.dalveria.tw.view.fragment.MemberManagementFragment
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import java.util.Locale
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MainActivityTest : BackendAppTest() {

    /**
     * Logs in and opens the screen that the login started, so each caller gets a main activity
     * with a member session.
     */
    private fun loggedInMain(): MainActivity {
        logIn()
        return open(nextStarted())
    }

    private fun MainActivity.header() = findViewById<NavigationView>(R.id.navigationView).getHeaderView(0)

    private fun MainActivity.select(item: Int) =
        onNavigationItemSelected(findViewById<NavigationView>(R.id.navigationView).menu.findItem(item))

    @Test
    fun theHeaderShowsTheMemberAndThePushTokenReachesTheServer() {
        val main = loggedInMain()

        waitFor { main.header().findViewById<View>(R.id.llLogin).visibility == View.VISIBLE }
        val name = main.header().findViewById<TextView>(R.id.tvMemName).text.toString()
        // The ID after the name varies, so only the prefix is compared; the message argument shows
        // the actual text on failure.
        assertTrue(name, name.startsWith("Demo (ID: "))
        assertEquals(
            main.getString(R.string.member_verify_type_undone),
            main.header().findViewById<TextView>(R.id.tvVerifyStatus).text.toString()
        )
        // The wait passes once the stored push token has the local- prefix.
        waitFor { preferences.pushToken.startsWith("local-") }
    }

    @Test
    fun memberOnlyItemsAskForTheLoginFirst() {
        val main = open<MainActivity>(launch().first())
        main.select(R.id.nav_mem_center)
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        // A guest's tap only starts the login, and the content stays on MainFragment.
        assertTrue(main.supportFragmentManager.findFragmentById(R.id.flContent) is MainFragment)

        val member = loggedInMain()
        member.select(R.id.nav_mem_center)
        waitFor { member.supportFragmentManager.findFragmentById(R.id.flContent) is MemberManagementFragment }
    }

    @Test
    fun logoutAndAStaleTokenBothEndTheSession() {
        val main = loggedInMain()
        waitFor { main.header().findViewById<View>(R.id.llLogin).visibility == View.VISIBLE }
        main.select(R.id.nav_logout)
        waitFor { preferences.memberId.isEmpty() }
        assertEquals(View.VISIBLE, main.header().findViewById<View>(R.id.llNotLogin).visibility)

        val stale = loggedInMain()
        // Replacing the stored token makes the next check fail, without logging out through the
        // menu.
        preferences.TSBToken = "stale"
        stale.checkUserToken()
        waitFor { preferences.memberId.isEmpty() }
        // The ended session is also announced in a dialog.
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun theLanguageSwitchChangesTheAppsLocale() {
        val before = Locale.getDefault()
        try {
            val main = open<MainActivity>(launch().first())
            main.select(R.id.nav_locale)
            val dialog = ShadowDialog.getLatestDialog() as AlertDialog
            // The AppCompat dialog's findViewById returns a nullable view, hence the !!.
            dialog.findViewById<RadioButton>(R.id.radioButtonJaJp)!!.isChecked = true
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

            waitFor { preferences.languageType == LanguageType.JAPANESE }
            assertEquals("ja-jp", preferences.appLocale)
            // The locale is read from the application context, which shows the change reaches
            // beyond the activity.
            assertEquals("ja", main.applicationContext.resources.configuration.locales[0].language)
        } finally {
            // The switch sets the process's default locale, which outlives this test.
            Locale.setDefault(before)
        }
    }
}
