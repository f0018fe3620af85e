/*
 * Opens OverseaReceiveAddressActivity from the member center and checks the member's Japan address
 * card, the verify button that starts MemberAuthActivity, that back finishes the screen at once,
 * and that a recreated screen still shows the name after the backend is stopped.
 * openFromMemberCenter and opened come from BackendAppTest.
 */
package com.dalveria.tw.view.activity

import android.view.View
import android.widget.TextView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class OverseaReceiveAddressActivityTest : BackendAppTest() {

    @Test
    fun theMembersJapanAddressIsShownWithTheVerifyPrompt() {
        val oversea = openFromMemberCenter<OverseaReceiveAddressActivity>(R.id.viewAddressOversea)

        // A non-empty address text is the sign that the server's answer has been bound.
        waitFor { oversea.findViewById<TextView>(R.id.textViewAddress)?.text?.isNotEmpty() == true }
        assertEquals("DEMO USER", oversea.findViewById<TextView>(R.id.textViewName).text.toString())
        assertTrue(oversea.findViewById<TextView>(R.id.textViewAddress).text.contains("DV"))
        assertEquals(oversea.getString(R.string.transport_japan), oversea.findViewById<TextView>(R.id.textViewTransportName).text.toString())

        oversea.findViewById<View>(R.id.buttonAuth).performClick()
        // The verify prompt is expected to start MemberAuthActivity as the very next activity.
        assertEquals(MemberAuthActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun backLeavesTheAddressesAtOnce() {
        val oversea = openFromMemberCenter<OverseaReceiveAddressActivity>(R.id.viewAddressOversea)
        waitFor { oversea.findViewById<TextView>(R.id.textViewAddress)?.text?.isNotEmpty() == true }

        oversea.onBackPressed()
        // This is checked right after back with no wait, so the screen must finish synchronously.
        assertTrue(oversea.isFinishing)
    }

    @Test
    fun theAddressStaysWhenTheScreenIsRotatedAndCannotLoadItAgain() {
        val oversea = openFromMemberCenter<OverseaReceiveAddressActivity>(R.id.viewAddressOversea)
        waitFor { oversea.findViewById<TextView>(R.id.textViewAddress)?.text?.isNotEmpty() == true }
        // With the backend stopped, a recreated screen cannot fetch the address again, so the name
        // below can only come from the screen's saved state.
        backend.stop()

        // opened is the base class's controller for the screen opened last, here the address
        // screen.
        opened.recreate()
        assertEquals("DEMO USER", opened.get().findViewById<TextView>(R.id.textViewName).text.toString())
    }
}
