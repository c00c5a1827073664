/*
 * Extensions that substitute a default for null Booleans, and for null or empty Strings.
 */
package com.calrelix.framework.util

/**
 * 设置默认值
 */
fun Boolean?.booleanOrDefault(default: Boolean = false) =
    if (this == null) default else this

fun String?.stringOrDefault(default: String = "") =
    if (this.isNullOrEmpty() == true) default else this!!
