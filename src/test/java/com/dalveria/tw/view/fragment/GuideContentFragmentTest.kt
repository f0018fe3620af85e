/*
 * Opens the guide page from Main's navigation and checks that its list mixes section headers and
 * page rows. A section row has no arrow and starts nothing when tapped. A page row starts
 * ShowWebActivity with a URL under the backend's web host.
 */
package com.dalveria.tw.view.fragment

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.shows
import com.dalveria.tw.view.activity.MainActivity
import com.dalveria.tw.view.activity.ShowWebActivity
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class GuideContentFragmentTest : BackendAppTest() {

    @Test
    fun theGuideListsSectionsWithTheirPagesAndAPageRowOpensIt() {
        val main = open<MainActivity>(launch().first())
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_directions))
        var list: RecyclerView? = null
        waitFor {
            list = (main.supportFragmentManager.findFragmentById(R.id.flContent) as? GuideContentFragment)?.view?.findViewById(R.id.recyclerView)
            (list?.childCount ?: 0) == 6    // three sections, three pages
        }
        // Finds a laid-out row by its text. All six rows are children, as the wait above required.
        fun row(text: String) = (0 until list!!.childCount).map { list!!.getChildAt(it) }.first { shows(it, text) }

        assertEquals(View.GONE, row("Getting started").findViewById<View>(R.id.imageViewArrow).visibility)
        // Tapping a section header must start nothing.
        row("Getting started").findViewById<View>(R.id.constraintLayout).performClick()
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)

        row("Register a parcel").findViewById<View>(R.id.constraintLayout).performClick()
        val page = nextStarted()
        assertEquals(ShowWebActivity::class.java.name, page.component!!.className)
        // The page URL travels in the "url" extra.
        assertEquals(backend.url() + "web/guide/parcel", page.getStringExtra("url"))
    }
}
