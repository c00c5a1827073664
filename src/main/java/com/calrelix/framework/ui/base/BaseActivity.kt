/*
 * Base activity that registers each screen with ActivityStack for its lifetime, optionally goes
 * full screen, and makes sure the application's one-time startup has run. Each setContentView
 * overload wraps the content in the same three steps: apply the theme and window features, set the
 * content, then build the TitleBar and wire its back and action clicks to onBackClick and
 * onActionClick. Subclasses turn the custom bar off with isCustomBarEnabled, which skips both the
 * theme and title bar steps, so titleBar stays null and setTitleText does nothing.
 */
package com.calrelix.framework.ui.base

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import com.calrelix.framework.R
import com.calrelix.framework.manager.ActivityStack
import com.calrelix.framework.titlebar.TitleBar
import com.calrelix.framework.util.StatusBarUtils

open class BaseActivity : FragmentActivity() {
    /**
     * Removes this activity from the stack as soon as finish is called, before onDestroy runs.
     */
    override fun finish() {
        super.finish()
        ActivityStack.instance.remove(this)
    }

    fun onBackClick() {
        finish()
    }

    open fun onActionClick() {

    }

    /**
     * Uses !! on the application instance, so it expects BaseApplication.onCreate to have run
     * already.
     */
    open fun ensureApplicationStarted(){
        BaseApplication.getInstance()!!.ensureStarted()
    }

    var titleBar: TitleBar? = null
        private set

    open fun isFullScreen(): Boolean {
        return false
    }

    open fun isCustomBarEnabled(): Boolean {
        return true
    }

    /**
     * Should run only after the content is set, which is the order the setContentView overrides
     * use.
     */
    fun setupTitleBar(){
        if (!isCustomBarEnabled()) return
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        titleBar = TitleBar(this)
        titleBar!!.setBackListener { onBackClick() }
        titleBar?.setActionListener { onActionClick() }
    }

    fun setTitleText(titleText: String?) {
        titleBar?.setTitle(titleText)
    }

    fun applyTheme() {
        if (!isCustomBarEnabled()) return
        setTheme(R.style.common_activity_theme)
        // Window features have to be requested before any content is added to the window, which is
        // why every setContentView override calls this before super.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE or Window.FEATURE_INDETERMINATE_PROGRESS)
        StatusBarUtils.setStatusBarColor(this,R.color.base_action_bar_bg)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pushes after super.onCreate so the activity is fully created before it is registered.
        ActivityStack.instance.push(this)
        // FLAG_FULLSCREEN hides the status bar while this window is shown.
        if (isFullScreen()) window
            .setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN
            )
        ensureApplicationStarted()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Also removes here, for activities destroyed without calling finish.
        ActivityStack.instance.remove(this)
    }

    override fun setContentView(layoutResID: Int) {
        applyTheme()
        super.setContentView(layoutResID)
        setupTitleBar()
    }

    override fun setContentView(view: View?) {
        applyTheme()
        super.setContentView(view)
        setupTitleBar()
    }

    override fun setContentView(view: View?, params: ViewGroup.LayoutParams?) {
        applyTheme()
        super.setContentView(view, params)
        setupTitleBar()
    }

}
