/*
 * Tests the member verification form. One test checks that a member without a birthday sees the
 * choose label. The other fills in gender, birthday, job and address and attaches a cropped photo
 * for each ID side. It then sends the form and reopens it from the same intent to find it filled
 * and locked. The whole class runs in native graphics mode, which the picture cropping uses.
 */
package com.dalveria.tw.view.activity

import android.Manifest
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.cropAPicture
import com.dalveria.tw.R
import com.dalveria.tw.shows
import com.dalveria.tw.pick
import com.dalveria.tw.waitFor
import com.google.android.material.navigation.NavigationView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class MemberAuthActivityTest : BackendAppTest() {

    @Test
    fun aMemberWithoutABirthdayIsAskedToChooseOne() {
        val auth = openFromMemberCenter<MemberAuthActivity>(R.id.viewMemberAuth)
        waitFor { auth.findViewById<TextView>(R.id.editTextUsername).text.toString() == "Demo" }

        assertEquals(auth.getString(R.string.common_str_choose), auth.findViewById<TextView>(R.id.buttonBirthday).text.toString())
    }

    @Test
    fun aMemberSendsProfileAddressAndBothIdPhotosForReview() {
        logIn()
        val main = open<MainActivity>(nextStarted())
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_mem_center))
        waitFor { main.findViewById<View>(R.id.viewMemberAuth) != null }
        main.findViewById<View>(R.id.viewMemberAuth).performClick()
        val screen = nextStarted()
        val auth = open<MemberAuthActivity>(screen)
        waitFor { auth.findViewById<TextView>(R.id.editTextUsername).text.toString() == "Demo" }

        auth.findViewById<View>(R.id.textViewFemale).performClick()
        auth.findViewById<View>(R.id.buttonBirthday).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).apply {
            // DatePicker months count from zero, so this is 12 May 1990.
            updateDate(1990, 4, 12)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // The job, country and area lists arrive on their own, and the pickers below need all
        // three.
        waitFor { auth.careerListEntity != null && auth.countryListEntity != null && auth.countryAreaTreeEntity != null }
        auth.findViewById<View>(R.id.buttonJob).performClick()
        pick(auth, "Student")
        auth.findViewById<View>(R.id.buttonCountry).performClick()
        pick(auth, "China", "中國")
        // Picking China shows the upload example. The country is then changed to the United
        // States, whose provinces include California.
        assertEquals(View.VISIBLE, auth.findViewById<View>(R.id.textViewUploadExample).visibility)
        auth.findViewById<View>(R.id.buttonCountry).performClick()
        pick(auth, "United States", "美國")
        auth.findViewById<View>(R.id.buttonProvince).performClick()
        pick(auth, "California")
        auth.findViewById<TextView>(R.id.editTextAddress).text = "1 Market St"
        auth.findViewById<TextView>(R.id.editTextZipCode).text = "94105"
        auth.findViewById<TextView>(R.id.editTextPhone).text = "4155550100"

        // The permissions are granted before the taps that open the camera or the gallery.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
        auth.findViewById<View>(R.id.simpleDraweeViewFrontIdcard).performClick()
        cropAPicture(auth, Color.RED)
        auth.findViewById<View>(R.id.simpleDraweeViewBackIdcard).performClick()
        cropAPicture(auth, Color.BLUE)
        // Red and blue pictures give different encodings, which shows each side kept its own
        // photo.
        assertTrue(auth.frontIdCardBase64.isNotEmpty() && auth.backIdCardBase64 != auth.frontIdCardBase64)

        auth.findViewById<View>(R.id.buttonSend).performClick()
        // The first dialog asks to confirm the send. The second is confirmed only once it shows
        // the success text, and that closes the form.
        positive(ShadowDialog.getLatestDialog())
        waitFor { ShadowDialog.getLatestDialog().let { it.isShowing && shows(it.window!!.decorView, auth.getString(R.string.common_str_send_successful)) } }
        positive(ShadowDialog.getLatestDialog())
        waitFor { auth.isFinishing }

        // Reopened, the form holds what was sent and can't be sent again while under review.
        val again = open<MemberAuthActivity>(screen)
        waitFor { again.findViewById<TextView>(R.id.buttonProvince).text.toString() == "California" }
        assertEquals("Student", again.findViewById<TextView>(R.id.buttonJob).text.toString())
        assertEquals(View.GONE, again.findViewById<View>(R.id.buttonSend).visibility)
    }
}


/**
 * Confirms a dialog of either AlertDialog class; any other dialog type fails the cast.
 */
private fun positive(dialog: Dialog) = when (dialog) {
    is android.app.AlertDialog -> dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    else -> (dialog as androidx.appcompat.app.AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
}
