/*
 * Colors the status bar from a color resource on API 21 and above, and does nothing on older
 * versions.
 */
package com.calrelix.framework.util

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowManager

object StatusBarUtils {

    fun setStatusBarColor(activity: Activity, colorRes: Int) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                with(activity.window) {
                    addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
                    // On API 23+ the color is used unchanged (shade 0) with dark status bar icons,
                    // replacing any other systemUiVisibility flags; on 21–22 each RGB channel is
                    // darkened by 10, clamped at 0.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        statusBarColor = ColorUtils.shadeColor(activity.resources.getColor(colorRes), 0)
                        decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                    } else {
                        statusBarColor =
                            ColorUtils.shadeColor(activity.resources.getColor(colorRes), 10)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
