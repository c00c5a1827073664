/*
 * Static Gson wrappers convert JSON text to objects and back, and each call uses a new
 * default-configured Gson instance.
 */
package com.calrelix.framework.util;

import com.google.gson.Gson;

public class JsonUtils {

    public static <T> T fromJson(String strJson, Class<T> cls) {

        Gson gson = new Gson();
        return gson.fromJson(strJson, cls);
    }

    public static String toJson(Object classObj) {
        Gson gson = new Gson();
        return gson.toJson(classObj);
    }

}
