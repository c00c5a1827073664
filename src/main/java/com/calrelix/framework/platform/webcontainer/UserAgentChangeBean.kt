/*
 * Event carrying the user id that setupWebView appends to the user agent.
 */
package com.calrelix.framework.platform.webcontainer

class UserAgentChangeBean(val userId: String)
