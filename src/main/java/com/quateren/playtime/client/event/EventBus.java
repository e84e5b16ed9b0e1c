package com.quateren.playtime.client.event;

import com.quateren.playtime.client.QuateRenClient;
import com.quateren.playtime.client.afk.AfkTracker;
import com.quateren.playtime.client.config.ModConfig;

/**
 * Process-wide emit point. Detectors call {@link #submit(Event)}; the bus tags
 * each event with the current AFK state, suppresses event categories whose
 * tier has been opted out in {@link ModConfig}, and writes the surviving
 * events to {@link EventBuffer}.
 *
 * <p>Threading: callable from any thread; the buffer append is synchronized.
 */
public final class EventBus {

    private static AfkTracker tracker;

    private EventBus() {}

    public static void init(AfkTracker afkTracker) {
        tracker = afkTracker;
    }

    public static AfkTracker tracker() {
        return tracker;
    }

    /**
     * Events are dropped silently before config loads, and any tier other than 1, 2 or 3 is always
     * dropped.
     */
    public static void submit(Event raw) {
        ModConfig cfg = QuateRenClient.config;
        if (cfg == null) return;
        boolean tierEnabled;
        switch (raw.tier()) {
            case 1 -> tierEnabled = cfg.tier1_enabled;
            case 2 -> tierEnabled = cfg.tier2_enabled;
            case 3 -> tierEnabled = cfg.tier3_enabled;
            default -> tierEnabled = false;
        }
        if (!tierEnabled) return;
        // The AFK flag comes from the moment of submission, not occurredAtMillis, and any afk
        // value the detector set is overwritten.
        boolean afk = tracker != null && tracker.isAfk();
        Event tagged = new Event(
                raw.category(), raw.tier(), raw.occurredAtMillis(), afk,
                raw.serverHost(), raw.dimension(), raw.biome(),
                raw.coordX(), raw.coordY(), raw.coordZ(), raw.payload()
        );
        EventBuffer.append(tagged);
    }
}
