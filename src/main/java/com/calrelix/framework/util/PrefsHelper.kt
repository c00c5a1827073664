/*
 * Wraps the app's default SharedPreferences behind one shared instance; each put goes through a
 * single editor and commits synchronously, and reads fall back to 0, false or an empty string.
 */
package com.calrelix.framework.util

import android.content.SharedPreferences
import android.preference.PreferenceManager
import com.calrelix.framework.ui.base.BaseApplication

class PrefsHelper private constructor() {

    private val prefs =
        PreferenceManager.getDefaultSharedPreferences(BaseApplication.getInstance())
    private val editor = prefs.edit()

    fun putString(key: String, value: String) {
        editor.putString(key, value)
        editor.commit()
    }

    fun putInt(key: String, value: Int) {
        editor.putInt(key, value)
        editor.commit()
    }

    fun getInt(key: String): Int {
        return prefs.getInt(key, 0)
    }

    fun putBoolean(key: String, value: Boolean) {
        editor.putBoolean(key, value)
        editor.commit()
    }

    @JvmOverloads
    fun getString(key: String, default: String? = ""): String? {
        return prefs.getString(key, default)
    }

    fun getBoolean(key: String): Boolean {
        return prefs.getBoolean(key, false)
    }

    companion object {
        /**
         * Built eagerly when the companion loads, so BaseApplication.getInstance() must already
         * return the application at that time.
         */
        val instance = PrefsHelper()
    }

}
