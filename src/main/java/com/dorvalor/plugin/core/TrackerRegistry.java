/*
 * Keeps one process-wide set of tracked events, shared by every caller whatever context is passed.
 * track adds the given events without reading the config, clear empties the set, and onEvent
 * counts a name only when the set holds it. Replacing the events therefore needs clear before
 * track.
 */
package com.dorvalor.plugin.core;

import android.content.Context;

import com.dorvalor.plugin.config.SdkConfig;
import com.dorvalor.plugin.core.event.TrackedEvent;
import com.dorvalor.plugin.core.util.StatCollector;

import java.util.HashSet;
import java.util.Set;

/**
 * The events that the config tracks; only those are counted.
 */
public class TrackerRegistry {
    private static final TrackerRegistry instance = new TrackerRegistry();
    private final Set<TrackedEvent> tracked = new HashSet<>();

    public static TrackerRegistry getInstance(final Context context) {
        return instance;
    }

    public final synchronized void track(final SdkConfig sdkConfig, final Set<TrackedEvent> events) {
        this.tracked.addAll(events);
    }

    public final synchronized void clear() {
        this.tracked.clear();
    }

    public final void applyNewDay(final boolean newDay) {
        if (newDay) {
            StatCollector.resetAll();
        }
    }

    public final synchronized void onEvent(final String name) {
        // The null check comes first because a TrackedEvent with a null name throws from hashCode
        // during the lookup.
        if (name != null && this.tracked.contains(new TrackedEvent(name))) {
            StatCollector.increment(name);
        }
    }
}
