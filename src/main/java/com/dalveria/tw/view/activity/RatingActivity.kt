/*
 * Lets the user rate the shipment whose id arrives as an intent extra, using one to five faces
 * plus a comment, and sends both to the server. Tapping a face icon goes through the shared click
 * listener to setFace, which stores the rating and swaps all five icon drawables for the matching
 * array. Tapping the button shows the progress dialog, disables the button and calls doRating. The
 * server callbacks then either re-enable the button and show a message, or close the screen,
 * sometimes after a one-time store review prompt for ratings above 3.
 */
package com.dalveria.tw.view.activity

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.dalveria.tw.R
import com.dalveria.tw.enumeration.StatusCode
import com.dalveria.tw.interfaces.OnCallServerListener
import com.dalveria.tw.repository.interfaces.ServerApiRepository
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import org.koin.android.ext.android.inject
import timber.log.Timber

class RatingActivity : BaseActivity() {

    companion object {
        /**
         * Intent extra key for the shipment id. Without it onCreate wires up no views, so nothing
         * can be sent.
         */
        const val EXTRA_INFORM_SHIP_ID = "EXTRA_INFORM_SHIP_ID"
    }

    private var informShipId: String? = null
    /**
     * Set when the send button is pressed, so showDialog decides on the rating that was actually
     * sent.
     */
    private var isHighRating = false

    private val serverApiRepository: ServerApiRepository by inject()
    private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

