/*
 * Exposes device functions to page script: placing a call, composing an SMS, reporting the app
 * version name and returning the current location. Methods that take arguments parse arguments[0]
 * as JSON. When they fail, they log through SourceLog and report "argument". location relies on
 * state held by BaseApplication, including whether the app is active, whether a fix has arrived
 * and the stored latitude and longitude. It also uses a shared listener and a one-shot
 * locationCallback that this plugin installs and clears.
 */
package com.calrelix.framework.platform.webcontainer.plugins

import android.Manifest
import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import com.calrelix.framework.platform.webcontainer.bean.FailedCallBack
import com.calrelix.framework.platform.webcontainer.bean.infoplugin.callback.InfoPluginGetAppVersionCallBackBean
import com.calrelix.framework.platform.webcontainer.bean.infoplugin.callback.InfoPlugingetLocationCallBack
import com.calrelix.framework.platform.webcontainer.bean.infoplugin.params.InfoPluginCallPhoneParams
import com.calrelix.framework.platform.webcontainer.bean.infoplugin.params.InfoPluginGetSMSComposeTaskParams
import com.calrelix.framework.platform.webcontainer.core.WebPluginBase
import com.calrelix.framework.ui.base.BaseApplication
import com.calrelix.framework.util.JsonUtils
import com.calrelix.framework.util.LocationHelper
import com.calrelix.framework.util.PhoneConfigUtils
import com.calrelix.framework.util.PhoneUtils
import com.calrelix.framework.util.SourceLog
import com.tbruyelle.rxpermissions2.RxPermissions

class InfoPlugin : WebPluginBase(){

    companion object {
        const val KEY_CURRENT_USER_CACHE_ID = "current_user_cache_id"

        private var usetime = 0L
    }

    /**
     * Hands the number to PhoneUtils with the base activity. A missing phoneNo throws on !! and,
     * like any exception from PhoneUtils, is logged and reported as an argument failure.
     */
    fun callPhone(callBackId: String, webView: WebView, arguments: Array<String>?) {
        if (arguments == null) {
            failBack(webView, callBackId, FailedCallBack("argument"))
        } else {
            try {
                val callPhoneParams = JsonUtils.fromJson(arguments[0], InfoPluginCallPhoneParams::class.java)
                PhoneUtils.callPhone(baseActivity, callPhoneParams.phoneNo!!)
                successBack(webView, callBackId);
            } catch (ex: Exception) {
                SourceLog.logException(this, ex)
                failBack(webView, callBackId, FailedCallBack("argument"))
            }
        }
    }

    fun getAppVersion(callBackId: String, webView: WebView, arguments: Array<String>?) {
        // Reads no arguments; the version name comes from PhoneConfigUtils for the hosting
        // activity and is wrapped in the callback bean.
        successBack(webView, callBackId, InfoPluginGetAppVersionCallBackBean().apply { version = PhoneConfigUtils.getAppVersionName(baseActivity) })
    }

    fun getSMSComposeTask(callBackId: String, webView: WebView, arguments: Array<String>?) {
        if (arguments == null) {
            failBack(webView, callBackId, FailedCallBack("argument"))
        } else {
            try {
                val params =
                    JsonUtils.fromJson(arguments[0], InfoPluginGetSMSComposeTaskParams::class.java)
                val phoneNo = params.phoneNo
                val message = params.message
                // ACTION_SENDTO with an smsto: URI opens a messaging app addressed to the number,
                // with the text prefilled through the sms_body extra. For phoneNo 12345 the URI is
                // smsto:12345, while a null phoneNo becomes the literal text null. If no activity
                // handles the intent, startActivity throws and the call fails as "argument".
                val sendIntent = Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:$phoneNo"))
                sendIntent.putExtra("sms_body", message)
                baseActivity.startActivity(sendIntent)
                successBack(webView, callBackId)
            } catch (e: Exception) {
                SourceLog.logException(this, e)
                failBack(webView, callBackId, FailedCallBack("argument"))
            }
        }
    }

    fun location(callBackId: String, webView: WebView, arguments: Array<String>?) {
        // RxPermissions requests fine and coarse location together and emits a single value: true
        // only when both are granted. A false value sends a "permission" failure.
        val rxPermissions = RxPermissions(baseActivity)
        rxPermissions.request(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION)
            .subscribe {
                if (it) {
                    // When the app is active and a fix has already arrived, the stored coordinates
                    // are returned at once. Otherwise the reply waits for the next
                    // locationCallback.
                    if (BaseApplication.getInstance()?.active == true) {
                        if (BaseApplication.getInstance()?.locationUpdated == true) {
                            // The callback bean takes longitude first, then latitude. A missing
                            // BaseApplication instance yields 0.0 for both.
                            successBack(webView,callBackId,InfoPlugingetLocationCallBack(BaseApplication.getInstance()?.longitude?:0.0,
                                BaseApplication.getInstance()?.latitude?:0.0))
                        } else {
                            // Report once the next location update arrives
                            BaseApplication.getInstance()?.locationCallback = { latitude, longitude ->
                                BaseApplication.getInstance()?.locationCallback = null
                                successBack(webView,callBackId,InfoPlugingetLocationCallBack(BaseApplication.getInstance()?.longitude?:0.0,
                                    BaseApplication.getInstance()?.latitude?:0.0))
                            }
                        }
                    }else{
                        // When the app is not active, a location request is started with the
                        // application's shared listener, and a one-shot callback is installed.
                        // That callback ignores its lambda arguments and reads the coordinates
                        // stored on BaseApplication. It clears itself first, so later updates do
                        // not answer this callBackId again.
                        LocationHelper.getInstance(baseActivity)
                            .requestLocation(baseActivity,BaseApplication.getInstance()?.locationListener)
                        BaseApplication.getInstance()?.locationCallback = { latitude, longitude ->
                            BaseApplication.getInstance()?.locationCallback = null
                            successBack(webView,callBackId,InfoPlugingetLocationCallBack(BaseApplication.getInstance()?.longitude?:0.0,
                                BaseApplication.getInstance()?.latitude?:0.0))
                        }
                    }
                } else {
                    // 使用权限被拒绝
                    failBack(webView, callBackId, FailedCallBack("permission"))
                }
            }
    }
}
