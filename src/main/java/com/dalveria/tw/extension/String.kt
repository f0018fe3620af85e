/*
 * Decodes the receiver from Base64 into raw bytes, using the NO_WRAP flag.
 */
package com.dalveria.tw.extension

import android.util.Base64

fun String.base64DecodeToByteArray(): ByteArray {
  return Base64.decode(
    this,
    Base64.NO_WRAP
  )
}
