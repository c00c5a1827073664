/*
 * Installs a custom title layout on the activity window and exposes its title text, back icon and
 * action text.
 */
package com.calrelix.framework.titlebar

import android.app.Activity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import com.calrelix.framework.R

class TitleBar(activity: Activity) {

    private val backIcon: ImageView
    private val leftText: TextView
    private val actionText: TextView

    /**
     * Android needs FEATURE_CUSTOM_TITLE requested before setContentView and setFeatureInt called
     * after it, so build this object once the content view is set.
     */
    init {

        /**
         * 1,自定义titleBar布局
         * 2,找到这些View
         */
        activity.window.setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.custom_action_bar)
        backIcon = activity.findViewById(R.id.iv_title_back)
        leftText = activity.findViewById(R.id.iv_left)
        actionText = activity.findViewById(R.id.action)
    }

    fun setTitle(title: String?) {
        leftText.text = title
    }

    fun setBackListener(function: (View) -> Unit) {
        // Attaching a back listener also makes the icon visible.
        backIcon.visibility = View.VISIBLE
        backIcon.setOnClickListener(function)
    }

    fun setActionListener(function: (View) -> Unit) {
        actionText.setOnClickListener(function)
    }
}
