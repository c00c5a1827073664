/*
 * Holds one read-only nullable url, initialised to an empty string.
 */
package com.calrelix.framework.platform.webcontainer.bean.urlprocessuplugin.params

class UrlProcessPluginOpenUrlParams {
    val url: String? = ""
}
