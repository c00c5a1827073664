/*
 * Data class carrying a nullable ori string for the rotate callback.
 */
package com.calrelix.framework.platform.webcontainer.bean.homeviewplugin.callback

data class HomeViewPluginRotateCallBackBean(
    val ori: String?
)
