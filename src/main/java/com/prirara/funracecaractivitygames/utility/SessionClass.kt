/*
 * Holds a single lazily created SessionClass reached through instance, whose main job is to tell
 * whether this app's package is in the foreground.
 */
package com.prirara.funracecaractivitygames.utility

import android.app.ActivityManager
import android.content.Context
import android.os.Build

class SessionClass private constructor()
{
    private var token: String? = null
    fun getScreenResolution(context: Context) = Unit

    /**
     * Starts as true and becomes false only when a foreground process or top activity belongs to
     * this package.
     */
    fun isAppIsInBackground(context: Context): Boolean
    {
        var isInBackground = true
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // From LOLLIPOP on, every running process with foreground importance is scanned, and a
            // match anywhere in its package list counts.
            for (processInfo in am.runningAppProcesses)
            {
                if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
                {
                    for (activeProcess in processInfo.pkgList)
                    {
                        if (activeProcess == context.packageName)
                        {
                            isInBackground = false
                        }
                    }
                }
            }
        }
        else
        {
            // Before LOLLIPOP only the single top task is asked for, and its top activity's
            // package is compared.
            val taskInfo = am.getRunningTasks(1)
            val componentInfo = taskInfo[0].topActivity
            if (componentInfo?.packageName == context.packageName)
            {
                isInBackground = false
            }
        }

        return isInBackground
    }

    companion object
    {
        private var mInstance: SessionClass? = null
        // Created on the first read and the same object is returned on every later read.
        val instance: SessionClass
            get()
            {
                if (mInstance == null)
                {
                    mInstance = SessionClass()
                }
                return mInstance as SessionClass
            }
    }
}
