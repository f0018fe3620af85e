/*
 * Timber debug tree whose generated tags read class|method|line, for example
 * MainActivity|onCreate|42.
 */
package com.dalveria.tw.log

import timber.log.Timber

open class DebugTree: Timber.DebugTree() {
    override fun createStackElementTag(element: StackTraceElement): String {
      return "%s|%s|%s".format(
        super.createStackElementTag(element),
        element.methodName,
        element.lineNumber
      )
    }
}
