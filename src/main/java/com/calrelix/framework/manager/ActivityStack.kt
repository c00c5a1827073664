/*
 * Tracks open activities on one companion-held stack that all instances share; push and remove
 * change it, topActivity reads it.
 */
package com.calrelix.framework.manager

import android.app.Activity
import java.util.Stack

/**
 * The app's open activities, the newest on top.
 */
class ActivityStack private constructor() {

    /**
     * Peek throws EmptyStackException when the stack is empty.
     */
    val topActivity: Activity
        get() = stack.peek()

    fun push(activity: Activity) {
        stack.push(activity)
    }

    fun remove(activity: Activity) {
        stack.remove(activity)
    }

    companion object {
        val instance = ActivityStack()
        val stack = Stack<Activity>()
    }
}
