/*
 * Opens the system dialer with a number pre-filled via ACTION_DIAL; the user still places the
 * call.
 */
package com.calrelix.framework.util

import android.content.Context
import android.content.Intent
import android.net.Uri

class PhoneUtils {
    companion object {
        private var telScheme = "tel:"
        fun getTelScheme(): String {
            return telScheme
        }
        fun callPhone(context: Context?, phone: String) {
            // A null context throws before the try, while failures inside the try, such as no app
            // handling the intent, are only passed to LogHelper.
            if (context == null) {
                throw IllegalArgumentException("context can not be null.")
            }
            try {
                // For phone "123" the URI is "tel:123".
                val uri = Uri.parse(getTelScheme() + phone)
                dial(context, uri)
            } catch (e: Exception) {
                LogHelper.logException(e)
            }
        }
        fun dial(context: Context?, uri: Uri) {
            if (context == null) {
                throw IllegalArgumentException("context can not be null.")
            }
            try {
                val intent = Intent()
                intent.action = Intent.ACTION_DIAL
                intent.data = uri
                context.startActivity(intent)
            } catch (e: Exception) {
                LogHelper.logException(e)
            }
        }
    }
}
