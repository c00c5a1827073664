package com.calrelix.framework

import android.content.Intent
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DroidWebViewClientTest {
    private val page = Pages.open(Intent().putExtra("loadUrl", "https://example.com/a.html"))
    private val webView = Pages.webView(page)
    private val client = webView.client!!
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun linksDialSwallowOrGoTheDefaultWay() {
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:123"))
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:123"), dial.data)
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "lm://check"))
        assertNull(shadowOf(app).nextStartedActivity)
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/b.html"))
    }
}
