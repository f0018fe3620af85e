/*
 * Logs in, opens the member centre from the navigation menu, and checks its header and each entry
 * row. The name and the unread count load asynchronously, so they are polled. The map pairs each
 * row with the screen it must start. Rows are clicked in turn and each start is taken with
 * nextStarted, so each check uses up one start.
 */
package com.dalveria.tw.view.fragment

import android.view.View
import android.widget.TextView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.view.activity.DiscountActivity
import com.dalveria.tw.view.activity.MailAddressActivity
import com.dalveria.tw.view.activity.MainActivity
import com.dalveria.tw.view.activity.MemberAuthActivity
import com.dalveria.tw.view.activity.MemberContactActivity
import com.dalveria.tw.view.activity.MyMessageActivity
import com.dalveria.tw.view.activity.OrderRecordActivity
import com.dalveria.tw.view.activity.OverseaReceiveAddressActivity
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class MemberManagementFragmentTest : BackendAppTest() {

    @Test
    fun theMemberCenterShowsTheMemberAndOpensItsScreens() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_mem_center))
        // The logged-in member's name is expected to be Demo.
        waitFor { main.findViewById<TextView>(R.id.textViewUsername)?.text?.toString() == "Demo" }
        // The unverified member is prompted; the welcome message is unread.
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.imageViewMemberAuthNotice).visibility)
        // The unread count is hidden until messages load; one unread message is expected.
        waitFor { main.findViewById<TextView>(R.id.textViewMessageCount).visibility == View.VISIBLE }
        assertEquals("1", main.findViewById<TextView>(R.id.textViewMessageCount).text.toString())

        mapOf(
            R.id.viewMemberAuth to MemberAuthActivity::class.java,
            R.id.viewAddressOversea to OverseaReceiveAddressActivity::class.java,
            R.id.viewMailAddress to MailAddressActivity::class.java,
            R.id.viewMemberContact to MemberContactActivity::class.java,
            R.id.viewOrderRecord to OrderRecordActivity::class.java,
            R.id.viewMyMessage to MyMessageActivity::class.java,
            R.id.viewDiscount to DiscountActivity::class.java
        ).forEach { (row, screen) ->
            main.findViewById<View>(row).performClick()
            // Each click must start exactly that row's screen.
            assertEquals(screen.name, nextStarted().component!!.className)
        }
    }
}
