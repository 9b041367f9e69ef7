/*
 * Each call opens the named file in private mode, and an absent key gives the caller's default.
 */
package com.dorvalor.plugin.core.util;

import android.content.Context;

/**
 * Reads and writes one preferences file. Without a context, as before init, a get returns the
 * default and a put does nothing.
 */
public class PrefsHelper {

    public static String getString(final Context context, final String file, final String key, final String def) {
        return context == null ? def : context.getSharedPreferences(file, Context.MODE_PRIVATE).getString(key, def);
    }

    public static void putString(final Context context, final String file, final String key, final String value) {
        if (context != null) {
            // apply updates memory at once and writes to disk in the background, so an immediate
            // get sees the new value.
            context.getSharedPreferences(file, Context.MODE_PRIVATE).edit().putString(key, value).apply();
        }
    }

    public static int getInt(final Context context, final String file, final String key, final int def) {
        // A value under the key that is not an int makes getInt throw ClassCastException.
        return context == null ? def : context.getSharedPreferences(file, Context.MODE_PRIVATE).getInt(key, def);
    }
}
