package com.calrelix.framework.platform.webcontainer.bean.homeviewplugin.params

/**
 * 类描述: setAppbage 参数 badge
 */
data class HomeViewPluginSetAppBadgeParams(
    val badgeNum: Int
)
