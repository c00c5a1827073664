/*
 * Base class for reflectively created plugins. It captures the top activity, the activity stack
 * and the preferences helper when constructed, and it sends results back to the page. callback
 * wraps a result code and payload in a CallBackBean, serializes it to JSON, and calls the page
 * function named id followed by SuccessEvent. successBack and failBack differ only in the code
 * they send, 0 or -1, and the get and save helpers wrap PrefsHelper.
 */
package com.calrelix.framework.platform.webcontainer.core

import android.app.Activity
import android.webkit.WebView
import com.calrelix.framework.manager.ActivityStack
import com.calrelix.framework.platform.webcontainer.bean.CallBackBean
import com.calrelix.framework.platform.webcontainer.bean.SuccessCallBack
import com.calrelix.framework.ui.base.BaseActivity
import com.calrelix.framework.util.JsonUtils
import com.calrelix.framework.util.PrefsHelper
import java.util.Stack

open class WebPluginBase {
    /**
     * Read at construction, so it is whichever activity is on top when the plugin is instantiated.
     * The cast requires that activity to be a BaseActivity.
     */
    var baseActivity: BaseActivity = ActivityStack.instance.topActivity as BaseActivity
        protected set
    protected var activityStack: ActivityStack = ActivityStack.instance
    protected var stack: Stack<Activity> = ActivityStack.stack

    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_FAIL = -1
    }
    protected var prefs: PrefsHelper = PrefsHelper.instance

     fun callback(
        webView: WebView,
        id: String,
        ret: Int,
        result: Any?
    ) {
        val resultStr = JsonUtils.toJson(
            CallBackBean(
                ret,
                result
            )
        )
        // Ids that are not plain identifiers send nothing, so only a name is spliced into the url.
        if (!isJsIdentifier(id)) return
        val jscode = String.format(
            "javascript:%sSuccessEvent('%s')",
            id,
            escapeJsString(resultStr)
        )
        webView.loadUrl(jscode)
    }

    /**
     * Uses the same name check and escaping as PageFlowActivity, applied here to id and to the
     * JSON result; a " in the JSON becomes \" and an apostrophe becomes \'.
     */
    private fun isJsIdentifier(name: String): Boolean =
        name.isNotEmpty() && name.all { it.isLetterOrDigit() || it == '_' || it == '$' }

    private fun escapeJsString(value: String): String {
        val sb = StringBuilder(value.length + 16)
        for (c in value) {
            when (c) {
                '\\' -> sb.append("\\\\")
                '\'' -> sb.append("\\'")
                '"' -> sb.append("\\\"")
                '\n' -> sb.append("\\n")
                '\r' -> sb.append("\\r")
                '%' -> sb.append("\\u0025")
                '<' -> sb.append("\\u003c")
                '>' -> sb.append("\\u003e")
                '\u2028' -> sb.append("\\u2028")
                '\u2029' -> sb.append("\\u2029")
                else -> sb.append(c)
            }
        }
        return sb.toString()
    }

     fun failBack(webView: WebView, id: String, result: Any? = null) {
        callback(webView, id, RESULT_FAIL, result)
    }
      fun successBack(webView: WebView, id: String, result: Any? = SuccessCallBack()) {
        callback(webView, id, RESULT_SUCCESS, result)
    }



    protected fun get(key:String):String?{
        return prefs.getString(key)
    }

    protected fun getBoolean(key:String):Boolean{
        return prefs.getBoolean(key)
    }

    protected fun  get(key:String, default:String?):String?{
        return prefs.getString(key, default)
    }

    protected fun save(key:String, value:String){
        prefs.putString(key, value)
    }

    protected fun save(key:String, value:Boolean?){
        prefs.putBoolean(key, value!!)
    }

    /**
     * These overloads take no result: failBack sends a null payload, and successBack sends a
     * default SuccessCallBack.
     */
    protected fun failBack(webView: WebView, id: String) {
        failBack(webView, id, null)
    }

    protected fun successBack(webView: WebView, id: String) {
        successBack(webView, id, SuccessCallBack())
    }
}
