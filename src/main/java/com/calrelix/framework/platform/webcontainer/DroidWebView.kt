package com.calrelix.framework.platform.webcontainer

import android.content.Context
import android.util.AttributeSet
import android.util.Log
import android.webkit.WebView
import android.webkit.WebViewClient
import com.calrelix.framework.manager.ActivityStack

/**
 * The web component
 */
class DroidWebView : WebView {


    // the load timeout (millisecond)
    private val timeoutMillis: Long = 1000 * 20

    var client: WebViewClient? = null
    // bumped by the client when a page finishes or fails, so a pending timeout can tell the load is over
    @Volatile
    var loadUrlTimeout: Int = 0

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle)

    override fun loadUrl(url: String) {
        // remember the current load sequence number
        val timeoutHash = this.loadUrlTimeout
        // task to run when the load times out
        val timeoutRunnable = Runnable {
            stopLoading()
            Log.d("qdzg", "DroidWebView: TIMEOUT ERROR!")
            client?.onReceivedError(this, WebViewClient.ERROR_CONNECT, "The connection to the server was unsuccessful.", url)
        }
        val timeoutTask = TimeoutTask(this, timeoutHash, timeoutRunnable)
        val context = ActivityStack.instance.topActivity
        context.runOnUiThread(LoadUrlTask(url, timeoutTask, this))
    }

    override fun setWebViewClient(client: WebViewClient?) {
        this.client = client
        super.setWebViewClient(client)
    }


    /**
     * the thread to calculate timeout
     *
     * @param onTimeout : if timeout , call the execution
     */
    class TimeoutTask(
            val webView: DroidWebView,
            val expectedTimeout: Int,
            val onTimeout: Runnable
    ) : Runnable {

        override fun run() {
            try {
                synchronized(this) {
                    Thread.sleep(webView.timeoutMillis)
                }
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            if (webView.loadUrlTimeout == expectedTimeout) {
                Log.d("qdzg", ">>>>>> Load timeout.")
                val context = ActivityStack.instance.topActivity
                context.runOnUiThread(onTimeout)
            }
        }
    }

    /**
     * Loads the url directly, without the timeout handling of [loadUrl].
     *
     * @param url
     */
    fun loadUrlDirect(url: String) {
        super.loadUrl(url)
    }

    private class LoadUrlTask(
            val url: String,
            val timeoutTask: TimeoutTask,
            val webView: DroidWebView
    ) : Runnable {
        override fun run() {
            if (!url.startsWith("file://") && !url.startsWith("javascript:")) {
                Thread(timeoutTask).start()
            } else {
                Log.d("qdzg", ">>>>>> DON'T NEED START TIMEOUT CALCULAT")
            }
            webView.loadUrlDirect(url)
        }
    }
}
