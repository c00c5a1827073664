/*
 * Data class carrying a nullable failure reason that defaults to FAILED, one of the companion's
 * reason strings.
 */
package com.calrelix.framework.platform.webcontainer.bean

data class FailedCallBack(
    val reason: String? = FAILED
) {
    companion object {
        const val ARGUMENT = "argument"
        const val FAILED = "failed"
        const val CANCEL = "cancel"
        const val NO_GPS = "no_gps"
        const val PERMISSION = "permission"
    }
}
