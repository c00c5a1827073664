/*
 * Holds one read-only nullable url, initialised to an empty string.
 */
package com.calrelix.framework.platform.webcontainer.bean.urlprocessuplugin.params

class UrlProcessPluginPrevStepParams {
    val url: String? = ""
}
