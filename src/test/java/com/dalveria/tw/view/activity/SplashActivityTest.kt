/*
 * Checks the splash screen's start-up routing and its version prompt against the test backend. On
 * first use it must store the API and web hosts and the payment methods from the app config, then
 * open the guide. Later launches open Main, with Login on top until a member id is set.
 * checkVersion is called directly with configs built by config, which nests the version and
 * upgrade flag under data.app_info.android.
 */
package com.dalveria.tw.view.activity

import android.content.DialogInterface
import androidx.appcompat.app.AlertDialog
import com.dalveria.tw.BackendAppTest
import com.dalveria.tw.data.remote.entity.AppConfigEntity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest : BackendAppTest() {

    @Test
    fun firstUseStoresTheAppConfigAndOpensTheGuide() {
        // setup() runs the full lifecycle, so the config request and the routing finish before the
        // checks.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

        assertEquals(GuideActivity::class.java.name, nextStarted().component!!.className)
        assertEquals(backend.url(), preferences.apiHost)
        assertEquals(backend.url() + "web/", preferences.host)
        assertFalse(preferences.paymentMethodList.isEmpty())
        assert(splash.isFinishing)
    }

    @Test
    fun laterLaunchesOpenHomeWithLoginOnTopUntilSomeoneLogsIn() {
        assertEquals(
            listOf(MainActivity::class.java.name, LoginActivity::class.java.name),
            launch().map { it.component!!.className }
        )

        preferences.memberId = "1"
        assertEquals(listOf(MainActivity::class.java.name), launch().map { it.component!!.className })
    }

    @Test
    fun aNewerServerVersionAsksForTheUpdateAndAForcedOneOffersNoLater() {
        // Built without setup, so only the direct checkVersion calls raise dialogs.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).get()

        // With upgrade flag "0", version 1.6.21 must raise no dialog, while 1.7 must raise one
        // that has a negative button.
        splash.checkVersion(config(version = "1.6.21", upgrade = "0"))
        assertNull(ShadowDialog.getLatestDialog())

        splash.checkVersion(config(version = "1.7", upgrade = "0"))
        val optional = ShadowDialog.getLatestDialog() as AlertDialog
        assertNotNull(optional.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        // Back leaves the prompt up: closed without a choice, it would leave a blank splash.
        optional.onBackPressed()
        assertTrue(optional.isShowing)

        // Upgrade flag "1" makes the update forced: the negative button's text is empty.
        splash.checkVersion(config(version = "2.0.0", upgrade = "1"))
        val forced = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("", forced.getButton(DialogInterface.BUTTON_NEGATIVE).text.toString())
    }

    private fun config(version: String, upgrade: String) = AppConfigEntity(
        JSONObject().put("result", 1).put(
            "data", JSONObject().put(
                "app_info", JSONObject().put("android", JSONObject().put("version", version).put("upgrade", upgrade))
            )
        ).toString()
    )
}
