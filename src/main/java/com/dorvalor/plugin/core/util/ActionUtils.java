/*
 * Prefixes the seed with the plug-in's action namespace; seed "abc" gives
 * "com.dorvalor.plugin.action.abc".
 */
package com.dorvalor.plugin.core.util;

public class ActionUtils {

    /**
     * The same seed always gives the same action, so the game builds it as the plug-in does.
     */
    public static String buildAction(final String seed) {
        return "com.dorvalor.plugin.action." + seed;
    }
}
