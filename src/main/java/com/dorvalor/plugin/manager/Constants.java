/*
 * Area codes for TrackingManager: defaultCode is reported until specialCode has been set.
 */
package com.dorvalor.plugin.manager;

public class Constants {

    public static class AreaCode {
        public static final int defaultCode = 0;
        public static final int specialCode = 1;
    }
}
