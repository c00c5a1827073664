/*
 * Hosts a web page in a WebView and passes navigation events between the page and the activity.
 * onCreate reads the start url, title and notification extras, then setupWebView installs the
 * client and loads the page, while onNewIntent loads a new url. A notification key reaches the
 * page's onClickNotify once, either after the next page load or at once when no new url arrives. A
 * name from setBackCallback turns the next back press into a success event for the page; otherwise
 * back walks WebView history.
 */
package com.calrelix.framework.platform.webcontainer.core

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import com.calrelix.framework.R
import com.calrelix.framework.platform.webcontainer.DroidWebView
import com.calrelix.framework.platform.webcontainer.DroidWebViewClient
import com.calrelix.framework.platform.webcontainer.bean.CallBackBean
import com.calrelix.framework.platform.webcontainer.bean.SuccessCallBack
import com.calrelix.framework.ui.base.BaseActivity
import com.calrelix.framework.util.JsonUtils
import com.calrelix.framework.util.SourceLog

open class PageFlowActivity : BaseActivity() {

    /**
     * Prefix of the page function called on the next back press. setBackCallback sets it, and it
     * is cleared after one use.
     */
    private var jsCallbackName: String? = null

    private var loadUrl: String? = null
    private var title: String? = null
    private var hiddenTitle: String? = null

    /**
     * Pending notification from the intent. sendNotifyClick delivers keyValue and then resets both
     * fields, so the page gets it only once.
     */
    private var fromNotify = false
    private var keyValue = ""

    /**
     * Calls onClickNotify only when the page defines it. keyValue a'b is sent as
     * onClickNotify('a\'b').
     */
    private fun sendNotifyClick() {
        val webView = this.findViewById<DroidWebView>(R.id.pageFlowWebView)
        webView.loadUrl("javascript:if(typeof(onClickNotify)!='undefined' && onClickNotify != null){onClickNotify('${escapeJsString(keyValue)}');}")
        fromNotify = false
        keyValue = ""
    }

    fun loadPageUrl(url: String) {
        DroidWebViewClient.setProgressBar(this.findViewById(R.id.loadingDialogView))

        if (url.isEmpty()) return

        // The http prefix also matches https. Any other non-empty value loads the stored loadUrl
        // instead, so about:blank reloads the start page.
        if (url.startsWith("http") || url.startsWith("file://"))
            this.findViewById<DroidWebView>(R.id.pageFlowWebView).loadUrl(url)
        else this.findViewById<WebView>(R.id.pageFlowWebView).loadUrl(loadUrl!!)
    }

    /**
     * Flags saved on entering full screen. If full screen was never entered this is still 0, so
     * leaving clears all flags.
     */
    private var savedSystemUiVisibility: Int = 0
    private var showTitle: Boolean = false
    override fun isCustomBarEnabled(): Boolean {
        return showTitle
    }

    /**
     * Only the string 1 enters full screen: it saves the flags, applies low-profile and fullscreen
     * flags on Lollipop and later, and locks sensor landscape. Any other value restores the saved
     * flags and locks portrait.
     */
    fun setFullScreen(fullscreen: String) {

        val reqOrientation: Int

        if (fullscreen == "1") { // full screen

            savedSystemUiVisibility = window.decorView.systemUiVisibility
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.decorView.systemUiVisibility = (View.SYSTEM_UI_FLAG_LOW_PROFILE
                        or View.SYSTEM_UI_FLAG_FULLSCREEN)
            }

            reqOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                window.decorView.systemUiVisibility = savedSystemUiVisibility
            }

            reqOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }

        this.requestedOrientation = reqOrientation
    }

    protected fun setStartUrl(url: String) {
        this.loadUrl = url
    }


    /**
     * When a name is registered, this consumes the press and returns true: for the name cb it
     * sends cbSuccessEvent('<json>') with result code 0. The name is cleared either way, so the
     * next press navigates. A name that fails isJsIdentifier sends nothing but still consumes the
     * press.
     */
    open fun handleJsBackPress(): Boolean {

        if (jsCallbackName != null) {
            SourceLog.logMessage(this, "PageFlowFragment.backPress $jsCallbackName")

            val webView = this.findViewById<DroidWebView>(R.id.pageFlowWebView)
            var callbackName = jsCallbackName!!

            if (isJsIdentifier(callbackName)) {
                CallBackBean(WebPluginBase.RESULT_SUCCESS,SuccessCallBack()).apply{
                    val resultStr = JsonUtils.toJson(this)
                    webView.loadUrl(String.format("javascript:%sSuccessEvent('%s')",
                        callbackName,
                        escapeJsString(resultStr)))

                }
            }
            jsCallbackName = null
            return true
        } else {
            return false
        }
    }

    /**
     * Loads a non-empty prevStepUrl from results with request code 1000, such as the one
     * finishWithResult sets in a child. The result code is not checked.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1000 && data != null) {
            val prevStepUrl = data.getStringExtra("prevStepUrl")
            if (prevStepUrl != null && "" != prevStepUrl) {
                loadPageUrl(prevStepUrl)
            }
        }
    }

    override fun onBackPressed() {
        if (handleJsBackPress()) return
        if (this.findViewById<WebView>(R.id.pageFlowWebView).canGoBack()) {
            this.findViewById<WebView>(R.id.pageFlowWebView).goBack()
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Read before setContentView so that isCustomBarEnabled already reports it when the layout
        // is set.
        showTitle = intent.getBooleanExtra("showTitle", false)
        setContentView(R.layout.activity_page_flow)
        // Must run before setupWebView, which loads loadUrl and sets the title from the fields
        // read here.
        readIntentExtras()
        setupWebView()
    }

    override fun onNewIntent(intent: Intent?) {
        println("onNewIntent")
        super.onNewIntent(intent)
        var newUrl = intent?.getStringExtra("loadUrl") ?: ""
        loadUrl = newUrl
        loadPageUrl(newUrl)

        fromNotify = intent?.getBooleanExtra("fromNotify", false) ?: false
        keyValue = intent?.getStringExtra("keyValue") ?: ""

        // with a new url, the notify goes to the new page once it has finished loading
        if (fromNotify && newUrl.isEmpty()) sendNotifyClick()
    }


    /**
     * A missing or empty loadUrl extra keeps any earlier value, such as one from setStartUrl. Only
     * the exact string true in hiddenTitle blanks the title.
     */
    open fun readIntentExtras() {
        val url = intent.getStringExtra("loadUrl")
        if (url != null && url.length > 0) {
            loadUrl = url
        }
        hiddenTitle = intent.getStringExtra("hiddenTitle")
        title = intent.getStringExtra("title")

        fromNotify = intent.getBooleanExtra("fromNotify", false)
        keyValue = intent.getStringExtra("keyValue") ?: ""

        //Hide title
        if ("true" == hiddenTitle) {
            titleBar?.setTitle("")
        }

    }

    protected fun setupWebView() {
        val webViewClient = DroidWebViewClient(this.findViewById(R.id.pageFlowWebView))
        this.findViewById<WebView>(R.id.pageFlowWebView).setWebViewClient(webViewClient)
        // Runs after each page load. Because sendNotifyClick resets fromNotify, only the first
        // load after a notification sends it.
        webViewClient.pageFinishedCallback = {
            if (fromNotify) sendNotifyClick()
        }
        DroidWebViewClient.setProgressBar(this.findViewById(R.id.loadingDialogView))
        DroidWebViewClient.setupWebView(this.findViewById(R.id.pageFlowWebView))

        loadUrl?.let { loadPageUrl(it) }
        title?.let { setTitleText(it) }
    }

    fun setBackCallback(id: String, page: String) {
        jsCallbackName = id
    }

    /**
     * Allows only letters, digits, _ and $, so nothing but a name is spliced into the script: cb_1
     * passes, while a.b and x() fail.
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

    /**
     * Returns url under prevStepUrl with RESULT_OK and closes this activity. A PageFlowActivity
     * caller ignores a null or empty url.
     */
    fun finishWithResult(url: String?) {
        val data = Intent()
        data.putExtra("prevStepUrl", url)
        setResult(Activity.RESULT_OK, data)
        finish()
    }
}
