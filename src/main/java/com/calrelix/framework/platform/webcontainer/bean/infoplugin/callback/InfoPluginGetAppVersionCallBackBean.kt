/*
 * Carries a fixed plugin version of 1 and a nullable app version string, default 1.0.1.
 */
package com.calrelix.framework.platform.webcontainer.bean.infoplugin.callback

class InfoPluginGetAppVersionCallBackBean {
    val pluginVer: Int = 1
    var version: String? = "1.0.1"
}
