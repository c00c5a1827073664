/*
 * Success result holding a nullable reason, empty by default.
 */
package com.calrelix.framework.platform.webcontainer.bean

data class SuccessCallBack (
    val reason: String?=""
)
