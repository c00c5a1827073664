/*
 * Application base that records itself as the process-wide instance, pins the font scale and
 * prepares shared startup data. onCreate installs the crash handler first, then sets the instance,
 * which the lazy webCacheDir reads, and then creates the web cache directory and loads the server
 * URL map. Activities call ensureStarted so onFirstStart runs once. The locationListener stores
 * the coordinates it is given and passes them to locationCallback.
 */
package com.calrelix.framework.ui.base

import android.app.Application
import android.content.res.Configuration
import android.content.res.Resources
import android.location.Location
import com.calrelix.framework.R
import com.calrelix.framework.crash.CrashHandler
import com.calrelix.framework.util.FileUtils
import com.calrelix.framework.util.LocationHelper
import com.calrelix.framework.util.PhoneConfigUtils

open class BaseApplication : Application() {
    var active = false
    private var firstStart = false
    var locationUpdated = false
    var locationCallback: ((Double, Double) -> Unit)? = null


    /**
     * Runs on every resources access, so the font scale override is applied again each time.
     */
    override fun getResources(): Resources {
        val res = super.getResources()
        val config = Configuration()
        config.fontScale = 1f // 设置为默认值（即1.0），绝对隔离用户设置的字体大小
        res.updateConfiguration(config, res.displayMetrics)
        return res
    }

    fun ensureStarted() {
        // The flag makes onFirstStart run at most once per process, however many activities call
        // this.
        if (!firstStart) {
            firstStart = true
            onFirstStart()
        }
    }

    private fun onFirstStart() {

    }

    override fun onCreate() {
        super.onCreate()
        CrashHandler.init()
        // Set before initWebCache, because the lazy webCacheDir reads the instance through
        // getInstance()!!.
        instance = this
        initDefaults()
        initScreenAdapter()
        initWebCache()
        loadServerUrls()
    }

    fun initDefaults(){}

    private fun initScreenAdapter() {
        val screenHeight = resources.displayMetrics.heightPixels
        val screenWidth = resources.displayMetrics.widthPixels
        val version = PhoneConfigUtils.getAppVersionName(this)

    }

    private fun initWebCache() {
        FileUtils.ensureDirPath(webCacheDir)
    }

    private fun loadServerUrls() {
        // Each entry is split on ":", and an entry is kept only if it has exactly two parts. For
        // example "Main : api" stores serverUrls["api"] = "Main". Entries with no colon or with
        // more than one colon are skipped, and a later entry with the same key overwrites an
        // earlier one.
        val urls = resources.getStringArray(R.array.server_resource_url)
        for (url in urls) {
            val arr = url.split(":".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
            if (arr.size == 2) {
                serverUrls[arr[1].trim()] = arr[0].trim()
            }
        }
    }

    override fun onTerminate() {
        super.onTerminate()
    }

    /**
     * Evaluated on first access and cached. The path ends with a slash, so file names can be
     * appended to it directly.
     */
    val webCacheDir: String by lazy {
        getInstance()!!.cacheDir.absolutePath + "/webCache/"
    }

    var serverUrls: MutableMap<String, String> = HashMap()
        private set
    var userAgent: String = ""
    var latitude = 0.0
    var longitude = 0.0

    val locationListener = object : LocationHelper.LocationCallback {
        // Null locations are ignored. The callback gets longitude first and then latitude, and
        // locationUpdated is only set after the callback returns.
        override fun onLocation(location: Location?) {
            if (location != null) {
                longitude = location.longitude
                latitude = location.latitude
                locationCallback?.invoke(longitude, latitude)
                locationUpdated = true
            }
        }

        // Handles the last known location the same way as a fresh one.
        override fun onLastLocation(location: Location?) {
            if (location != null) {
                longitude = location.longitude
                latitude = location.latitude
                locationCallback?.invoke(longitude, latitude)
                locationUpdated = true
            }
        }
    }

    companion object {
        private var instance: BaseApplication? = null
        fun getInstance(): BaseApplication? {
            return instance
        }
    }
}
