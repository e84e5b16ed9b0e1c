package com.quateren.playtime.client.stats;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.quateren.playtime.client.QuateRenClient;
import com.quateren.playtime.client.event.Event;
import com.quateren.playtime.client.event.EventBus;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Instant;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One-shot backfill of pre-install gameplay. Walks the player's {@code saves/} directory and
 * emits one {@code historical_backfill} event per world carrying the world-name plus the full
 * stats JSON.
 *
 * <p>Gated by the {@code historical_imported_at_v2} config timestamp so it runs at most once
 * per install.
 */
public final class HistoricalImport {
    private static final Logger LOGGER = LoggerFactory.getLogger("quateren/historical");

    private HistoricalImport() {}

    /** Run the historical import if it hasn't been run before on this install. The file IO
     *  happens inline. Skips when there is no config or no player UUID. */
    public static void runIfNeeded() {
        // Without config there is nowhere to read or write the run-once stamp, so nothing is
        // attempted.
        if (QuateRenClient.config == null) return;
        // Already stamped: the import has run on this install.
        if (QuateRenClient.config.historical_imported_at_v2 != null) {
            LOGGER.debug("Historical import already run at {}",
                    QuateRenClient.config.historical_imported_at_v2);
            return;
        }

        Minecraft mc = Minecraft.getInstance();
        if (mc == null) return;
        UUID playerUuid;
        try {
            // getUser or getProfileId may throw before a session exists; the import is left
            // unstamped so a later call can retry.
            playerUuid = mc.getUser().getProfileId();
        } catch (Throwable t) {
            LOGGER.warn("Could not resolve player UUID — skipping historical import", t);
            return;
        }
        if (playerUuid == null) {
            LOGGER.warn("No player UUID — skipping historical import");
            return;
        }

        Path savesDir = mc.gameDirectory.toPath().resolve("saves");
        if (!Files.isDirectory(savesDir)) {
            // No saves dir yet — the player probably hasn't joined any world. Stamp the
            // marker so we don't keep walking an empty dir forever.
            stampComplete();
            LOGGER.info("No saves directory found at {} — nothing to backfill", savesDir);
            return;
        }

        int imported = 0;
        int readErrors = 0;
        // Files.list holds a directory handle; try-with-resources closes it even when the loop
        // exits early.
        try (Stream<Path> worldDirs = Files.list(savesDir)) {
            for (Path worldDir : (Iterable<Path>) worldDirs::iterator) {
                if (!Files.isDirectory(worldDir)) continue;
                Path statsFile = resolveStatsFile(worldDir, playerUuid);
                // Worlds the player never joined have no stats file for this UUID and are skipped
                // without counting as errors.
                if (statsFile == null) continue;
                JsonElement stats = readStats(statsFile);
                // A stats file that exists but cannot be read or parsed counts as an error; the
                // loop goes on with the remaining worlds.
                if (stats == null) {
                    readErrors++;
                    continue;
                }
                String worldName = worldDir.getFileName().toString();
                // The world name is the folder name under saves, not any in-game display name.
                EventBus.submit(Event.builder("historical_backfill", 1)
                        .put("world_name", worldName)
                        .putJson("stats", stats)
                        .build());
                imported++;
            }
        } catch (IOException e) {
            LOGGER.warn("Failed to enumerate saves directory {}", savesDir, e);
            // Returning before stampComplete leaves the marker unset, so an enumeration failure is
            // retried on the next run.
            return;
        }

        if (readErrors > 0) {
            LOGGER.warn("Skipped {} malformed stats files during historical import", readErrors);
        }

        // Stamping happens even when some files were malformed, so those worlds are not retried.
        stampComplete();
        LOGGER.info("Historical import complete: {} world(s) backfilled (uuid={})", imported, playerUuid);
    }

    private static void stampComplete() {
        QuateRenClient.config.historical_imported_at_v2 = Instant.now().toString();
        QuateRenClient.config.save();
    }

    /**
     * Find the stats file for this world+player. Primary location is
     * {@code <worldDir>/players/stats/<uuid>.json}; legacy worlds use
     * {@code <worldDir>/stats/<uuid>.json}. Returns null if neither exists.
     */
    static Path resolveStatsFile(Path worldDir, UUID playerUuid) {
        // The players/stats location is checked first; if both files exist, the legacy one is
        // ignored.
        Path modern = worldDir.resolve("players").resolve("stats").resolve(playerUuid + ".json");
        if (Files.isRegularFile(modern)) return modern;
        Path legacy = worldDir.resolve("stats").resolve(playerUuid + ".json");
        if (Files.isRegularFile(legacy)) return legacy;
        return null;
    }

    /** Parse a stats file into a {@link JsonElement} ready to ship as a typed event. Returns
     *  null on IO/parse failure so the caller can record it as a read error. */
    private static JsonElement readStats(Path statsFile) {
        try {
            String json = Files.readString(statsFile);
            JsonElement root = JsonParser.parseString(json);
            // A root that parses but is not an object (array, number, JSON null) is treated the
            // same as a parse failure.
            return root.isJsonObject() ? root : null;
        } catch (IOException | JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            return null;
        }
    }
}
