/*
 * Data class carrying a nullable click string for the confirm callback.
 */
package com.calrelix.framework.platform.webcontainer.bean.homeviewplugin.callback

data class HomeViewPluginConfirmCallBack(
    val click: String?
)
