/*
 * Open base holding a plugin call's success flag, reason, errorCode and data.
 */
package com.calrelix.framework.platform.webcontainer.bean

open class PluginCallBack constructor(
    val isSuccess: Boolean,
    val reason: String?,
    val errorCode: Int,
    val data: Any?
)
