package com.calrelix.framework

import android.content.Intent
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PageFlowActivityTest {
    @Test
    fun startShowsTheTitleAndLoadsTheUrl() {
        val page = Pages.open(Intent().putExtra("loadUrl", "https://example.com/index.html")
            .putExtra("title", "Home").putExtra("showTitle", true))
        assertEquals("Home", page.findViewById<TextView>(R.id.iv_left).text.toString())
        assertEquals("https://example.com/index.html", Pages.loaded(page))
    }
}
