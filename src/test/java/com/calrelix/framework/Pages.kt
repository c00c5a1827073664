package com.calrelix.framework

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import com.calrelix.framework.platform.webcontainer.DroidWebView
import com.calrelix.framework.platform.webcontainer.core.PageFlowActivity
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.net.URLEncoder

/** Starts PageFlowActivity as the app does and talks to its DroidWebView as the page's WebView would. */
object Pages {
    fun open(intent: Intent = Intent()): PageFlowActivity {
        intent.setClass(RuntimeEnvironment.getApplication(), PageFlowActivity::class.java)
        return Robolectric.buildActivity(PageFlowActivity::class.java, intent).setup().get()
    }

    fun webView(page: PageFlowActivity): DroidWebView = page.findViewById(R.id.pageFlowWebView)

    /** The last URL the page's web view loaded, once the main thread has run what was posted to it. */
    fun loaded(page: PageFlowActivity): String? {
        shadowOf(Looper.getMainLooper()).idle()
        return shadowOf(webView(page)).lastLoadedUrl
    }

    /** Navigates the page to [url] as a link would and returns what the page was sent back. */
    fun call(page: PageFlowActivity, url: String): String? {
        webView(page).client!!.shouldOverrideUrlLoading(webView(page), url)
        return loaded(page)
    }

    /** Answers a permission request that [page] started, as the system's permission screen would. */
    fun answerPermissions(page: PageFlowActivity, request: Intent, allow: Boolean) {
        val names = request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)!!
        if (allow) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*names)
        shadowOf(page).receiveResult(request, Activity.RESULT_OK, Intent()
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
            .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, IntArray(names.size) {
                if (allow) PackageManager.PERMISSION_GRANTED else PackageManager.PERMISSION_DENIED }))
    }

    fun callfunction(plugin: String, method: String, args: String? = null) =
        "callfunction://callback=cb1&plugin=$plugin&method=$method&" +
            if (args == null) "args" else "args=" + URLEncoder.encode(args, "UTF-8")
}
