/*
 * Reads the app's own version name from PackageManager, returning an empty string and logging the
 * error when the package lookup fails.
 */
package com.calrelix.framework.util

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log

object PhoneConfigUtils {
    private val TAG = PhoneConfigUtils::class.java.name

    fun getAppVersionName(context: Context): String {
        var versionName = ""
        try {
            versionName = context.packageManager.getPackageInfo(context.packageName, 0).versionName
        } catch (e: PackageManager.NameNotFoundException) {
            Log.e("qdzg", "getAppVersionName", e)
        }

        return versionName
    }
}
