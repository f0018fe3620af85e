/*
 * Walks the four-page first-run guide with its next button. It checks that each of the two exits
 * on the last page clears the first-use flag. The home exit must start the home screen and finish
 * the guide, and the login exit must start the login screen.
 */
package com.dalveria.tw.view.activity

import android.view.View
import android.widget.TextView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class GuideActivityTest : BackendAppTest() {

    @Test
    fun fourPagesLeadToTheHomePageAndTheGuideIsNotShownAgain() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        val next = guide.findViewById<View>(R.id.buttonNextStep)
        // Three taps cover pages 1 to 3, and the counter is checked before each tap, e.g. it reads
        // 2/4 when it is 1.
        repeat(3) {
            assertEquals("${it + 1}/4", guide.findViewById<TextView>(R.id.textViewNumber).text.toString())
            next.performClick()
        }
        assertEquals("4/4", guide.findViewById<TextView>(R.id.textViewNumber).text.toString())
        // On the last page the next button is gone, which leaves only the two exits.
        assertEquals(View.GONE, next.visibility)

        guide.findViewById<View>(R.id.textViewGotoHomePage).performClick()
        assertEquals(MainActivity::class.java.name, nextStarted().component!!.className)
        assertFalse(preferences.firstUse)
        assertTrue(guide.isFinishing)
    }

    @Test
    fun theLastPageAlsoOffersTheLogin() {
        val guide = Robolectric.buildActivity(GuideActivity::class.java).setup().get()
        // Three taps reach page 4, where the login exit is offered.
        repeat(3) { guide.findViewById<View>(R.id.buttonNextStep).performClick() }

        guide.findViewById<View>(R.id.buttonLoginAndUsed).performClick()
        assertEquals(LoginActivity::class.java.name, nextStarted().component!!.className)
        assertFalse(preferences.firstUse)
    }
}
