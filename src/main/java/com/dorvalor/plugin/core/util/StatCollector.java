/*
 * Counts every name passed to increment, tracked or not, in one static map under the class lock,
 * so updates from any thread are kept. Two increments of "start" followed by a reset of "finish"
 * give {"start":2} from toJson.
 */
package com.dorvalor.plugin.core.util;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The count of each event name, for the whole process.
 */
public class StatCollector {
    private static final Map<String, Integer> counts = new HashMap<>();

    public static synchronized void increment(final String name) {
        final Integer count = counts.get(name);
        counts.put(name, count == null ? 1 : count + 1);
    }

    public static synchronized void reset(final String name) {
        counts.remove(name);
    }

    public static synchronized void resetAll() {
        counts.clear();
    }

    public static synchronized JSONObject toJson() {
        return new JSONObject(counts);
    }
}
