package com.quateren.playtime.client.stats;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.quateren.playtime.client.QuateRenClient;
import com.quateren.playtime.client.config.ModConfig;
import com.quateren.playtime.client.net.ApiClient;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Computes an "all-time playtime" figure across every world save on this install. Walks
 * {@code <gameDir>/saves/<world>/players/stats/<uuid>.json} (with legacy fallback to {@code stats/}),
 * reads {@code minecraft:play_time} ticks from each, and adds the server-playtime bucket from the
 * local config. A fresh remote summary from the backend takes precedence over the disk walk.
 *
 * <p>Local results are cached for a few seconds.
 */
public final class PlaytimeAggregator {
    private static final Logger LOGGER = LoggerFactory.getLogger("quateren/stats");

    /** Stat key Minecraft writes into stats JSON for the player's play-time ticks. */
    private static final String PLAY_TIME_KEY = "minecraft:play_time";

    /** Stat bucket containing play_time and other "custom" counters. */
    private static final String CUSTOM_KEY = "minecraft:custom";

    /** Minecraft ticks are 1/20th of a second; play_time is recorded in ticks. */
    private static final long TICKS_PER_SECOND = 20L;

    private static volatile AggregateResult cached;
    private static volatile long cachedAt;
    private static final long CACHE_TTL_MS = 5_000L;

    /** Remote playtime summary from the backend. Once present and fresh, used as the primary
     *  source — the disk walk becomes a fallback. */
    private static volatile AggregateResult remoteCached;
    private static volatile long remoteCachedAt;
    /** How long a fetched remote summary counts as fresh (10 min). */
    private static final long REMOTE_TTL_MS = 600_000L;

    /** Number of local distance pulses since the last successful remote refresh; each counts as
     *  {@link #DISTANCE_EVENT_SECONDS} of play and is added on top of the remote total as an
     *  optimistic update. Reset to 0 on every successful refresh. */
    private static final AtomicLong localDistanceEventsSinceRemote = new AtomicLong(0L);
    private static final long DISTANCE_EVENT_SECONDS = 30L;

    private PlaytimeAggregator() {}

    public static AggregateResult getOrCompute() {
        // Remote wins when fresh. Add the optimistic local delta so the displayed number
        // keeps ticking up between refreshes.
        AggregateResult remote = remoteIfFresh();
        if (remote != null) {
            // Each pulse adds 30 s, so 4 pulses since the last refresh add 120 s to serverSeconds,
            // not to totalTicks.
            long localDelta = localDistanceEventsSinceRemote.get() * DISTANCE_EVENT_SECONDS;
            // With no pulses the remote result is returned unchanged, avoiding an extra
            // allocation.
            if (localDelta <= 0) return remote;
            return new AggregateResult(
                    remote.totalTicks(), remote.worldCount(),
                    remote.serverSeconds() + localDelta, remote.serverCount(),
                    true);
        }
        // Otherwise fall back to the local-disk walk.
        long now = System.currentTimeMillis();
        // The disk walk is reused for up to 5 s; within that window new stats on disk are not seen
        // unless invalidate() is called.
        if (cached != null && now - cachedAt < CACHE_TTL_MS) return cached;
        AggregateResult fresh = computeNow();
        // cached and cachedAt are two separate volatile writes, so a concurrent reader can briefly
        // pair a new result with the old timestamp, or the reverse.
        cached = fresh;
        cachedAt = now;
        return fresh;
    }

    /** Bump the optimistic local delta by one distance-event interval (~30s of play). */
    public static void noteLocalDistanceEvent() {
        localDistanceEventsSinceRemote.incrementAndGet();
    }

    /** Pull a fresh playtime summary from the backend and stash it. Safe to call from the
     *  scheduler thread; failures are only logged at debug level. */
    public static void refreshRemote() {
        try {
            Minecraft mc = Minecraft.getInstance();
            if (mc == null) return;
            UUID uuid = resolvePlayerUuid(mc);
            if (uuid == null) return;
            // Any failure, including a thrown fetch, leaves the previous remoteCached and the
            // pulse counter untouched.
            ApiClient.PlaytimeSummary summary = ApiClient.fetchPlaytimeSummary(uuid.toString());
            remoteCached = new AggregateResult(
                    0L, 0,
                    summary.totalSeconds(), summary.serverCount(),
                    true);
            remoteCachedAt = System.currentTimeMillis();
            // Start accumulating the optimistic delta again from zero.
            localDistanceEventsSinceRemote.set(0L);
        } catch (Throwable t) {
            LOGGER.debug("Remote playtime fetch failed: {}", t.getMessage());
        }
    }

    private static AggregateResult remoteIfFresh() {
        AggregateResult r = remoteCached;
        if (r == null) return null;
        // Past 10 minutes the remote value is ignored, but it is kept, and getOrCompute falls back
        // to the disk walk.
        if (System.currentTimeMillis() - remoteCachedAt > REMOTE_TTL_MS) return null;
        return r;
    }

    /** Force the next local-disk lookup to recompute. */
    public static void invalidate() {
        cached = null;
    }

    // ---- internals -------------------------------------------------------

