/*
 * Handles navigation requests from page script for the page-flow container. nextStepJson either
 * opens a new PageFlowActivity with the URL and title options as extras, or loads the URL in
 * place. prevStep finishes the current PageFlowActivity with a result URL, and openUrl hands a URL
 * to whichever app handles ACTION_VIEW. registerKeyBackListener passes this call's callBackId to
 * the activity. Steps that call PageFlowActivity methods run only when baseActivity is a
 * PageFlowActivity; otherwise they do nothing.
 */
package com.calrelix.framework.platform.webcontainer.plugins

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.webkit.WebView
import com.google.gson.Gson
import com.calrelix.framework.platform.webcontainer.bean.FailedCallBack
import com.calrelix.framework.platform.webcontainer.bean.PluginFailedCallBack
import com.calrelix.framework.platform.webcontainer.bean.PluginSuccessCallBack
import com.calrelix.framework.platform.webcontainer.bean.urlprocessuplugin.params.UrlProcessPluginNextStepJsonParams
import com.calrelix.framework.platform.webcontainer.bean.urlprocessuplugin.params.UrlProcessPluginOpenUrlParams
import com.calrelix.framework.platform.webcontainer.bean.urlprocessuplugin.params.UrlProcessPluginPrevStepParams
import com.calrelix.framework.platform.webcontainer.core.PageFlowActivity
import com.calrelix.framework.platform.webcontainer.core.WebPluginBase
import com.calrelix.framework.util.JsonUtils
import java.util.regex.Pattern

class UrlProcessPlugin : WebPluginBase() {
    fun nextStepJson(callBackId: String, webView: WebView, arguments: Array<String>?) {
        arguments?.let {
            val params = JsonUtils.fromJson(
                it[0],
                UrlProcessPluginNextStepJsonParams::class.java
            )
            val intent = Intent(baseActivity, PageFlowActivity::class.java)
            // isPush chooses between two paths. One starts a new PageFlowActivity for result with
            // request code 1000, carrying the loadUrl, isPush, showTitle and title extras. The
            // other reloads the current PageFlowActivity through loadPageUrl.
            if (params.isPush) {
                intent.putExtra("loadUrl", params.url)
                intent.putExtra("isPush", params.isPush)
                intent.putExtra("showTitle", params.showTitle)
                intent.putExtra("title", params.title)
                baseActivity.startActivityForResult(intent, 1000)
            } else {
                if (baseActivity is PageFlowActivity) {
                    (baseActivity as PageFlowActivity).loadPageUrl(params.url!!)
                }
            }
        }
    }

    fun openUrl(callBackId: String, webView: WebView, arguments: Array<String>?) {
        // Elvis binds tighter than <=, so this reads (length ?: 0) <= 0. A null or empty first
        // argument, such as "" with length 0, fails as "argument" before any parsing.
        if (arguments == null || arguments[0]?.length ?: 0 <= 0) {
            failBack(webView, callBackId, PluginFailedCallBack("argument"))
        } else {
            try {
                // Parses with a fresh Gson instead of JsonUtils. Any app able to view the URI is
                // launched, and success is reported once startActivity returns.
                val openUrlParams = Gson().fromJson(arguments[0], UrlProcessPluginOpenUrlParams::class.java)
                val uri = Uri.parse(openUrlParams.url)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                baseActivity.startActivity(intent)
                successBack(webView, callBackId,PluginSuccessCallBack())
            } catch (e: Exception) {
                // The pattern matches every whitespace run, so replaceAll strips all spaces, tabs
                // and line breaks from the stack trace. The trace is sent as one unbroken string
                // with code -999.
                val p = Pattern.compile("\\s*|\t|\r|\n")
                val m = p.matcher(Log.getStackTraceString(e))
                val errorMsg = m.replaceAll("")
                failBack(webView, callBackId, PluginFailedCallBack(errorMsg,-999))
            }

        }
    }

    fun prevStep(callBackId: String, webView: WebView, arguments: Array<String>?) {
        if (arguments == null) {
            failBack(webView, callBackId, FailedCallBack("argument"))
        } else {
            // The url field of the JSON becomes the activity result passed to finishWithResult; no
            // callback is sent for this callBackId.
            val result = JsonUtils.fromJson(arguments[0], UrlProcessPluginPrevStepParams::class.java).url
            if (baseActivity is PageFlowActivity) {
                (baseActivity as PageFlowActivity).finishWithResult(result)
            }
        }
    }

    fun registerKeyBackListener(callBackId: String, webView: WebView, arguments: Array<String>?) {
        // Passes this call's callBackId with an empty string to setBackCallback; no reply is sent
        // at registration time.
        if (baseActivity is PageFlowActivity) {
            (baseActivity as PageFlowActivity).setBackCallback(callBackId, "")
        }
    }


}
