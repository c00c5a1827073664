package com.calrelix.framework.util

// Logging hooks; currently they do nothing.
object SourceLog {

    fun logException(source: Any?, e: Exception) {
    }

    /**
     * Callers still build the message string before this empty body runs.
     */
    fun logMessage(source: Any?, message: String) {

    }

    fun logTagged(source: Any?, tag: String, message: String) {

    }
}
