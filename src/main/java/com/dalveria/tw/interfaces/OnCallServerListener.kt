/*
 * Callbacks for a server call's outcome: a success body, a failure with a message and StatusCode,
 * or an error.
 */
package com.dalveria.tw.interfaces

import com.dalveria.tw.enumeration.StatusCode

interface OnCallServerListener {
  fun onSuccessful(response: String)
  fun onFailed(
    message: String,
    statusCode: StatusCode
  )
  fun onError()
}
