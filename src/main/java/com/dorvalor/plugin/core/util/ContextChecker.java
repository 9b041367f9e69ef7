/*
 * Compares the running process's name with the package name, so a process such as
 * "<package>:remote" counts as blocked. Application.getProcessName needs API level 28 or later.
 */
package com.dorvalor.plugin.core.util;

import android.app.Application;
import android.content.Context;
import android.text.TextUtils;

public class ContextChecker {

    /**
     * True outside the app's main process, whose name is the package name.
     */
    public static boolean isBlocked(final Context context) {
        return !TextUtils.equals(Application.getProcessName(), context.getPackageName());
    }
}