    private lateinit var rateImageViews: List<ImageView>
    // Face drawables for the five rating icons, one set per rating value
    private val rate1 = intArrayOf(R.drawable.face_4, R.drawable.face_3, R.drawable.face_3, R.drawable.face_3, R.drawable.face_3)
    private val rate2 = intArrayOf(R.drawable.face_4, R.drawable.face_4, R.drawable.face_3, R.drawable.face_3, R.drawable.face_3)
    private val rate3 = intArrayOf(R.drawable.face_5, R.drawable.face_5, R.drawable.face_5, R.drawable.face_1, R.drawable.face_1)
    private val rate4 = intArrayOf(R.drawable.face_2, R.drawable.face_2, R.drawable.face_2, R.drawable.face_2, R.drawable.face_1)
    private val rate5 = intArrayOf(R.drawable.face_2, R.drawable.face_2, R.drawable.face_2, R.drawable.face_2, R.drawable.face_2)
    /**
     * The default of 5 matches the face picked by the simulated tap in onCreate.
     */
    private var rating = 5
    /**
     * One listener serves all six views. It compares the clicked view by identity against
     * findViewById lookups, so each icon maps to its rating from 1 to 5.
     */
    private val onClickListener: View.OnClickListener = View.OnClickListener { v: View ->
        when (v) {
            findViewById<ImageView>(R.id.imageViewRating1) -> setFace(1)
            findViewById<ImageView>(R.id.imageViewRating2) -> setFace(2)
            findViewById<ImageView>(R.id.imageViewRating3) -> setFace(3)
            findViewById<ImageView>(R.id.imageViewRating4) -> setFace(4)
            findViewById<ImageView>(R.id.imageViewRating5) -> setFace(5)
            findViewById<Button>(R.id.buttonRating) -> {
                if (rating == 0){
                    showMsg(getString(R.string.over_sea_shipped_confirm_rate_not_choose))
                } else {
                    // The button is disabled before the request so a second send can't start while
                    // one is pending. showResult turns it back on after a failure or error.
                    progressDialog.show()
                    findViewById<Button>(R.id.buttonRating).isEnabled = false
                    // Only ratings 4 and 5 count as high: 4 > 3 is true, while 3 > 3 is false.
                    isHighRating = rating > 3
                    doRating()
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_rating)
        Timber.d("onCreate()")

        supportActionBar?.apply {
            setHomeAsUpIndicator(R.drawable.btn_close)
            setDisplayHomeAsUpEnabled(true)
        }
        setTitle(R.string.over_sea_shipped_confirm_received_done)

        informShipId = intent.getStringExtra(EXTRA_INFORM_SHIP_ID)
        Timber.d("informShipId: $informShipId")

        // Without an id the icons and button keep no listeners, so the screen shows but cannot
        // submit.
        if (informShipId != null) {
            rateImageViews = listOf(findViewById<ImageView>(R.id.imageViewRating1),
                findViewById<ImageView>(R.id.imageViewRating2),
                findViewById<ImageView>(R.id.imageViewRating3),
                findViewById<ImageView>(R.id.imageViewRating4),
                findViewById<ImageView>(R.id.imageViewRating5))

            findViewById<ImageView>(R.id.imageViewRating1).setOnClickListener(onClickListener)
            findViewById<ImageView>(R.id.imageViewRating2).setOnClickListener(onClickListener)
            findViewById<ImageView>(R.id.imageViewRating3).setOnClickListener(onClickListener)
            findViewById<ImageView>(R.id.imageViewRating4).setOnClickListener(onClickListener)
            findViewById<ImageView>(R.id.imageViewRating5).setOnClickListener(onClickListener)
            findViewById<Button>(R.id.buttonRating).setOnClickListener(onClickListener)

            // A simulated tap on the fifth icon makes the screen open with the rate5 faces showing
            // and rating 5 selected.
            findViewById<ImageView>(R.id.imageViewRating5).performClick()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar up arrow, drawn as a close icon, acts like the back button.
            android.R.id.home -> {
                onBackPressed()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroy() {
        Timber.d("onDestroy()")
        // Dismissing here stops a visible progress dialog from outliving the activity window.
        if (progressDialog.isShowing) {
            progressDialog.dismiss()
        }

        super.onDestroy()
    }

    private fun doRating() {
        // Sends the shipment id, the current rating and the comment text. informShipId is non-null
        // here because the button only gets its listener when the id was present.
        serverApiRepository.sendRating(informShipId!!, rating, findViewById<EditText>(R.id.editTextComment).text.toString()) {
            object : OnCallServerListener {
                override fun onSuccessful(response: String) {
                    showDialog()
                }

                override fun onFailed(message: String, statusCode: StatusCode) {
                    showResult(message)
                }

                override fun onError() {
                    showResult(getString(R.string.common_str_system_error))
                }
            }
        }
    }

    /**
     * Shared by the failed and error callbacks. The isFinishing check skips UI work once the
     * activity is closing.
     */
    fun showResult(message:String) {
        if (!isFinishing) {
            progressDialog.dismiss()
            findViewById<Button>(R.id.buttonRating).isEnabled = true
            showMsg(message)
        }
    }

    private fun setFace(which: Int) {
        when (which) {
            1 -> {
                rating = 1
                setImages(rate1)
            }
            2 -> {
                rating = 2
                setImages(rate2)
            }
            3 -> {
                rating = 3
                setImages(rate3)
            }
            4 -> {
                rating = 4
                setImages(rate4)
            }
            5 -> {
                rating = 5
                setImages(rate5)
            }
        }
    }

    private fun setImages(images: IntArray) {
        // Icon i gets drawable i, so each face array needs at least as many entries as there are
        // icons (five).
        for (index in 0 until rateImageViews.size) {
            rateImageViews[index].setImageResource(images[index])
        }
    }

    fun showDialog() {
        if (!isFinishing) {
            progressDialog.dismiss()

            // The review prompt appears only for a high rating and while the stored flag allows
            // it. Otherwise the screen closes at once.
            if (isHighRating && dalveriaSharedPreferencesRepository.canShowRating) {
                showGooglePlayDialog()
            } else {
                finish()
            }
        }
    }

    private fun showGooglePlayDialog() {
        // The flag is cleared before the dialog shows, so the prompt appears at most once,
        // whichever button is chosen.
        dalveriaSharedPreferencesRepository.canShowRating = false

        val builder = AlertDialog.Builder(this)
        builder.setTitle("Google play")
            .setMessage(R.string.over_sea_shipped_confirm_received_done_msg)
            .setPositiveButton(R.string.google_play_rating) { _, _ ->
                try {
                    // Tries the store app first. If no activity handles the market URI, the catch
                    // opens the store web page instead.
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName")))
                } catch (anfe: ActivityNotFoundException) {
                    startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=$packageName")))
                    Timber.e(anfe)
                }
                finish()
            }
            .setNegativeButton(R.string.common_str_push_close) { dialogInterface, _ ->
                dialogInterface.dismiss()
                finish()
            }

        // The dialog can't be cancelled, so the user must leave through one of its two buttons,
        // and both finish the activity.
        builder.setCancelable(false)
        builder.show()
    }
}
