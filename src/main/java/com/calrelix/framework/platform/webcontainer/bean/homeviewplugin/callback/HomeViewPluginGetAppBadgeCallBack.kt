/*
 * Data class reporting an app badge count as a non-null Int.
 */
package com.calrelix.framework.platform.webcontainer.bean.homeviewplugin.callback

data class HomeViewPluginGetAppBadgeCallBack(
    val badgeNum: Int
)
