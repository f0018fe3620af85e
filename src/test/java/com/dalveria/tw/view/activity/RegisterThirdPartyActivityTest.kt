package com.dalveria.tw.view.activity

import android.view.View
import android.widget.TextView
import com.dalveria.tw.AppJobTest
import com.dalveria.tw.R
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
class RegisterThirdPartyActivityTest : AppJobTest() {

    private fun signInWith(button: Int): RegisterThirdPartyActivity {
        val login = open<LoginActivity>(launch().last())
        login.findViewById<View>(button).performClick()
        val next = nextStarted()
        assertEquals(RegisterThirdPartyActivity::class.java.name, next.component!!.className)
        assertFalse(preferences.TSBToken.isEmpty())
        return open(next)
    }

    @Test
    fun aNewFacebookMemberGivesANameAndIsRegistered() {
        val name = signInWith(R.id.linearLayoutFacebookLogin)
        name.findViewById<TextView>(R.id.editTextName).text = "Fiona"
        name.findViewById<View>(R.id.buttonNextStep).performClick()

        assertEquals(RegisterSuccessfulActivity::class.java.name, nextStarted().component!!.className)
    }

    @Test
    fun aWeiboMemberIsAskedForANameAndABlankOneIsRefused() {
        val name = signInWith(R.id.linearLayoutWeiboLogin)
        name.findViewById<TextView>(R.id.editTextName).text = "   "
        name.findViewById<View>(R.id.buttonNextStep).performClick()

        assertNotNull(name.findViewById<TextInputLayout>(R.id.textInputLayoutName).error)
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)
    }
}
