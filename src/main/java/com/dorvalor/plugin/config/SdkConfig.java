/*
 * Parses the config JSON once into an action list, a set of tracked events and an upload URL,
 * which the getters hand out as held. An absent or non-array "actions" or "events" leaves its
 * collection empty, and a missing "url" gives null, which SdkManager.upload treats as nothing to
 * send.
 */
package com.dorvalor.plugin.config;

import com.dorvalor.plugin.core.event.TrackedEvent;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * A config of the form {"actions": [...], "events": ["name", ...], "url": "..."}.
 */
public class SdkConfig {
    private final List<String> actions = new ArrayList<>();
    private final Set<TrackedEvent> events = new HashSet<>();
    private final String url;

    public SdkConfig(final JSONObject json) {
        final JSONArray actions = json.optJSONArray("actions");
        for (int i = 0; actions != null && i < actions.length(); ++i) {
            this.actions.add(actions.optString(i));
        }
        final JSONArray events = json.optJSONArray("events");
        for (int i = 0; events != null && i < events.length(); ++i) {
            // The events form a set compared by name, so a name listed twice, as in ["a","a"], is
            // kept once.
            this.events.add(new TrackedEvent(events.optString(i)));
        }
        this.url = json.optString("url", null);
    }

    public final List<String> getActions() {
        return this.actions;
    }

    public final Set<TrackedEvent> getEvents() {
        return this.events;
    }

    public final String getUrl() {
        return this.url;
    }
}
