package com.calrelix.framework

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.test.platform.app.InstrumentationRegistry
import com.calrelix.framework.platform.webcontainer.core.PageFlowActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The app's start under Robolectric (README): PageFlowActivity with the intent extras loadUrl, title and
 * showTitle given as -D properties, and as from a notification when -DkeyValue is given; then each step of
 * -Dcall, in order: a callfunction:// URL is handed to the web view's client as the page's WebView would;
 * "back" presses back; "confirm" or "cancel" clicks that button of the open dialog; "allow" or "deny" answers
 * the permission request; "fix:LAT,LON" is a location fix; "finished" tells the client the page has loaded;
 * "intent:URL" hands the page a new intent, as from a notification when -DkeyValue is given; "request:URL"
 * asks the client for a resource as the page's WebView would. An activity a step starts is printed; a
 * PageFlowActivity is opened as the system would, and its result goes back to its opener when it finishes.
 */
@RunWith(RobolectricTestRunner::class)
class Start {
    @Test
    fun start() {
        val intent = Intent()
        System.getProperty("loadUrl")?.let { intent.putExtra("loadUrl", it) }
        System.getProperty("title")?.let { intent.putExtra("title", it) }
        intent.putExtra("showTitle", System.getProperty("showTitle") == "true")
        fun notify(intent: Intent) = System.getProperty("keyValue")?.let { intent.putExtra("fromNotify", true).putExtra("keyValue", it) }
        notify(intent)
        val pages = mutableListOf<PageFlowActivity>()
        fun open(intent: Intent) {
            pages.add(Pages.open(intent))
            println("title: " + pages.last().findViewById<TextView>(R.id.iv_left)?.text)
            println("loaded: " + Pages.loaded(pages.last()))
        }
        open(intent)
        var permissionRequest: Intent? = null
        for (step in System.getProperty("call", "").split(" ").filter { it.isNotEmpty() }) {
            val page = pages.last()
            val webView = Pages.webView(page)
            println("> $step")
            when {
                step.startsWith("callfunction://") -> webView.client!!.shouldOverrideUrlLoading(webView, step)
                step == "back" -> page.onBackPressed()
                step == "confirm" || step == "cancel" -> (ShadowDialog.getLatestDialog() as AlertDialog).getButton(
                    if (step == "confirm") DialogInterface.BUTTON_POSITIVE else DialogInterface.BUTTON_NEGATIVE).performClick()
                step == "allow" || step == "deny" -> permissionRequest?.let { Pages.answerPermissions(page, it, step == "allow") }
                step.startsWith("fix:") -> step.substring(4).split(",").let { (lat, lon) ->
                    shadowOf(page.getSystemService(LocationManager::class.java)).simulateLocation(
                        Location(LocationManager.GPS_PROVIDER).apply { latitude = lat.toDouble(); longitude = lon.toDouble() })
                }
                step == "finished" -> webView.client!!.onPageFinished(webView, webView.url ?: "")
                step.startsWith("intent:") -> InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(page,
                    Intent().putExtra("loadUrl", step.substring(7)).also { notify(it) })
                step.startsWith("request:") -> println("served: " + (webView.client!!.shouldInterceptRequest(webView,
                    step.substring(8))?.data?.reader()?.readText() ?: "nothing here, the WebView fetches it"))
            }
            println("loaded: " + Pages.loaded(page))
            ShadowToast.getTextOfLatestToast()?.let { println("toast: $it") }
            ShadowToast.reset()
            val dialog = ShadowDialog.getLatestDialog()
            if (dialog != null && dialog.isShowing) println("dialog: " + dialog.findViewById<TextView>(
                androidx.appcompat.R.id.alertTitle)?.text + " / " + dialog.findViewById<TextView>(android.R.id.message)?.text)
            shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity?.let {
                println("started: $it " + it.extras)
                if (it.action == PackageManager.ACTION_REQUEST_PERMISSIONS) permissionRequest = it
                if (it.component?.className == PageFlowActivity::class.java.name) open(it)
            }
            if (page.isFinishing) {
                println("finished page, result " + shadowOf(page).resultCode + " " + shadowOf(page).resultIntent?.extras)
                pages.remove(page)
                val opener = pages.lastOrNull() ?: break
                shadowOf(opener).receiveResult(page.intent, shadowOf(page).resultCode, shadowOf(page).resultIntent)
                println("loaded: " + Pages.loaded(opener))
            }
        }
    }
}
