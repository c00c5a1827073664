/*
 * Holds a nullable phone number and message text, both empty by default.
 */
package com.calrelix.framework.platform.webcontainer.bean.infoplugin.params

class InfoPluginGetSMSComposeTaskParams {
    var phoneNo: String? = ""

    var message: String? = ""
}
