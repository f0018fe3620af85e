package com.dalveria.tw.view.activity

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.dalveria.tw.AppJobTest
import com.dalveria.tw.R
import com.dalveria.tw.view.custom.PhoneVerifyDialog
import com.dalveria.tw.pick
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MemberContactActivityTest : AppJobTest() {

    @Test
    fun theEmailGetsAVerificationMailAndThePhoneIsVerifiedWithTheSmsCode() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_mem_center))
        waitFor { main.findViewById<View>(R.id.viewMemberContact) != null }
        main.findViewById<View>(R.id.viewMemberContact).performClick()
        val contact = open<MemberContactActivity>(nextStarted())
        val root = contact.window.decorView

        waitFor { contact.findViewById<TextView>(R.id.editTextAccount).text.toString() == "demo@dalveria.test" }
        contact.findViewById<View>(R.id.buttonSendMail).performClick()
        waitFor { texts(root).contains("A verification mail was sent to demo@dalveria.test") }

        waitFor { runCatching { contact.countryListEntity }.isSuccess }
        contact.findViewById<View>(R.id.buttonChoiceCountry).performClick()
        pick(contact, "Taiwan", "台灣")
        contact.findViewById<TextView>(R.id.editTextPhone).text = "912345678"
        contact.findViewById<View>(R.id.buttonSendPhone).performClick()
        var sms: String? = null
        waitFor { sms = texts(root).firstOrNull { "stand-in SMS: " in it }; sms != null && ShadowDialog.getLatestDialog() is PhoneVerifyDialog }

        val dialog = ShadowDialog.getLatestDialog() as PhoneVerifyDialog
        dialog.setContent(sms!!.substringAfter("stand-in SMS: ").take(6))
        dialog.findViewById<View>(R.id.btnOk).performClick()
        waitFor { !contact.findViewById<View>(R.id.editTextPhone).isFocusable }
        assertFalse(dialog.isShowing)
    }
}

private fun texts(root: View): List<String> =
    if (root is TextView) listOf(root.text.toString())
    else (root as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { texts(g.getChildAt(it)) } } ?: emptyList()

