/*
 * Holds one nullable phone number string, empty by default.
 */
package com.calrelix.framework.platform.webcontainer.bean.infoplugin.params

class InfoPluginCallPhoneParams {
    var phoneNo: String? = ""
}
