/*
 * Stand-in for the JPush push SDK's JPushInterface, which is not served from Maven Central:
 * only the two calls this app makes. No push server is reached.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class JPushInterface {

    /** This install's registration id: made on the first call and kept in the app's preferences. */
    public static String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
        String id = prefs.getString("registration_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("registration_id", id).commit();
        }
        return id;
    }

    /** A launcher badge needs a device's launcher: nothing is shown here. */
    public static void setBadgeNumber(Context context, int num) {
    }
}
