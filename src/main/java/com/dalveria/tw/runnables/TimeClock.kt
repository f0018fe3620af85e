/*
 * Disabled from construction; the caller runs or posts it once, then run() reposts itself every
 * 1000 ms until the count drops below zero.
 */
package com.dalveria.tw.runnables

import android.content.Context
import android.os.Handler
import android.widget.Button

import com.dalveria.tw.R

/**
 * Counts down on the button once a second, then restores its text and makes it clickable again.
 */
class TimeClock(private val context: Context, private val handler: Handler, private val button: Button,private val stringResource:Int) :
    Runnable {
    private var clock = CLOCK_TIME_SECONDS
    /**
     * Read before any countdown text, so the last branch restores the original label.
     */
    private val buttonText = button.text.toString()

    init {
        button.isClickable = false
    }

    override fun run() {
        if (clock >= 0) {
            button.text = String.format(context.getString(stringResource), clock.toString())

            clock--
            handler.postDelayed(this, 1000)
        } else {
            // Counting 60 down to 0 gives 61 updates; the reset lets this instance run again.
            clock = CLOCK_TIME_SECONDS
            button.text = buttonText
            button.isClickable = true
            button.setBackgroundResource(R.drawable.shape_corner_solid_38cfd7)
        }
    }

    companion object {
        private const val CLOCK_TIME_SECONDS = 60
    }
}
