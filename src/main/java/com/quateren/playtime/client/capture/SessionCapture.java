package com.quateren.playtime.client.capture;

import com.quateren.playtime.client.QuateRenClient;
import com.quateren.playtime.client.config.ModConfig;
import com.quateren.playtime.client.event.Event;
import com.quateren.playtime.client.event.EventBus;
import com.quateren.playtime.client.stats.PlaytimeAggregator;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

/**
 * Tier 1 events: {@code session_start} and {@code session_end}. Joins are the singular
 * "I'm on a server now" signal; disconnects are the inverse. Both also accumulate
 * playtime for the per-server breakdown.
 */
public final class SessionCapture {

    private SessionCapture() {}

    /** Tracks when the current multiplayer session started, if any. */
    private static long activeServerSessionStartMs = 0L;
    private static String activeServerHost = null;

    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Submitted for every join, including singleplayer, before session timing starts.
            EventBus.submit(buildSessionEvent("session_start", client));
            // Local singleplayer has no ServerData, so don't accumulate playtime for it.
            noteServerSessionStart(client);
        });

        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> {
            EventBus.submit(buildSessionEvent("session_end", client));
            // Runs after the end event is built, while current server data may still be available.
            accumulateServerSessionIfAny();
            // Local-cache total may have changed — let the next aggregate() rebuild.
            PlaytimeAggregator.invalidate();
        });
    }

    private static void noteServerSessionStart(Minecraft client) {
        ServerData info = client.getCurrentServer();
        if (info == null || info.ip == null) return;
        activeServerSessionStartMs = System.currentTimeMillis();
        activeServerHost = info.ip;
        ModConfig cfg = QuateRenClient.config;
        // Saves only when a new host is added, so rejoining a known server writes nothing.
        if (cfg != null && cfg.servers_seen != null && !cfg.servers_seen.contains(info.ip)) {
            cfg.servers_seen.add(info.ip);
            cfg.save();
        }
    }

    private static void accumulateServerSessionIfAny() {
        if (activeServerSessionStartMs == 0L || activeServerHost == null) return;
        // Integer division drops partial seconds; a 59.9 s session adds 59 and one under a second
        // adds nothing.
        long durationSeconds = (System.currentTimeMillis() - activeServerSessionStartMs) / 1_000L;
        ModConfig cfg = QuateRenClient.config;
        if (cfg != null && durationSeconds > 0) {
            cfg.server_playtime_seconds += durationSeconds;
            cfg.save();
        }
        // Cleared even when nothing was added, so a second disconnect cannot count the same
        // session twice.
        activeServerSessionStartMs = 0L;
        activeServerHost = null;
    }

    private static Event buildSessionEvent(String category, Minecraft client) {
        Event.Builder b = Event.builder(category, 1);
        ServerData info = client.getCurrentServer();
        if (info != null) {
            b.server(info.ip);
            if (info.name != null) b.put("server_name", info.name);
            if (info.version != null) b.put("server_version", info.version.getString());
        } else {
            // Local singleplayer world.
            b.put("local", true);
        }
        return b.build();
    }
}
