/*
 * Tests PageFlowActivity as started from intents: the title bar, the loaded URL and status bar
 * colour, new intents and notification callbacks, full-screen window flags, and what
 * BaseApplication sets up at start, including the crash handler's hand-off to the handler
 * installed before it.
 */
package com.calrelix.framework

import android.content.Intent
import android.graphics.Color
import android.view.WindowManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.calrelix.framework.platform.webcontainer.core.PageFlowActivity
import com.calrelix.framework.ui.base.BaseApplication
import com.calrelix.framework.util.ColorUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File

@RunWith(RobolectricTestRunner::class)
class PageFlowActivityTest {
    @Test
    fun startShowsTheTitleAndLoadsTheUrl() {
        val page = Pages.open(Intent().putExtra("loadUrl", "https://example.com/index.html")
            .putExtra("title", "Home").putExtra("showTitle", true))
        // With showTitle set, the title goes into the iv_left view, and the back image closes the
        // page.
        assertEquals("Home", page.findViewById<TextView>(R.id.iv_left).text.toString())
        assertEquals("https://example.com/index.html", Pages.loaded(page))
        assertEquals(page.resources.getColor(R.color.base_action_bar_bg), page.window.statusBarColor)
        val back = page.findViewById<ImageView>(R.id.iv_title_back)
        assertEquals(View.VISIBLE, back.visibility)
        back.performClick()
        assertTrue(page.isFinishing)
    }

    @Test
    fun withoutShowTitleThereIsNoCustomBar() {
        val page = Pages.open(Intent().putExtra("loadUrl", "https://example.com/index.html").putExtra("title", "Home"))
        // Without showTitle no title bar exists, yet the URL still loads.
        assertNull(page.titleBar)
        assertNull(page.findViewById<TextView>(R.id.iv_left))
        assertEquals("https://example.com/index.html", Pages.loaded(page))
    }

    @Test
    fun aNewIntentLoadsItsUrlAndTellsThePageOfANotification() {
        // Started with no loadUrl, so each later intent alone decides what loads.
        val controller = Robolectric.buildActivity(PageFlowActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PageFlowActivity::class.java)).setup()
        controller.newIntent(Intent().putExtra("loadUrl", "https://example.com/news.html"))
        assertEquals("https://example.com/news.html", Pages.loaded(controller.get()))
        controller.newIntent(Intent().putExtra("loadUrl", "https://example.com/notice.html").putExtra("fromNotify", true).putExtra("keyValue", "42"))
        assertEquals("https://example.com/notice.html", Pages.loaded(controller.get()))
        Pages.webView(controller.get()).client!!.onPageFinished(Pages.webView(controller.get()), "https://example.com/notice.html")
        // After the finish, keyValue 42 reaches onClickNotify as the string '42'.
        assertEquals("javascript:if(typeof(onClickNotify)!='undefined' && onClickNotify != null){onClickNotify('42');}", Pages.loaded(controller.get()))
    }

    /**
     * Only isFullScreen changes, so the window flags checked below come from that switch alone.
     */
    class FullScreenPage : PageFlowActivity() {
        override fun isFullScreen() = true
    }

    @Test
    fun aFullScreenPageHidesTheStatusBarAndATransparentBarColourShades() {
        val flags = Robolectric.buildActivity(FullScreenPage::class.java).setup().get().window.attributes.flags
        // Masking both flags and expecting FLAG_FULLSCREEN alone checks that FLAG_SECURE stays
        // unset.
        assertEquals(WindowManager.LayoutParams.FLAG_FULLSCREEN, flags and (WindowManager.LayoutParams.FLAG_FULLSCREEN or WindowManager.LayoutParams.FLAG_SECURE))
        // Each channel of 0x336699 drops by 10 here, 51 to 41, 102 to 92 and 153 to 143, while
        // alpha stays 0.
        assertEquals(Color.argb(0, 41, 92, 143), ColorUtils.shadeColor(0x00336699, 10))
    }

    @Test
    fun appStartInstallsTheCrashHandlerReadsServerUrlsMakesTheWebCacheAndKeepsTheFontScale() {
        val app = RuntimeEnvironment.getApplication() as BaseApplication
        assertEquals(mapOf("common.css" to "www/css/common.css"), app.serverUrls)
        assertTrue(File(app.webCacheDir).isDirectory)
        // A font scale of 2 is pushed, yet the application's configuration keeps 1.
        RuntimeEnvironment.setFontScale(2f)
        assertEquals(1f, app.resources.configuration.fontScale)

        val original = Thread.getDefaultUncaughtExceptionHandler()
        val handedOn = mutableListOf<Throwable>()
        val before = Thread.UncaughtExceptionHandler { _, e -> handedOn.add(e) }
        // A recording handler stands in as the previous one, so the hand-off can be observed.
        Thread.setDefaultUncaughtExceptionHandler(before)
        try {
            // Running onCreate again installs the crash handler in front of it.
            app.onCreate()
            assertNotSame(before, Thread.getDefaultUncaughtExceptionHandler())
            val crash = RuntimeException("crash")
            // The same throwable must reach the earlier handler exactly once, after being logged.
            Thread.getDefaultUncaughtExceptionHandler()!!.uncaughtException(Thread.currentThread(), crash)
            assertSame(crash, handedOn.single())
        } finally {
            // Restoring the original keeps this handler chain from reaching other tests in the
            // same JVM.
            Thread.setDefaultUncaughtExceptionHandler(original)
        }
    }
}
