/*
 * Turns a bridge string from the page into a reflective plugin call. Its parts give a callback
 * name, plugin class, method name and arguments; a new plugin instance is created, and the method
 * receives the callback, the WebView and the argument array. Lookup and invocation errors are
 * caught, and the call then ends with no reply.
 */
package com.calrelix.framework.platform.webcontainer.core

import android.webkit.WebView
import com.calrelix.framework.util.SourceLog
import java.io.UnsupportedEncodingException
import java.lang.reflect.InvocationTargetException
import java.lang.reflect.Method
import java.net.URLDecoder

object PluginDispatcher {

    // params: "k=callback&k=pluginClass&k=method&k=args", args URL-encoded and separated by '$'
    fun dispatchPlugin(webView: WebView, params: String?) {
        SourceLog.logMessage(this, " params = [" + params + "]")
        if (params == null) return
        if (!params.contains("&")) return
        // Parts are read by position, each value being the text after its first = up to any second
        // =. Splitting on & happens before decoding, so an encoded & in the arguments survives.
        val list = params.split("&")
        val callback = list[0].split("=").toTypedArray()[1]
        val pluginName = list[1].split("=").toTypedArray()[1]
        val methodName = list[2].split("=").toTypedArray()[1]
        val pluginParams = list[3].split("=").toTypedArray()
        var array: Array<String>? = null
        if (pluginParams.size > 1) {
            var str: String? = pluginParams[1]
            try {
                str = URLDecoder.decode(str, "UTF-8")
            } catch (e: UnsupportedEncodingException) {
                e.printStackTrace()
            }

            if (str != null) {
                // For example, args=a%241 decodes to a$1 and gives [a, 1]; args= gives one empty
                // string; a part with no = leaves the array null.
                array = str.split("$").toTypedArray()
            }
        }
        try {
            // The class needs a public no-argument constructor.
            val clsPlugin = Class.forName("com.calrelix.framework.platform.webcontainer.plugins." + pluginName)
            val instance = clsPlugin.newInstance()
            invokePluginMethod(instance, methodName, callback, webView, array)
        } catch (e: ClassNotFoundException) {
        } catch (e: InstantiationException) {
        } catch (e: IllegalAccessException) {
        }

    }


    private fun invokePluginMethod(pluginInstance: Any, methodName: String, callback: String, webView: WebView, array: Array<String>?) {
        val clsPlugin = pluginInstance.javaClass
        val method: Method
        try {
            // Exceptions thrown by the plugin method arrive as InvocationTargetException and are
            // dropped as well.
            method = clsPlugin.getMethod(methodName, String::class.java, WebView::class.java, Array<String>::class.java)
            method.invoke(pluginInstance, callback, webView, array)
        } catch (e: NoSuchMethodException) {
        } catch (e: IllegalAccessException) {
        } catch (e: IllegalArgumentException) {
        } catch (e: InvocationTargetException) {
        }

    }
}
