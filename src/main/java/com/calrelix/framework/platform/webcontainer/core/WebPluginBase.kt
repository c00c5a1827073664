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
    var baseActivity: BaseActivity = ActivityStack.instance.topActivity as BaseActivity
        protected set
    protected var activityManager: ActivityStack = ActivityStack.instance
    protected var stack: Stack<Activity> = ActivityStack.stack

    companion object {
        const val RESULT_SUCCESS = 0
        const val RESULT_FAIL = -1
    }
    protected var spu: PrefsHelper = PrefsHelper.instance

     fun callback(
        webView: WebView,
        id: String,
        ret: Int,
        result: Any?
    ) {
        val resultStr = JsonUtils.toJson2(
            CallBackBean(
                ret,
                result
            )
        )
        if (!isJsIdentifier(id)) return
        val jscode = String.format(
            "javascript:%sSuccessEvent('%s')",
            id,
            escapeJsString(resultStr)
        )
        webView.loadUrl(jscode)
    }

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
        return spu.getString(key)
    }

    protected fun getBolean(key:String):Boolean{
        return spu.getBoolean(key)
    }

    protected fun  get(key:String, secKey:String?):String?{
        return spu.getString(key, secKey)
    }

    protected fun save(key:String, value:String){
        spu.putString(key, value)
    }

    protected fun save(key:String, value:Boolean?){
        spu.putBoolean(key, value!!)
    }

    protected fun failBack(webView: WebView, id: String) {
        failBack(webView, id, null)
    }

    protected fun successBack(webView: WebView, id: String) {
        successBack(webView, id, SuccessCallBack())
    }
}
