/*
 * Shows a long-duration Snackbar with the given text, anchored on the receiver view.
 */
package com.dalveria.tw.extension

import android.view.View
import com.google.android.material.snackbar.Snackbar

fun View.showSnackBar(text: String) {
  Snackbar.make(
    this,
    text,
    Snackbar.LENGTH_LONG
  ).show()
}
