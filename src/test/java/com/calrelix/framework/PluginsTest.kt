package com.calrelix.framework

import android.content.DialogInterface
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.calrelix.framework.Pages.call
import com.calrelix.framework.Pages.callfunction
import com.calrelix.framework.platform.webcontainer.core.PageFlowActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class PluginsTest {
    /**
     * Opened with showTitle, and fresh for each test because JUnit makes a new instance per test.
     */
    private val page = Pages.open(Intent().putExtra("loadUrl", "https://example.com/a.html").putExtra("showTitle", true))
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Builds the expected answer, the result JSON under ret 0 inside a single-quoted string with
     * every quote escaped: ok of {"a":1} gives
     * javascript:cb1SuccessEvent('{\"ret\":0,\"result\":{\"a\":1}}').
     */
    private fun ok(result: String) = "javascript:cb1SuccessEvent('{\\\"ret\\\":0,\\\"result\\\":" + result.replace("\"", "\\\"") + "}')"
    /**
     * A failure goes through the same cb1SuccessEvent callback; only ret changes, to -1.
     */
    private fun failed(result: String) = "javascript:cb1SuccessEvent('{\\\"ret\\\":-1,\\\"result\\\":" + result.replace("\"", "\\\"") + "}')"
    /**
     * done is a success with an empty reason; argument is the failure for missing or unreadable
     * arguments.
     */
    private val done = ok("""{"reason":""}""")
    private val argument = failed("""{"reason":"argument"}""")

    @Test
    fun confirmShowsTheDialogAndAnswersTheClick() {
        call(page, callfunction("HomeViewPlugin", "confirm",
            """{"title":"T","message":"Sure?","confirmButtons":"OK","cancelButton":"No","canCancelOutSide":false}"""))
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals("T", dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text)
        assertEquals("Sure?", dialog.findViewById<TextView>(android.R.id.message)!!.text)
        assertEquals("No", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).text)
        // canCancelOutSide false leaves the dialog not cancelable.
        assertFalse(shadowOf(dialog).isCancelable)
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        // The positive button answers click confirm.
        assertEquals(ok("""{"click":"confirm"}"""), Pages.loaded(page))

        call(page, callfunction("HomeViewPlugin", "confirm", """{"message":"m","confirmButtons":"OK","cancelButton":"No"}"""))
        val second = ShadowDialog.getLatestDialog() as AlertDialog
        // With no title given, the dialog's title area is hidden, and the negative button answers
        // click cancel.
        assertEquals(View.GONE, second.findViewById<View>(androidx.appcompat.R.id.title_template)!!.visibility)
        second.getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        assertEquals(ok("""{"click":"cancel"}"""), Pages.loaded(page))
    }

    @Test
    fun confirmWithoutArgumentsOrWithBadJsonFails() {
        // A bare args key with no value and JSON that does not parse both give the argument
        // failure.
        assertEquals(argument, call(page, callfunction("HomeViewPlugin", "confirm")))
        assertEquals(argument, call(page, callfunction("HomeViewPlugin", "confirm", "{not json")))
    }

    @Test
    fun toastShowsTheMessage() {
        assertEquals(done, call(page, callfunction("HomeViewPlugin", "toast", """{"message":"hi"}""")))
        assertEquals("hi", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun appBadgeKeepsTheCountLastSet() {
        assertEquals(done, call(page, callfunction("HomeViewPlugin", "setAppBadge", """{"badgeNum":5}""")))
        // getAppBadge answers back the count that was set, here 5.
        assertEquals(ok("""{"badgeNum":5}"""), call(page, callfunction("HomeViewPlugin", "getAppBadge")))
    }

    @Test
    fun rotateGoesFullScreenInLandscapeAndBack() {
        // Keeps the starting UI flags so the test can check that portrait puts them back.
        val flags = page.window.decorView.systemUiVisibility
        // Argument 1 asks for sensor landscape with low-profile and full-screen flags; the answer
        // repeats ori as a string.
        assertEquals(ok("""{"ori":"1"}"""), call(page, callfunction("HomeViewPlugin", "rotate", "1")))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, page.requestedOrientation)
        assertEquals(View.SYSTEM_UI_FLAG_LOW_PROFILE or View.SYSTEM_UI_FLAG_FULLSCREEN, page.window.decorView.systemUiVisibility)
        assertEquals(ok("""{"ori":"0"}"""), call(page, callfunction("HomeViewPlugin", "rotate", "0")))
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, page.requestedOrientation)
        assertEquals(flags, page.window.decorView.systemUiVisibility)
    }

    @Test
    fun callPhoneOpensTheDialer() {
        // Dials the number as a tel: URI; a null phoneNo or no arguments fails and starts nothing.
        assertEquals(done, call(page, callfunction("InfoPlugin", "callPhone", """{"phoneNo":"123"}""")))
        val dial = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals(Uri.parse("tel:123"), dial.data)
        assertEquals(argument, call(page, callfunction("InfoPlugin", "callPhone", """{"phoneNo":null}""")))
        assertEquals(argument, call(page, callfunction("InfoPlugin", "callPhone")))
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun getAppVersionAnswersTheAppsVersionName() {
        // The answer holds plugin version 1 beside the app's version name.
        assertEquals(ok("""{"pluginVer":1,"version":"1.2.0"}"""), call(page, callfunction("InfoPlugin", "getAppVersion")))
    }

    @Test
    fun getSMSComposeTaskOpensTheMessageApp() {
        // Composes to an smsto: URI with the text in the sms_body extra.
        assertEquals(done, call(page, callfunction("InfoPlugin", "getSMSComposeTask", """{"phoneNo":"5","message":"yo"}""")))
        val sms = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sms.action)
        assertEquals(Uri.parse("smsto:5"), sms.data)
        assertEquals("yo", sms.getStringExtra("sms_body"))
    }

    @Test
    fun locationAnswersTheNextFixLongitudeFirstThenStopsListening() {
        // The permissions are granted in advance, so no request screen is started.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)
        // No answer yet: the page still shows its own URL until a fix arrives.
        assertEquals("https://example.com/a.html", call(page, callfunction("InfoPlugin", "location")))
        val locations = shadowOf(page.getSystemService(LocationManager::class.java))
        locations.simulateLocation(Location(LocationManager.GPS_PROVIDER).apply {
            latitude = 1.5
            longitude = 2.5
        })
        // The fix is answered longitude first, and afterwards no listener remains registered.
        assertEquals(ok("""{"longitude":2.5,"latitude":1.5}"""), Pages.loaded(page))
        assertEquals(listOf<Any>(), locations.locationUpdateListeners)
    }

    @Test
    fun locationRefusedAnswersPermission() {
        // Without the permissions, the call starts the system's request screen, and denying it
        // answers the permission failure.
        call(page, callfunction("InfoPlugin", "location"))
        val request = shadowOf(app).nextStartedActivity
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, request.action)
        Pages.answerPermissions(page, request, false)
        assertEquals(failed("""{"reason":"permission"}"""), Pages.loaded(page))
    }

    @Test
    fun nextStepJsonPushesANewPageOrLoadsTheUrl() {
        call(page, callfunction("UrlProcessPlugin", "nextStepJson",
            """{"isPush":true,"url":"https://example.com/b.html","title":"B","showTitle":true}"""))
        // isPush opens a new PageFlowActivity for result with request code 1000, passing url,
        // title and showTitle as extras.
        val pushed = shadowOf(page).nextStartedActivityForResult
        assertEquals(1000, pushed.requestCode)
        assertEquals(PageFlowActivity::class.java.name, pushed.intent.component!!.className)
        assertEquals("https://example.com/b.html", pushed.intent.getStringExtra("loadUrl"))
        assertEquals("B", pushed.intent.getStringExtra("title"))
        assertEquals(true, pushed.intent.getBooleanExtra("showTitle", false))

        // isPush false loads the url in the current page instead.
        assertEquals("https://example.com/c.html", call(page, callfunction("UrlProcessPlugin", "nextStepJson",
            """{"isPush":false,"url":"https://example.com/c.html"}""")))
    }

    @Test
    fun openUrlViewsTheUrl() {
        // The URL is opened by an ACTION_VIEW intent; no args or an empty string fails with
        // isSuccess false and errorCode -1.
        assertEquals(ok("""{"isSuccess":true,"reason":"","errorCode":0}"""),
            call(page, callfunction("UrlProcessPlugin", "openUrl", """{"url":"https://example.org/"}""")))
        val view = shadowOf(app).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals(Uri.parse("https://example.org/"), view.data)
        val noArgument = failed("""{"isSuccess":false,"reason":"argument","errorCode":-1}""")
        assertEquals(noArgument, call(page, callfunction("UrlProcessPlugin", "openUrl")))
        assertEquals(noArgument, call(page, callfunction("UrlProcessPlugin", "openUrl", "")))
    }

    @Test
    fun prevStepFinishesWithTheUrlThatTheOpenerLoads() {
        call(page, callfunction("UrlProcessPlugin", "nextStepJson", """{"isPush":true,"url":"https://example.com/b.html"}"""))
        val pushed = shadowOf(page).nextStartedActivityForResult.intent
        // The pushed intent is opened as the system would open it.
        val next = Pages.open(pushed)
        // prevStep finishes the pushed page, and its result, fed back to the opener, makes the
        // opener load the given url.
        call(next, callfunction("UrlProcessPlugin", "prevStep", """{"url":"https://example.com/back.html"}"""))
        assertEquals(true, next.isFinishing)
        shadowOf(page).receiveResult(pushed, shadowOf(next).resultCode, shadowOf(next).resultIntent)
        assertEquals("https://example.com/back.html", Pages.loaded(page))
    }

    @Test
    fun backAnswersTheRegisteredListenerOnceThenGoesThroughHistoryThenFinishes() {
        // Two history entries give the web view a page to go back to.
        shadowOf(Pages.webView(page)).pushEntryToHistory("https://example.com/a.html")
        shadowOf(Pages.webView(page)).pushEntryToHistory("https://example.com/b.html")
        call(page, callfunction("UrlProcessPlugin", "registerKeyBackListener"))
        // With a listener registered, the first back press is answered to the page and does not
        // finish it.
        page.onBackPressed()
        assertEquals(done, Pages.loaded(page))
        assertFalse(page.isFinishing)
        // The second press goes back in history once rather than finishing.
        page.onBackPressed()
        assertEquals(1, shadowOf(Pages.webView(page)).goBackInvocations)
        assertFalse(page.isFinishing)
        // The third press finishes the page.
        page.onBackPressed()
        assertEquals(true, page.isFinishing)
    }

    @Test
    fun unknownPluginOrMethodIsIgnored() {
        // An unknown plugin or method sends nothing back, and the bridge still answers a valid
        // call afterward.
        assertEquals("https://example.com/a.html", call(page, callfunction("NoSuchPlugin", "x")))
        assertEquals("https://example.com/a.html", call(page, callfunction("InfoPlugin", "noSuchMethod")))
        assertEquals(done, call(page, callfunction("HomeViewPlugin", "toast", """{"message":"still here"}""")))
    }
}
