/*
 * Holds options for a next navigation step: push and title flags, a target url and a title. The
 * getters for isPush, showTitle and title return the stored value through the booleanOrDefault and
 * stringOrDefault helpers.
 */
package com.calrelix.framework.platform.webcontainer.bean.urlprocessuplugin.params

import com.calrelix.framework.util.booleanOrDefault
import com.calrelix.framework.util.stringOrDefault

class UrlProcessPluginNextStepJsonParams {
    var isPush: Boolean = false
        get() = field.booleanOrDefault(false)
    var showTitle: Boolean = false
        get() = field.booleanOrDefault(false)
    var url: String? = ""
    var title: String? = ""
        get() = field.stringOrDefault()
}
