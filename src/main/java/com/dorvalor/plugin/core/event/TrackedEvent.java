/*
 * Wraps an event name so that hash sets compare events by exact, case-sensitive name. A null name
 * makes equals and hashCode throw, so callers check for null first.
 */
package com.dorvalor.plugin.core.event;

public class TrackedEvent {
    private final String name;

    public TrackedEvent(final String name) {
        this.name = name;
    }

    @Override
    public boolean equals(final Object o) {
        return o instanceof TrackedEvent && this.name.equals(((TrackedEvent) o).name);
    }

    @Override
    public int hashCode() {
        return this.name.hashCode();
    }
}
