package com.calrelix.framework.crash

import com.calrelix.framework.util.LogHelper

/**
 * Logs an uncaught exception through LogHelper, then hands it on to the handler that was there before.
 */
object CrashHandler {

    fun init() {
        val previous = Thread.getDefaultUncaughtExceptionHandler()
        Thread.setDefaultUncaughtExceptionHandler { thread, e ->
            LogHelper.logError("uncaught in " + thread.name, e)
            previous?.uncaughtException(thread, e)
        }
    }
}