    private static AggregateResult computeNow() {
        Minecraft mc = Minecraft.getInstance();
        // No null check on mc here, unlike refreshRemote; a null mc would make resolvePlayerUuid
        // catch the exception and return null.
        UUID playerUuid = resolvePlayerUuid(mc);
        // An unknown result renders as an em dash in formatted() and never counts as having
        // playtime.
        if (playerUuid == null) return AggregateResult.unknown();

        Path savesDir = mc.gameDirectory.toPath().resolve("saves");
        if (!Files.isDirectory(savesDir)) {
            // A missing saves folder is a known zero, not unknown; server seconds from config are
            // also left out in this case.
            return AggregateResult.empty();
        }

        long totalTicks = 0L;
        int worldCount = 0;
        int readErrors = 0;

        try (Stream<Path> worldDirs = Files.list(savesDir)) {
            for (Path world : (Iterable<Path>) worldDirs::iterator) {
                if (!Files.isDirectory(world)) continue;
                Path statsFile = HistoricalImport.resolveStatsFile(world, playerUuid);
                if (statsFile == null) continue;
                Long ticks = readPlayTimeTicks(statsFile);
                if (ticks == null) {
                    // A file without a play_time stat is counted here as a read error, the same as
                    // a corrupt file.
                    readErrors++;
                    continue;
                }
                // Ticks are summed as a long; a negative value in a file would lower the total,
                // because no clamping happens here.
                totalTicks += ticks;
                worldCount++;
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to enumerate saves directory {}", savesDir, e);
            return AggregateResult.unknown();
        }

        if (readErrors > 0) {
            LOGGER.warn("Skipped {} malformed stats files", readErrors);
        }

        // Add the local-config server bucket so server play counts toward the total.
        long serverSeconds = 0L;
        int serverCount = 0;
        ModConfig cfg = QuateRenClient.config;
        if (cfg != null) {
            // Clamp at 0 so a negative config value can't produce a negative total.
            serverSeconds = Math.max(0, cfg.server_playtime_seconds);
            // serverCount is the number of distinct entries in servers_seen, not the number of
            // sessions.
            serverCount = cfg.servers_seen != null ? cfg.servers_seen.size() : 0;
        }

        return new AggregateResult(totalTicks, worldCount, serverSeconds, serverCount, true);
    }

    private static UUID resolvePlayerUuid(Minecraft mc) {
        try {
            return mc.getUser().getProfileId();
        } catch (Throwable t) {
            LOGGER.warn("Could not resolve player UUID from session", t);
            return null;
        }
    }

    /** Parse {@code stats.minecraft:custom.minecraft:play_time} from a stats JSON file. Returns
     *  null on a missing stat or an unreadable file. */
    private static Long readPlayTimeTicks(Path statsFile) {
        try {
            String json = Files.readString(statsFile);
            JsonElement root = JsonParser.parseString(json);
            if (!root.isJsonObject()) return null;
            JsonObject statsObj = root.getAsJsonObject().getAsJsonObject("stats");
            if (statsObj == null) return null;
            JsonObject custom = statsObj.getAsJsonObject(CUSTOM_KEY);
            if (custom == null) return null;
            if (!custom.has(PLAY_TIME_KEY)) return null;
            // getAsLong throws NumberFormatException on non-numeric strings and
            // UnsupportedOperationException or IllegalStateException on non-primitives; all of
            // these are caught below.
            return custom.get(PLAY_TIME_KEY).getAsLong();
        } catch (IOException | JsonParseException | IllegalStateException | UnsupportedOperationException
                | NumberFormatException e) {
            return null;
        }
    }

    /**
     * Result of a playtime walk. {@code totalTicks} is the sum of local-disk play_time stats
     * across all worlds; {@code serverSeconds}/{@code serverCount} come from
     * {@link ModConfig#server_playtime_seconds} and {@code servers_seen}, or from the remote
     * summary. {@code known=false} means the player UUID or the saves directory couldn't be read.
     */
    public record AggregateResult(long totalTicks, int worldCount,
                                   long serverSeconds, int serverCount,
                                   boolean known) {
        public static AggregateResult unknown() {
            return new AggregateResult(0L, 0, 0L, 0, false);
        }
        public static AggregateResult empty() {
            return new AggregateResult(0L, 0, 0L, 0, true);
        }

        /** True if we collected at least one signal — local-disk play_time ticks or a non-zero
         *  server-seconds bucket. */
        public boolean hasAnyPlaytime() {
            // An unknown result reports no playtime even when its counters are non-zero.
            return known && (totalTicks > 0L || serverSeconds > 0L);
        }

        /**
         * Format the human-readable playtime, e.g. "123h 45m". Combines the local-disk play_time
         * ticks (rounded down to whole seconds) with the server-seconds bucket. Sub-minute
         * remainders are dropped.
         */
        public String formatted() {
            if (!known) return "\u2014";
            // Ticks are floored to seconds before the server bucket is added, e.g. 72,019 ticks
            // plus 100 s gives 3,600 + 100 = 3,700 s, shown as "1h 1m".
            long totalSeconds = (totalTicks / PlaytimeAggregator.TICKS_PER_SECOND) + serverSeconds;
            long hours = totalSeconds / 3600L;
            long minutes = (totalSeconds % 3600L) / 60L;
            if (hours == 0 && minutes == 0) return "0m";
            if (hours == 0) return minutes + "m";
            return hours + "h " + minutes + "m";
        }
    }
}
