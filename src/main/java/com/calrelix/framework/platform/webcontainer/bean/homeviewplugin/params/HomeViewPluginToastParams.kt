/*
 * Toast parameters; each read of message goes through stringOrDefault.
 */
package com.calrelix.framework.platform.webcontainer.bean.homeviewplugin.params

import com.calrelix.framework.util.stringOrDefault

class HomeViewPluginToastParams {
    var message: String? = ""
        get() = field.stringOrDefault()
}
