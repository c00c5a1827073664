/*
 * Sets up the app's WebViews and reacts to their page loads. setupWebView applies fixed settings
 * and builds a user agent that ends with the push registration id. If that id is not ready yet,
 * the agent is built later, when a UserAgentChangeBean arrives on RxBus. The client shows and
 * hides one shared progress bar as pages start and finish. It also bumps the DroidWebView's
 * loadUrlTimeout counter on finish or error, which tells a pending TimeoutTask that the load is
 * over. Custom url schemes are consumed in shouldOverrideUrlLoading. shouldInterceptRequest serves
 * css, js and images from bundled assets, from the serverUrls map, or from a disk cache filled by
 * DownloadTask.
 */
package com.calrelix.framework.platform.webcontainer

import android.annotation.TargetApi
import android.content.pm.ApplicationInfo
import android.graphics.Bitmap
import android.net.Uri
import android.net.http.SslError
import android.os.Build
import android.os.Message
import android.view.View
import android.webkit.CookieManager
import android.webkit.SslErrorHandler
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ProgressBar
import io.reactivex.functions.Consumer
import cn.jpush.android.api.JPushInterface
import com.calrelix.framework.platform.webcontainer.core.DownloadTask
import com.calrelix.framework.platform.webcontainer.core.PluginDispatcher
import com.calrelix.framework.ui.base.BaseApplication
import com.calrelix.framework.util.FileUtils
import com.calrelix.framework.util.PhoneUtils
import com.calrelix.framework.util.RxBus
import com.calrelix.framework.util.SourceLog
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.net.MalformedURLException
import java.net.URI
import java.net.URISyntaxException
import java.net.URL

/**
 * the client of handle changes and errors of the loading html file
 *
 * @param webView The view which hold the client
 */
class DroidWebViewClient( private var webView: DroidWebView? ) : WebViewClient() {

    // called with the url when onPageFinished() executed
    var pageFinishedCallback: ((String) -> Unit )? = null

