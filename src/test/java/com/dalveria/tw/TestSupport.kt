package com.dalveria.tw

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.DialogFragment
import com.google.android.material.navigation.NavigationView
import backend.Backend
import com.canhub.cropper.CropImageActivity
import com.dalveria.tw.view.activity.MainActivity
import com.dalveria.tw.view.fragment.OrderListMainFragment
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import java.io.File
import java.time.Duration
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Runs the main looper until [done] holds: the app's HTTP answers arrive on the main thread. */
fun waitFor(seconds: Int = 10, done: () -> Boolean) {
    val end = System.currentTimeMillis() + seconds * 1000
    var ok = done()
    while (!ok && System.currentTimeMillis() < end) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
        Thread.sleep(10)
        ok = done()
    }
    assertTrue("timed out", ok)
}

/** Tests of the app: the backend stand-in runs for each, and the app is launched as a user does. */
abstract class BackendAppTest {
    lateinit var backend: Backend
    val preferences: DalveriaSharedPreferencesRepository
        get() = GlobalContext.get().get()

    @Before
    fun startBackend() {
        backend = Backend.start()
    }

    @After
    fun stopBackend() {
        backend.stop()
        stopApp()
    }

    /** The next screen the app starts, waited for. */
    fun nextStarted(): Intent {
        var intent: Intent? = null
        waitFor { intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity; intent != null }
        return intent!!
    }

    /** The screen [open] opened last, to rebuild it as the system does on rotation. */
    lateinit var opened: ActivityController<out Activity>

    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> open(intent: Intent): T =
        Robolectric.buildActivity(Class.forName(intent.component!!.className) as Class<T>, intent).setup().also { opened = it }.get()

    /** Launches the app past the splash screen (not the first use): the app config is fetched and stored.
     * Returns the screens it starts, in order. */
    fun launch(): List<Intent> {
        preferences.firstUse = false
        open<Activity>(RuntimeEnvironment.getApplication().packageManager.getLaunchIntentForPackage("com.dalveria.tw")!!)
        // Robolectric hands the started screens back newest first.
        return (listOf(nextStarted()) + generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity }).reversed()
    }

    /** Logs in through the login screen with the stand-in's seeded member, as a user does. */
    fun logIn(account: String = "demo", password: String = "demo1234"): Activity {
        val login = open<Activity>(launch().last())
        login.findViewById<TextView>(R.id.etAcc).text = account
        login.findViewById<TextView>(R.id.etPwd).text = password
        login.findViewById<View>(R.id.buttonLogin).performClick()
        return login
    }

    /** Opens the order lists from [main]'s drawer; gives the fragment that holds their tabs. */
    fun openOrderLists(main: MainActivity): OrderListMainFragment {
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_order_list))
        waitFor { main.supportFragmentManager.findFragmentById(R.id.flContent) is OrderListMainFragment }
        return main.supportFragmentManager.findFragmentById(R.id.flContent) as OrderListMainFragment
    }

    /** Logs in, opens the member center from Main's drawer and taps its [entry]; gives the screen that starts. */
    fun <T : Activity> openFromMemberCenter(entry: Int): T {
        logIn()
        val main = open<MainActivity>(nextStarted())
        main.onNavigationItemSelected(main.findViewById<NavigationView>(R.id.navigationView).menu.findItem(R.id.nav_mem_center))
        waitFor { main.findViewById<View>(entry) != null }
        main.findViewById<View>(entry).performClick()
        return open(nextStarted())
    }
}

/** The first text view under [root] whose text [matches], if any. */
fun findText(root: View, matches: (String) -> Boolean): TextView? =
    if (root is TextView && matches(root.text.toString())) root
    else (root as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { findText(g.getChildAt(it), matches) } }

/** The view under [root] that shows [text], if any. */
fun find(root: View, text: String): View? = findText(root) { it == text }

/** Whether a view under [root] shows [text] (e.g. a snackbar's message). */
fun shows(root: View, text: String): Boolean = find(root, text) != null

/** Taps the row showing one of [names] in the bottom sheet [host] shows. */
fun pick(host: AppCompatActivity, vararg names: String) {
    var row: View? = null
    waitFor {
        val sheet = host.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().lastOrNull { it.dialog?.isShowing == true }
        row = sheet?.dialog?.window?.decorView?.let { root -> names.firstNotNullOfOrNull { find(root, it) } }
        row != null
    }
    var v = row!!
    while (!v.hasOnClickListeners()) v = v.parent as View
    v.performClick()
}

/** A 40 x 30 PNG of [color] in the app's cache. */
fun aPicture(context: Context, color: Int): File = File(context.cacheDir, "picked-$color.png").also {
    Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).apply { eraseColor(color) }
        .compress(Bitmap.CompressFormat.PNG, 100, it.outputStream())
}

/** Answers the cropper stand-in [host] started, cropped as it comes: the cropper is handed [picked] when it asks
 * for a picture, and must not ask where [picked] is null (it was given one). */
fun crop(host: Activity, picked: File? = null) {
    val request = shadowOf(host).nextStartedActivityForResult
    assertEquals(CropImageActivity::class.java.name, request.intent.component!!.className)
    val crop = Robolectric.buildActivity(CropImageActivity::class.java, request.intent).setup().get()
    val pick = shadowOf(crop).nextStartedActivityForResult
    if (picked == null) assertNull(pick)
    else shadowOf(crop).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picked)))
    (find(crop.window.decorView, crop.getString(android.R.string.ok)) as Button).performClick()
    shadowOf(host).receiveResult(request.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
}

/** Answers the cropper stand-in [host] started with a picked picture of [color], cropped as it comes. */
fun cropAPicture(host: Activity, color: Int) = crop(host, aPicture(host, color))

/** Makes one repository call as the app does and returns the server's answer, which must be a success. */
fun call(block: (() -> OnCallServerListener) -> Unit): String {
    var answer: String? = null
    block {
        object : OnCallServerListener {
            override fun onSuccessful(response: String) { answer = response }
            override fun onFailed(message: String, statusCode: StatusCode) { answer = "FAILED $message" }
            override fun onError() { answer = "ERROR" }
        }
    }
    waitFor { answer != null }
    assertFalse(answer, answer!!.startsWith("FAILED") || answer == "ERROR")
    return answer!!
}
