/*
 * Failure PluginCallBack that fixes isSuccess to false and data to null; reason defaults to FAILED
 * and errorCode to -1.
 */
package com.calrelix.framework.platform.webcontainer.bean

class PluginFailedCallBack constructor(
    reason: String? = FAILED,
    errorCode: Int = -1
) : PluginCallBack(false, reason, errorCode, null) {

    companion object {
        const val ARGUMENT = "argument"
        const val FAILED = "failed"
        const val CANCEL = "cancel"
        const val NO_GPS = "no_gps"
        const val PERMISSION = "permission"
        /**
         * EXCEPTION is defined here but not in FailedCallBack.
         */
        const val EXCEPTION = "exception"
    }
}
