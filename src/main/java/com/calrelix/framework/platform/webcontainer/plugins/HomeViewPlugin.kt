/*
 * Bridges page-script calls to native UI on the hosting activity: a confirm dialog, a short toast,
 * a full-screen switch and an app badge count. Each method takes a callBackId, the calling WebView
 * and the raw argument strings, parses arguments[0] as JSON where needed, and answers through
 * successBack or failBack from WebPluginBase. setAppBadge writes the count under NOTIFY_COUNT in
 * PrefsHelper and pushes it to JPush. getAppBadge reads that same key back, so the two share that
 * stored value. confirm answers later, from a button listener, after its dialog is shown.
 */
package com.calrelix.framework.platform.webcontainer.plugins

import android.content.DialogInterface
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import cn.jpush.android.api.JPushInterface
import com.calrelix.framework.platform.webcontainer.bean.FailedCallBack
import com.calrelix.framework.platform.webcontainer.bean.homeviewplugin.callback.HomeViewPluginConfirmCallBack
import com.calrelix.framework.platform.webcontainer.bean.homeviewplugin.callback.HomeViewPluginGetAppBadgeCallBack
import com.calrelix.framework.platform.webcontainer.bean.homeviewplugin.callback.HomeViewPluginRotateCallBackBean
import com.calrelix.framework.platform.webcontainer.bean.homeviewplugin.params.HomeViewPluginConfirmParams
import com.calrelix.framework.platform.webcontainer.bean.homeviewplugin.params.HomeViewPluginSetAppBadgeParams
import com.calrelix.framework.platform.webcontainer.core.PageFlowActivity
import com.calrelix.framework.platform.webcontainer.core.WebPluginBase
import com.calrelix.framework.util.JsonUtils
import com.calrelix.framework.util.PrefsHelper

class HomeViewPlugin : WebPluginBase() {
    /**
     * Builds a dialog from the JSON in arguments[0] and answers asynchronously: the callback fires
     * when a button is pressed, with "cancel" from the negative button or "confirm" from the
     * positive one. Parse errors land in the catch and are reported as "argument".
     */
    fun confirm(callBackId: String, webView: WebView, arguments: Array<String>?) {
        if (arguments == null) {
            failBack(webView, callBackId, FailedCallBack("argument"))
        } else {
            try {
                val confirmParams = JsonUtils.fromJson(arguments[0], HomeViewPluginConfirmParams::class.java)
                val builder = AlertDialog.Builder(baseActivity)
                // The title is set only when non-empty, so an empty title gives a dialog with just
                // the message. A null title throws on !!, and the catch reports that as an
                // argument failure.
                if (confirmParams.title!!.length > 0) {
                    builder.setTitle(confirmParams.title)
                }
                builder.setMessage(confirmParams.message)
                builder.setCancelable(confirmParams.canCancelOutSide)
                // The negative button is added only for a non-null, non-empty label, so a dialog
                // can carry the confirm button alone.
                confirmParams.cancelButton?.let {
                    if (!it.isNullOrEmpty())
                        builder.setNegativeButton(confirmParams.cancelButton) { dialog, which ->
                            successBack(
                                webView,
                                callBackId,
                                HomeViewPluginConfirmCallBack("cancel")
                            )
                        }
                }
                builder.setPositiveButton(confirmParams.confirmButtons) { dialog, _ ->
                    successBack(
                        webView,
                        callBackId,
                        HomeViewPluginConfirmCallBack("confirm")
                    )
                }
                val alertDialog = builder.create()
                alertDialog.show()
            } catch (e: Exception) {
                failBack(webView, callBackId, FailedCallBack("argument"))
            }
        }
    }

    /**
     * Returns the count most recently stored under NOTIFY_COUNT by setAppBadge; the argument array
     * is not read.
     */
    fun getAppBadge(callBackId: String, webView: WebView, arguments: Array<String>?) {
        val notifyCount = PrefsHelper.instance.getInt("NOTIFY_COUNT")
        successBack(webView, callBackId, HomeViewPluginGetAppBadgeCallBack(notifyCount))
    }

    fun rotate(callBackId: String, webView: WebView, arguments: Array<String>?) {
        if (arguments == null) {
            failBack(webView, callBackId, FailedCallBack("argument"))
        } else {
            // Full-screen switching runs only when the host is a PageFlowActivity. The raw
            // arguments[0] string goes to setFullScreen unparsed and is echoed back in the success
            // payload.
            if (baseActivity is PageFlowActivity) {
                (baseActivity as PageFlowActivity).setFullScreen(arguments[0])
                successBack(
                    webView,
                    callBackId,
                    HomeViewPluginRotateCallBackBean(arguments[0])
                )
            } else {
                failBack(webView, callBackId)
            }
        }
    }

    fun setAppBadge(callBackId: String, webView: WebView, arguments: Array<String>?) {
        if (arguments == null) {
            failBack(webView, callBackId, FailedCallBack("argument"))
            return
        }
        try {
            // The count is written to NOTIFY_COUNT first, which is what getAppBadge later returns.
            // It is then applied as the launcher badge through JPush with the base activity as
            // context.
            val setAppBadgeParams = JsonUtils.fromJson(arguments[0], HomeViewPluginSetAppBadgeParams::class.java)
            val notifyCount = setAppBadgeParams.badgeNum
            PrefsHelper.instance.putInt("NOTIFY_COUNT", notifyCount)
            JPushInterface.setBadgeNumber(baseActivity, notifyCount)
            successBack(webView, callBackId)
        } catch (e: Exception) {
            failBack(webView, callBackId, FailedCallBack("argument"))
        }
    }

    fun toast(callBackId: String, webView: WebView, arguments: Array<String>?) {
        if (arguments == null) {
            failBack(webView, callBackId, FailedCallBack("argument"))
        } else {
            try {
                // Reuses the confirm parameter class and reads only message. Success is reported
                // right after the short toast is shown, without waiting for it to disappear.
                val confirmParams = JsonUtils.fromJson(arguments[0], HomeViewPluginConfirmParams::class.java)

                Toast.makeText(baseActivity, confirmParams.message, Toast.LENGTH_SHORT).show()

                successBack(webView, callBackId)
            } catch (e: Exception) {
                failBack(webView, callBackId, FailedCallBack("argument"))
            }
        }
    }
}
