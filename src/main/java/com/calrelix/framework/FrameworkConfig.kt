package com.calrelix.framework

/**
 * Settings the app gives the framework.
 */
object FrameworkConfig {
    // LogHelper's logging switch
    var isEnabled = false
}
