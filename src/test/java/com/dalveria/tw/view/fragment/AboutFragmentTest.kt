/*
 * Opens the About screen from Main's navigation menu and checks what it shows and the two screens
 * its buttons start. The terms button opens ShowWebActivity, with the web host plus "terms" as the
 * URL and the about-term string as the title. The mail button starts a mail intent to the service
 * address.
 */
package com.dalveria.tw.view.fragment

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.BuildConfig
import com.dalveria.tw.R
import com.dalveria.tw.view.activity.MainActivity
import com.dalveria.tw.view.activity.ShowWebActivity
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AboutFragmentTest : BackendAppTest() {

    @Test
    fun aboutShowsTheVersionAndServiceTimeAndOpensTheTermsAndTheMail() {
        // The first intent from launch() is Main, because no member is logged in.
        val main = open<MainActivity>(launch().first())
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_about))
        var about: View? = null
        // The fragment is swapped in asynchronously, so its view is polled from the content frame.
        waitFor { about = (main.supportFragmentManager.findFragmentById(R.id.flContent) as? AboutFragment)?.view; about != null }
        fun text(id: Int) = about!!.findViewById<TextView>(id).text.toString()
        // Each assertion uses the text itself as its failure message.
        assertTrue(text(R.id.tvVersion), text(R.id.tvVersion).contains(BuildConfig.VERSION_NAME))
        assertTrue(text(R.id.tvServiceTime), text(R.id.tvServiceTime).contains("Mon-Fri 10:00-18:00"))

        about!!.findViewById<View>(R.id.btnTerm).performClick()
        val terms = nextStarted()
        assertEquals(ShowWebActivity::class.java.name, terms.component!!.className)
        assertEquals(backend.url() + "web/terms", terms.getStringExtra(ShowWebActivity.ACTION_URL))
        assertEquals(main.getString(R.string.about_term), terms.getStringExtra(ShowWebActivity.ACTION_TITLE))

        // A mail intent uses ACTION_SENDTO with a mailto URI.
        about!!.findViewById<View>(R.id.btnSendMail).performClick()
        val mail = nextStarted()
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto:service@dalveria.test", mail.dataString)
    }
}