    companion object {
        private val tag = DroidWebViewClient::class.java.name

        /**
         * The bar is held in the companion, so every client instance shares one bar and the last
         * setProgressBar call wins; showing and hiding do nothing until it is set.
         */
        private var progressBar: ProgressBar? = null

        fun setProgressBar(bar: ProgressBar) {
            DroidWebViewClient.progressBar = bar
        }

        /**
         * set some attrs about the webview
         */
        fun setupWebView(view : WebView) {
            val settings = view.settings
            //设置在Android4.4以上版本webview能够远程调试, 仅限可调试(debuggable)的构建
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                // The infix and binds tighter than !=, so this tests the masked FLAG_DEBUGGABLE
                // bit; remote debugging is on only for debuggable builds.
                WebView.setWebContentsDebuggingEnabled(0 != view.context.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE)
            }

            //支持javascript
            settings.javaScriptEnabled = true
            // 设置可以支持缩放
            settings.setSupportZoom(true)
            //设置自适应屏幕，两者合用
            settings.useWideViewPort = true //将图片调整到适合webview的大小
            settings.loadWithOverviewMode = true // 缩放至屏幕的大小
            settings.domStorageEnabled = true //支持 DOM Storage, LocalStorage

            // 开启插件支持
            settings.pluginState = WebSettings.PluginState.ON
            //5.0以上不允许混合内容, 允许第三方cookie
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
                val cookieManager = CookieManager.getInstance()
                cookieManager.setAcceptThirdPartyCookies(view, true)
            }
            val application = BaseApplication.getInstance()!!
            // The finished agent is cached on the application, and an empty value means it has not
            // been built yet; once it is built, later views just copy it in the else branch.
            if (application.userAgent.isEmpty()) {
                val userId = JPushInterface.getRegistrationID(view.getContext())
                if (userId != null && userId.isNotEmpty()) {
                    // Nothing is inserted between the parts: a base agent "X" with id "abc"
                    // becomes "Xpdsm-uuid/abc".
                    BaseApplication.getInstance()!!.userAgent = settings.userAgentString + "pdsm-uuid/" + userId
                    settings.userAgentString = BaseApplication.getInstance()!!.userAgent
                } else {
                    // Without a registration id, the agent is built when a UserAgentChangeBean is
                    // published; each bean appends to whatever agent these settings hold at that
                    // moment.
                    RxBus.instance.toObservable(UserAgentChangeBean::class.java)
                            .subscribe(UserAgentConsumer(settings), IgnoreErrorConsumer())
                }
            } else {
                settings.userAgentString = BaseApplication.getInstance()!!.userAgent
            }
        }

        /**
         * 不处理异常
         */
        private class IgnoreErrorConsumer : Consumer<Throwable> {
            /**
             * Stream errors are swallowed, so a failure leaves the default user agent in place.
             */
            @Throws(Exception::class)
            override fun accept(throwable: Throwable) {

            }
        }

        /**
         * 获取消息，然后重新设置 userAgent
         */
        private class UserAgentConsumer(val settings : WebSettings) : Consumer<UserAgentChangeBean> {
            @Throws(Exception::class)
            override fun accept(bean: UserAgentChangeBean) {
                // Same build as the direct path, but the id comes from the event.
                BaseApplication.getInstance()!!.userAgent = settings.userAgentString + "pdsm-uuid/" + bean.userId
                settings.userAgentString = BaseApplication.getInstance()!!.userAgent
            }
        }
    }

    override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) {
        SourceLog.logMessage(this, "onFormResubmission--->")
        super.onFormResubmission(view, dontResend, resend)
    }

    /**
     * This locks on the client, so resource callbacks for one client run one at a time.
     */
    @Synchronized
    override fun onLoadResource(view: WebView, url: String) {
        SourceLog.logMessage(this, "onLoadResource--->" + url)
        super.onLoadResource(view, url)
    }

    override fun onPageFinished(view: WebView, url: String) {
        SourceLog.logMessage(this, "onPageFinished--->" + url)
        hideProgressBar()
        // The bump makes the counter differ from the value DroidWebView.loadUrl captured, so the
        // pending TimeoutTask does not report a connection error after its sleep. The javascript:
        // call that follows starts no timeout thread, because LoadUrlTask skips javascript: urls.
        webView!!.loadUrlTimeout++
        view.loadUrl("javascript:if(typeof(pageFlowStart)!='undefined' && pageFlowStart != null){pageFlowStart();}")
        // The custom callback runs after the superclass handler and receives the finished url.
        super.onPageFinished(view, url)

        // call custom  callback
        pageFinishedCallback?.invoke(url)
    }

    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
        SourceLog.logMessage(this, "onPageStarted--->" + url)
        showProgressBar()
        super.onPageStarted(view, url, favicon)
    }

    private fun hideProgressBar() {
        if (progressBar != null) {
            progressBar!!.visibility = View.GONE
        }
    }

    fun showProgressBar() {
        if (progressBar != null) {
            progressBar!!.visibility = View.VISIBLE
        }
    }

    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) {
        SourceLog.logMessage(this, "onReceivedError--->" + failingUrl)
        webView!!.loadUrlTimeout++
        view.loadUrl("file:///android_asset/www/error.html")
    }

    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) {
        // Any certificate error cancels the load instead of proceeding.
        handler.cancel() // 拒绝证书有误的页面
    }


    override fun shouldOverrideUrlLoading(webView: WebView, url: String): Boolean {
        SourceLog.logMessage(this, "shouldOverrideUrlLoading--->" + url)
        if (url.startsWith("callfunction://")) {
            val cmd = url.substring("callfunction://".length)
            PluginDispatcher.dispatchPlugin(webView, cmd)
            return true
        }
        if (url.startsWith("tel:")) {
            if (url.contains(":")) {
                // "tel:12345" splits into ["tel","12345"] and is dialed. "tel:" leaves only
                // ["tel"] once the trailing empty part is dropped, so nothing is dialed, but the
                // url is still consumed.
                val phoneFields = url.split(":".toRegex()).dropLastWhile({ it.isEmpty() }).toTypedArray()
                if (phoneFields.size == 2 && phoneFields[1].isNotEmpty()) {
                    val uri = Uri.parse(url)
                    PhoneUtils.dial(webView.context, uri)
                }
            }// invalid phone url
            return true
        }
        if (url.startsWith("lm://")) {
            try {
                val webUri = URI(url)
                if ("check" == webUri.host) {
                }
            } catch (e: URISyntaxException) {
                SourceLog.logMessage(this, e.toString())
            }

            return true
        }

        // Any other url gets the default handling.
        return super.shouldOverrideUrlLoading(webView, url)
    }

    /**
     * if url path ends with .js .css .png and the url has a query string
     */
    private fun isCacheableResource(url: String): Boolean {
        try {
            val path = URL(url).path
            return (path.endsWith(".js") || path.endsWith(".css") || path.endsWith(".png"))
                    && url.contains("?")
        } catch (e: MalformedURLException) {
            // ignore
        }

        return false
    }


    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {

        // This request-based entry point forwards the url string to the string overload, so both
        // callback forms share one path.
        if (request?.url == null) {
            return super.shouldInterceptRequest(view, request)
        }

        val url = request?.url.toString()

        return shouldInterceptRequest(view!!, url)
    }

    /** load css/js/image with local asset file */
    override fun shouldInterceptRequest(view: WebView, requestUrl: String): WebResourceResponse? {
        SourceLog.logMessage(this, "shouldInterceptRequest--->" + requestUrl)

        val context = view.context

        // The type is chosen by substring anywhere in the url, and the first match in this order
        // wins: "/lib.js?i=.png" gives application/javascript. A url with none of these suffixes
        // gets an empty type.
        val mimeType = when {
            requestUrl.contains(".js") -> "application/javascript"
            requestUrl.contains(".css") -> "text/css"
            requestUrl.contains(".png") -> "image/png"
            requestUrl.contains(".gif") -> "image/gif"
            requestUrl.contains(".jpg") || requestUrl.contains(".jpeg") -> "image/jpeg"
            else -> ""
        }


        if (requestUrl.startsWith("file:///android_asset/www/css/")
                || requestUrl.startsWith("file:///android_asset/www/images/")
                || requestUrl.startsWith("file:///android_asset/www/js/")) {
            SourceLog.logTagged(this, tag, "startWithFile://")
            var url = requestUrl.substring(requestUrl.indexOf("www/"))

            if (url.contains("?")) {
                val index = url.indexOf("?")
                //去掉参数
                url = url.substring(0, index)
            }
            try {
                return WebResourceResponse(mimeType, "UTF-8", context.assets.open(url))
            } catch (e: Exception) {
                // A missing asset falls through to the default handling at the end.
                SourceLog.logException(this, e)
            }
        } else {
            // The key is the text after the last '/', query included: ".../a.css?v=1" gives
            // "a.css?v=1".
            val fileName = requestUrl.trim().substring(requestUrl.lastIndexOf("/") + 1, requestUrl.length)

            SourceLog.logMessage(this, "aaaaaaaaa     $fileName")
            // try load local css/js/images
            val localPath = BaseApplication.getInstance()!!.serverUrls[fileName]
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                if (localPath != null) {
                    try {
                        val wrap = WebResourceResponse(mimeType, "UTF-8", context.assets.open(localPath))
                        SourceLog.logMessage(this, "aaaaaaaaa     加载成功")
                        return wrap
                    } catch (e: Exception) {
                        SourceLog.logException(this, e)
                    }
                } else if ( isCacheableResource (requestUrl) ) {
                    SourceLog.logMessage(this, "使用本地缓存")
                    // try load remote css/js/images
                    val saveDir = BaseApplication.getInstance()!!.webCacheDir
                    val resourceName = FileUtils.extractResourceName(requestUrl)
                    val path = saveDir + resourceName

                    val f = File(path)
                    // An empty cache file counts as a miss and is downloaded again.
                    if (f.exists() && f.length() > 0) { // use cache data
                        SourceLog.logMessage(this, ">>>>>> Use cache res:" + resourceName)

                        val stream = try {
                            FileInputStream(f)
                        } catch (e: FileNotFoundException) {
                            SourceLog.logMessage(this, e.toString())
                            null
                        }
                        // If opening the file fails, the response carries a null stream.
                        return WebResourceResponse(mimeType, "UTF-8", stream)
                    } else {
                        SourceLog.logMessage(this, ">>>>>> Download res:" + resourceName)
                        // The download runs on its own and only helps later requests; this request
                        // still falls through to the network below.
                        DownloadTask(requestUrl, saveDir).execute(path)
                    }
                }
            }
        }

        // Anything not served locally is loaded by the default WebView handling.
        return super.shouldInterceptRequest(view, requestUrl)

    }


}
