package com.dalveria.tw

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import androidx.fragment.app.FragmentActivity
import backend.Backend
import java.io.File
import java.time.Duration
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode

/**
 * The start (README): runs the app in Robolectric from its launcher with the backend stand-in, lets
 * start-up run, prints each screen it reaches and saves a PNG of it under target/screens/. On first
 * use it walks the guide as a new user does, to the home page.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class Start {

    private val screens = File("target/screens").apply { deleteRecursively(); mkdirs() }
    private var shot = 0

    @Test
    fun start() {
        val backend = Backend.start()
        println("Backend stand-in at ${backend.url()}")
        try {
            val app = RuntimeEnvironment.getApplication()
            var intent: Intent? = app.packageManager.getLaunchIntentForPackage(app.packageName)
            while (intent != null) {
                val activity = open(intent)
                if (activity.javaClass.simpleName == "GuideActivity") walkGuide(activity)
                intent = shadowOf(app).nextStartedActivity
            }
        } finally {
            backend.stop()
            stopApp()
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun open(intent: Intent): Activity {
        val type = Class.forName(intent.component!!.className) as Class<Activity>
        val activity = Robolectric.buildActivity(type, intent).setup().get()
        settle()
        show(activity)
        return activity
    }

    private fun walkGuide(guide: Activity) {
        while (guide.findViewById<View>(R.id.buttonNextStep).visibility == View.VISIBLE) {
            guide.findViewById<View>(R.id.buttonNextStep).performClick()
            settle()
        }
        show(guide)
        guide.findViewById<View>(R.id.textViewGotoHomePage).performClick()
        settle()
    }

    /** Lets the main looper run while the app's requests are answered. */
    private fun settle() {
        repeat(100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(20)
        }
    }

    private fun show(activity: Activity) {
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filter { it.isVisible }?.joinToString { it.javaClass.simpleName }
        val name = activity.javaClass.simpleName + if (fragments.isNullOrEmpty()) "" else " [$fragments]"
        val root = activity.window.decorView
        val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        val file = File(screens, "%02d-%s.png".format(++shot, activity.javaClass.simpleName))
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Screen: $name -> $file")
    }
}
