/*
 * Compresses the bitmap to JPEG at full quality in memory and returns those bytes as Base64 text.
 */
package com.dalveria.tw.extension

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

fun Bitmap.encodeBase64(): String {
  val bos = ByteArrayOutputStream()
  compress(
    Bitmap.CompressFormat.JPEG,
    100,
    bos
  )
  return Base64.encodeToString(bos.toByteArray(), Base64.DEFAULT)
}
