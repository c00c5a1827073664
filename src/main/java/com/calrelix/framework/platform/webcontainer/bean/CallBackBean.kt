/*
 * Mutable holder pairing an integer ret code with any nullable result.
 */
package com.calrelix.framework.platform.webcontainer.bean

data class CallBackBean(
    var ret:Int,
    var result:Any?
)
