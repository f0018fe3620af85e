/*
 * Timber tree that forwards every non-verbose log to Bugfender and maps Android priorities to
 * Bugfender levels. On creation it tags the device with the stored member id, which it reads
 * through a preferences repository injected by Koin. When a throwable comes with the log, the
 * first frame of its stack trace outside Timber's classes supplies the line number, the
 * class.method name and the file name sent with the entry. Without a throwable, or if no such
 * frame exists, it sends line -1 and empty strings.
 */
package com.dalveria.tw.log

import android.util.Log
import com.bugfender.sdk.Bugfender
import com.bugfender.sdk.LogLevel
import com.dalveria.tw.repository.interfaces.DalveriaSharedPreferencesRepository
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject
import timber.log.Timber

class BugFenderTree: Timber.DebugTree(), KoinComponent {

  private val dalveriaSharedPreferencesRepository: DalveriaSharedPreferencesRepository by inject()

  init {
    // Runs once at construction, so this tree does not pick up a member id that changes later.
    Bugfender.setDeviceString("memberId", dalveriaSharedPreferencesRepository.memberId)
  }

  override fun log(
    priority: Int,
    tag: String?,
    message: String,
    throwable: Throwable?
  ) {
    if (priority == Log.VERBOSE) return
    report(
      priority,
      tag,
      message,
      throwable
    )
  }

  private fun report(
    priority: Int,
    tag: String?,
    message: String,
    throwable: Throwable?
  ) {
    lateinit var logLevel: LogLevel
    // Any priority outside the six Android levels falls back to Debug.
    logLevel = when (priority) {
      Log.VERBOSE -> LogLevel.Trace
      Log.DEBUG -> LogLevel.Debug
      Log.INFO -> LogLevel.Info
      Log.WARN -> LogLevel.Warning
      Log.ERROR -> LogLevel.Error
      Log.ASSERT -> LogLevel.Fatal
      else -> LogLevel.Debug
    }

    var lineNumber = -1
    var functionName = ""
    var fileName = ""

    throwable?.let {
      val element = findCaller(it)
      if (element != null) {
        lineNumber = element.lineNumber
        functionName = element.className + "." + element.methodName
        fileName = element.fileName ?: ""
      }
    }
    Bugfender.log(
      lineNumber,
      functionName,
      fileName,
      logLevel,
      tag,
      message
    )
  }

  private fun findCaller(t: Throwable): StackTraceElement? {
    val elements = t.stackTrace
    val size = elements.size
    // First frame from index 2 on that is not one of Timber's own classes
    for (i in 2 until size) {
      val element = elements[i]
      if (!element.className.startsWith("timber.log.")) {
        return element
      }
    }
    return null
  }
}
