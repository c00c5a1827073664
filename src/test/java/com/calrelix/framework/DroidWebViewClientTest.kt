/*
 * Tests the page's web view client by calling its callbacks directly, as a WebView would, on a
 * PageFlowActivity that Pages opens. Outcomes are read back through Pages.loaded, which first runs
 * the main thread's queued work, and through Robolectric shadows. The cases cover link overriding,
 * SSL errors, the progress view, the JavaScript sent after a load, the load timeout, local serving
 * and caching of resources, and the user agent.
 */
package com.calrelix.framework

import android.content.Intent
import android.net.Uri
import android.net.http.SslCertificate
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebSettings
import cn.jpush.android.api.JPushInterface
import com.calrelix.framework.ui.base.BaseApplication
import com.sun.net.httpserver.HttpServer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.io.IOException
import java.net.InetSocketAddress
import java.util.concurrent.atomic.AtomicInteger

@RunWith(RobolectricTestRunner::class)
class DroidWebViewClientTest {
    /**
     * JUnit builds a new instance for each test, so every test gets its own freshly opened page
     * and client.
     */
    private val page = Pages.open(Intent().putExtra("loadUrl", "https://example.com/a.html"))
    private val webView = Pages.webView(page)
    private val client = webView.client!!
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun linksDialSwallowOrGoTheDefaultWay() {
        // A tel: link is taken over and becomes a dial intent carrying the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"))
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:123"), dial.data)
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "lm://check"))
        assertNull(shadowOf(app).nextStartedActivity)
        // An ordinary https link returns false, leaving the WebView to load it itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/b.html"))
    }

    @Test
    fun anSslErrorCancelsTheLoad() {
        val handler = SslErrorHandler()
        client.onReceivedSslError(webView, handler, SslError(SslError.SSL_UNTRUSTED, null as SslCertificate?, "https://x/"))
        assertTrue(shadowOf(handler).wasCancelCalled())
    }

    @Test
    fun progressShowsWhileThePageLoadsAndTheFinishCallsThePage() {
        val bar = page.findViewById<View>(R.id.loadingDialogView)
        client.onPageStarted(webView, "https://example.com/a.html", null)
        assertEquals(View.VISIBLE, bar.visibility)
        client.onPageFinished(webView, "https://example.com/a.html")
        assertEquals(View.GONE, bar.visibility)
        // After the finish, the client sends the page a guarded call to pageFlowStart, made only
        // if the page defines it.
        assertEquals("javascript:if(typeof(pageFlowStart)!='undefined' && pageFlowStart != null){pageFlowStart();}", Pages.loaded(page))

        // Opened from a notification, the finish calls onClickNotify instead, with keyValue
        // escaped for the single-quoted string: {"id":7} arrives as {\"id\":7}.
        val notified = Pages.open(Intent().putExtra("loadUrl", "https://example.com/a.html").putExtra("fromNotify", true).putExtra("keyValue", """{"id":7}"""))
        Pages.webView(notified).client!!.onPageFinished(Pages.webView(notified), "https://example.com/a.html")
        assertEquals("javascript:if(typeof(onClickNotify)!='undefined' && onClickNotify != null){onClickNotify('{\\\"id\\\":7}');}", Pages.loaded(notified))
    }

    @Test
    fun aLoadThatNeitherFinishesNorFailsIn20SecondsShowsTheErrorPage() {
        client.onPageFinished(webView, "https://example.com/a.html")
        // This second page is never told that its load finished or failed.
        val slow = Pages.open(Intent().putExtra("loadUrl", "https://example.com/slow.html"))
        // Waits one second past the 20-second limit in real time, so this test takes over 21
        // seconds.
        Thread.sleep(21000)
        assertEquals("file:///android_asset/www/error.html", Pages.loaded(slow))
        // the finish cancelled the first page's timer, and its javascript: load started none
        assertEquals("javascript:if(typeof(pageFlowStart)!='undefined' && pageFlowStart != null){pageFlowStart();}", Pages.loaded(page))
    }

    @Test
    fun appAssetsAndServerResourcesAreServedLocally() {
        val css = app.assets.open("www/css/common.css").reader().readText()
        // The query string does not stop an app asset from being matched and served with its CSS
        // type.
        val local = client.shouldInterceptRequest(webView, "file:///android_asset/www/css/common.css?v=3")!!
        assertEquals("text/css", local.mimeType)
        assertEquals(css, local.data.reader().readText())
        // A remote file named in the app's serverUrls is answered from the bundled asset instead
        // of the network.
        val remote = client.shouldInterceptRequest(webView, "https://cdn.example.com/lib/common.css")!!
        assertEquals(css, remote.data.reader().readText())
    }

    @Test
    fun aRemoteScriptIsDownloadedIntoTheWebCacheThenServedFromItButACutDownloadIsNotKept() {
        val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        val requests = AtomicInteger()
        server.createContext("/") { exchange ->
            val body = "var v = 2;".toByteArray()
            // The first response writes 5 of its 10 bytes, then the exception ends the exchange
            // mid-body.
            if (requests.getAndIncrement() == 0) { // the first download is cut off
                exchange.sendResponseHeaders(200, 0)
                exchange.responseBody.apply { write(body, 0, 5); flush() }
                throw IOException("connection lost")
            }
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
        }
        server.start()
        try {
            val url = "http://127.0.0.1:${server.address.port}/static/resources/js/app.js?v=2"
            val cacheDir = BaseApplication.getInstance()!!.webCacheDir
            // A cached older version of the script, which the finished download is expected to
            // replace.
            val older = File(cacheDir, "jsappjsv=1").apply { writeText("var v = 1;") }
            val partial = File(cacheDir, "jsappjsv=2")
            // Nothing is cached yet, so the WebView must fetch the script itself while the client
            // downloads it in the background.
            assertNull(client.shouldInterceptRequest(webView, url))
            val deadline = System.currentTimeMillis() + 10000
            // Waits until the server has seen a request and the cut-off file is gone, or ten
            // seconds pass.
            while ((requests.get() == 0 || partial.exists()) && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertFalse(partial.exists())
            // Still nothing kept, so this request starts another download, which the server now
            // lets complete.
            assertNull(client.shouldInterceptRequest(webView, url))
            while (older.exists() && System.currentTimeMillis() < deadline) Thread.sleep(50)
            assertFalse(older.exists())
            val cached = client.shouldInterceptRequest(webView, url)!!
            assertEquals("application/javascript", cached.mimeType)
            assertEquals("var v = 2;", cached.data.reader().readText())
        } finally {
            server.stop(0)
        }
    }

    @Test
    fun theUserAgentCarriesTheRegistrationIdOnceAndLaterViewsReuseItAndNoMixedContentLoads() {
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.settings.mixedContentMode)
        val agent = webView.settings.userAgentString
        // The registration id follows pdsm-uuid/ exactly once, as the split count shows.
        assertTrue(agent.endsWith("pdsm-uuid/" + JPushInterface.getRegistrationID(app)))
        assertEquals(1, agent.split("pdsm-uuid/").size - 1)
        // Once the application holds a user agent, a page opened later uses it as is.
        BaseApplication.getInstance()!!.userAgent = "stored agent"
        assertEquals("stored agent", Pages.webView(Pages.open()).settings.userAgentString)
    }
}
