/*
 * Success PluginCallBack fixing reason to empty, errorCode to 0, with optional data.
 */
package com.calrelix.framework.platform.webcontainer.bean

class PluginSuccessCallBack constructor(
    data: Any? = null
) : PluginCallBack(true, "", 0, data)
