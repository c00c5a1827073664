/*
 * Writes debug and error logs tagged with the calling class, method and line, and drops every call
 * when FrameworkConfig.isEnabled was false at first use of the object.
 */
package com.calrelix.framework.util

import android.text.TextUtils
import android.util.Log
import com.calrelix.framework.FrameworkConfig

/**
 * 功能： 打印日志
 */
object LogHelper {
    private var enabled: Boolean = false
    private var debug: Boolean = FrameworkConfig.isEnabled
    private var tagPrefix = ""

    init {
        enabled = debug
    }

    public fun getCallerElement(): StackTraceElement {
        // Takes a fixed stack frame, index 4, so the frame picked depends on how many calls lie
        // between the logging site and this method.
        val sts = Thread.currentThread().stackTrace
        return sts[4]
    }

    private fun formatElement(element: StackTraceElement): String {
        val className = element.className.let {
            it.substring(it.lastIndexOf(".") + 1)
        }
        // Yields a tag such as "MainActivity.onCreate(L:42)", prefixed by tagPrefix and a colon
        // when tagPrefix is not empty.
        val msgFormat = String.format(
            "%s.%s(L:%d)",
            className,
            element.methodName,
            element.lineNumber
        )
        return if (TextUtils.isEmpty(tagPrefix)) msgFormat else tagPrefix.plus(":").plus(msgFormat)
    }

    fun logDebug(msg: String) {
        if (!enabled) {
            return
        }
        Log.d(formatElement(getCallerElement()), msg)
        return
    }

    fun logException(e: Exception) {
        logError(null, e)
    }

    fun logError(msg: String?, t: Throwable) {
        if (!enabled) {
            return
        }
        Log.e(formatElement(getCallerElement()), msg, t)
    }
}
