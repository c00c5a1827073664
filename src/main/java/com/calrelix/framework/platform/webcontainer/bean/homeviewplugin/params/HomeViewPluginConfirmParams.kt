/*
 * Mutable confirm parameters; the title, message and confirmButtons getters pass stored values
 * through stringOrDefault on each read.
 */
package com.calrelix.framework.platform.webcontainer.bean.homeviewplugin.params

import com.calrelix.framework.util.stringOrDefault

class HomeViewPluginConfirmParams {
    var canCancelOutSide: Boolean = true
    /**
     * Read back unchanged, with no custom getter.
     */
    var cancelButton: String? = null
    var title: String? = ""
        get() = field.stringOrDefault()
    var message: String? = ""
        get() = field.stringOrDefault()
    var confirmButtons: String? = ""
        get() = field.stringOrDefault()
}
