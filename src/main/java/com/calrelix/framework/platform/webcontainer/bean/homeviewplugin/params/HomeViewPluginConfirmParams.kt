package com.calrelix.framework.platform.webcontainer.bean.homeviewplugin.params

import com.calrelix.framework.util.stringOrDefault

/**
 * title, message and confirmButtons pass through stringOrDefault on every read; cancelButton is
 * returned unchanged.
 */
class HomeViewPluginConfirmParams {
    var canCancelOutSide: Boolean = true
    var cancelButton: String? = null
    var title: String? = ""
        get() = stringOrDefault(field)
    var message: String? = ""
        get() = stringOrDefault(field)
    var confirmButtons: String? = ""
        get() = stringOrDefault(field)
}
