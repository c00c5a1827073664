/*
 * Holds a longitude and latitude pair as a data class with value equality.
 */
package com.calrelix.framework.platform.webcontainer.bean.infoplugin.callback

data class InfoPlugingetLocationCallBack(var longitude: Double, var latitude: Double){
}
