/*
 * Verifies the member's contact details. The e-mail account is sent a verification mail first. A
 * phone number is then verified with the code that the SMS text on screen carries. The SMS is
 * asked for only after the mail's message has gone, and its code is typed into the phone
 * verification dialog.
 */
package com.dalveria.tw.view.activity

import android.view.View
import android.widget.TextView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.R
import com.dalveria.tw.view.custom.PhoneVerifyDialog
import com.dalveria.tw.findText
import com.dalveria.tw.pick
import com.dalveria.tw.shows
import com.dalveria.tw.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class MemberContactActivityTest : BackendAppTest() {

    @Test
    fun theEmailGetsAVerificationMailAndThePhoneIsVerifiedWithTheSmsCode() {
        val contact = openFromMemberCenter<MemberContactActivity>(R.id.viewMemberContact)
        val root = contact.window.decorView

        waitFor { contact.findViewById<TextView>(R.id.editTextAccount).text.toString() == "demo@dalveria.test" }
        contact.findViewById<View>(R.id.buttonSendMail).performClick()
        val mailSent = "A verification mail was sent to demo@dalveria.test"
        waitFor { shows(root, mailSent) }
        // A snackbar asked for while another shows waits behind it, and under Robolectric it was
        // seen never to show; the SMS is asked for once the mail's message has gone.
        waitFor { !shows(root, mailSent) }

        // Reading the country list throws until it has loaded, so a successful read is the wait's
        // condition.
        waitFor { runCatching { contact.countryListEntity }.isSuccess }
        contact.findViewById<View>(R.id.buttonChoiceCountry).performClick()
        pick(contact, "Taiwan", "台灣")
        contact.findViewById<TextView>(R.id.editTextPhone).text = "912345678"
        contact.findViewById<View>(R.id.buttonSendPhone).performClick()
        var sms: String? = null
        // Each pass reads the SMS text again and also needs the verification dialog, and the text
        // captured here is used after the wait.
        waitFor { sms = findText(root) { "stand-in SMS: " in it }?.text?.toString(); sms != null && ShadowDialog.getLatestDialog() is PhoneVerifyDialog }

        val dialog = ShadowDialog.getLatestDialog() as PhoneVerifyDialog
        // The code is the first six characters after the SMS prefix.
        dialog.setContent(sms!!.substringAfter("stand-in SMS: ").take(6))
        dialog.findViewById<View>(R.id.btnOk).performClick()
        // The phone field stops being focusable once the number is verified.
        waitFor { !contact.findViewById<View>(R.id.editTextPhone).isFocusable }
        assertFalse(dialog.isShowing)
        assertEquals("Taiwan", contact.findViewById<TextView>(R.id.buttonChoiceCountry).text.toString())
    }
}
