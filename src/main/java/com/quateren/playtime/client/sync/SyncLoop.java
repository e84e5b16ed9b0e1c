package com.quateren.playtime.client.sync;

import com.quateren.playtime.client.QuateRenClient;
import com.quateren.playtime.client.config.ModConfig;
import com.quateren.playtime.client.event.EventBuffer;
import com.quateren.playtime.client.net.ApiClient;
import com.quateren.playtime.client.net.SessionTokenAuth;
import com.quateren.playtime.client.stats.PlaytimeAggregator;

import java.io.BufferedWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.AtomicMoveNotSupportedException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Periodic event sync: every {@code sync_interval_seconds} seconds, move the live event buffer
 * file aside, upload its contents in chunks to the backend, and clean up.
 *
 * <p>Failure recovery: if the move succeeds but the upload fails, the file is left at
 * {@code <buffer>.sending} and the next tick picks it up before reading the live file.
 */
public final class SyncLoop {
    private static final Logger LOGGER = LoggerFactory.getLogger("quateren/sync");

    /** Suffix used while a rotated batch is being uploaded. */
    private static final String SENDING_SUFFIX = ".sending";

    private static ScheduledExecutorService scheduler;
    private static ScheduledFuture<?> future;

    private SyncLoop() {}

    public static synchronized void start() {
        // A second start() while already scheduled does nothing, which keeps the fixed-rate tasks
        // from being duplicated.
        if (future != null) return;
        ModConfig cfg = QuateRenClient.config;
        if (cfg == null) return;

        // The interval is floored at 30 s, so a smaller or negative config value still gives at
        // least 30 s between syncs.
        long periodSec = Math.max(30, cfg.sync_interval_seconds);
        if (scheduler == null) {
            scheduler = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "quateren-sync");
                t.setDaemon(true);
                return t;
            });
        }
        // First tick 30s after start.
        future = scheduler.scheduleAtFixedRate(SyncLoop::tick, 30L, periodSec, TimeUnit.SECONDS);
        // Refresh the remote playtime summary every 60s, starting 45s after start.
        scheduler.scheduleAtFixedRate(PlaytimeAggregator::refreshRemote, 45L, 60L, TimeUnit.SECONDS);
        LOGGER.info("Event sync scheduled every {}s", periodSec);
    }

    public static synchronized void stop() {
        if (future != null) {
            future.cancel(false);
            future = null;
        }
    }

    private static void tick() {
        try {
            ModConfig cfg = QuateRenClient.config;
            if (cfg == null || cfg.install_token == null) return;

            Path live = EventBuffer.file();
            Path sending = live.resolveSibling(live.getFileName().toString() + SENDING_SUFFIX);

            // A leftover .sending file from a failed tick is resent first; the live buffer keeps
            // collecting and is only moved once that backlog is cleared.
            boolean haveSendingFile = Files.exists(sending);
            if (!haveSendingFile) {
                if (!Files.exists(live) || isEmpty(live)) return;
                try {
                    Files.move(live, sending, StandardCopyOption.ATOMIC_MOVE);
                } catch (AtomicMoveNotSupportedException e) {
                    // The fallback move is not atomic, so a write to the live file at that moment
                    // may be lost or split.
                    Files.move(live, sending, StandardCopyOption.REPLACE_EXISTING);
                }
            }
            if (!Files.exists(sending) || isEmpty(sending)) {
                try { Files.deleteIfExists(sending); } catch (IOException ignored) {}
                return;
            }

            List<String> allLines = Files.readAllLines(sending, StandardCharsets.UTF_8).stream()
                    .filter(s -> s != null && !s.isBlank())
                    .toList();
            if (allLines.isEmpty()) {
                Files.deleteIfExists(sending);
                return;
            }
            // Drop any single line over the per-event cap so one oversized event can't block
            // the queue on every retry. Surface a warning so the user notices.
            List<String> lines = new ArrayList<>(allLines.size());
            int droppedOversize = 0;
            for (String line : allLines) {
                if (line.getBytes(StandardCharsets.UTF_8).length > MAX_SINGLE_EVENT_BYTES) {
                    droppedOversize++;
                    continue;
                }
                lines.add(line);
            }
            if (droppedOversize > 0) {
                LOGGER.warn("Dropped {} oversized event(s) exceeding {} bytes \u2014 likely a modded stats file too large to upload",
                        droppedOversize, MAX_SINGLE_EVENT_BYTES);
            }
            if (lines.isEmpty()) {
                Files.deleteIfExists(sending);
                return;
            }

            SessionTokenAuth.Handshake hs;
            try {
                // The handshake runs only after there is something to send, so an idle client
                // makes no auth calls.
                hs = SessionTokenAuth.performHandshake();
            } catch (SessionTokenAuth.AuthException e) {
                LOGGER.warn("Sync skipped — Mojang handshake failed: {}", e.getMessage());
                return;
            }
            // Chunk the rotated batch so a single request stays under MAX_CHUNK_BYTES. After each
            // chunk we rewrite the unsent tail back into `.sending` so a failure mid-loop lets
            // the next tick resume from where we stopped.
            int cursor = 0;
            int chunksSent = 0;
            int totalAccepted = 0;
            while (cursor < lines.size()) {
                int endExclusive = chunkEnd(lines, cursor);
                List<String> chunk = lines.subList(cursor, endExclusive);
                int accepted = ApiClient.syncEvents(hs.uuidDashed(), hs.username(), hs.serverId(),
                        cfg.install_token, chunk);
                // The cursor moves only after syncEvents returns; if it throws, .sending still
                // holds this chunk and it is resent next tick.
                cursor = endExclusive;
                chunksSent++;
                totalAccepted += accepted;
                if (cursor < lines.size()) {
                    // Rewriting after each chunk means a crash mid-batch resends at most the chunk
                    // that was in flight; after the last chunk the file is deleted instead.
                    writeRemaining(sending, lines.subList(cursor, lines.size()));
                }
            }
            Files.deleteIfExists(sending);
            LOGGER.info("Synced {} event(s) across {} chunk(s) (backend accepted {})",
                    lines.size(), chunksSent, totalAccepted);
            // Pull fresh totals right away now that the backend has the new events.
            // refreshRemote swallows its own failures.
            PlaytimeAggregator.refreshRemote();
        } catch (ApiClient.ApiException e) {
            LOGGER.warn("Event sync failed: status={} code={} msg={}",
                    e.status(), e.errorCode(), e.getMessage());
        } catch (Throwable t) {
            // Catching Throwable keeps scheduleAtFixedRate from silently cancelling all later runs
            // after one unexpected error.
            LOGGER.warn("Event sync crashed; will retry next tick", t);
        }
    }

    /** Per-request size cap. We stop adding events to a chunk before exceeding this. */
    private static final int MAX_CHUNK_BYTES = 3 * 1024 * 1024;
    /**
     * With 500 events per chunk, 1,200 small events go out as 3 requests of 500, 500 and 200.
     */
    private static final int MAX_EVENTS_PER_CHUNK = 500;

    /** Per-event size cap. Lines exceeding this are dropped from the queue. */
    private static final int MAX_SINGLE_EVENT_BYTES = 4 * 1024 * 1024;

    /** Walk forward from {@code start} and return the exclusive end index of the next chunk. */
    private static int chunkEnd(List<String> lines, int start) {
        int bytes = 0;
        int end = start;
        while (end < lines.size() && (end - start) < MAX_EVENTS_PER_CHUNK) {
            // +1 for the newline that joins lines.
            int lineBytes = lines.get(end).getBytes(StandardCharsets.UTF_8).length + 1;
            // The end > start test lets the first line in, however large, so each call advances by
            // at least one line.
            if (end > start && bytes + lineBytes > MAX_CHUNK_BYTES) break;
            bytes += lineBytes;
            end++;
        }
        // Always send at least one event, even if a single line already exceeds the cap.
        if (end == start) end = start + 1;
        return end;
    }

    /** Overwrite `.sending` with the unsent tail so the next tick can start there. */
    private static void writeRemaining(Path sending, List<String> remaining) throws IOException {
        // The tail is written to a temp file and moved over .sending, so a crash mid-write leaves
        // the previous .sending whole.
        Path tmp = sending.resolveSibling(sending.getFileName().toString() + ".tmp");
        try (BufferedWriter w = Files.newBufferedWriter(tmp, StandardCharsets.UTF_8,
                StandardOpenOption.CREATE, StandardOpenOption.TRUNCATE_EXISTING, StandardOpenOption.WRITE)) {
            for (String line : remaining) {
                w.write(line);
                w.newLine();
            }
        }
        try {
            Files.move(tmp, sending, StandardCopyOption.ATOMIC_MOVE, StandardCopyOption.REPLACE_EXISTING);
        } catch (AtomicMoveNotSupportedException e) {
            Files.move(tmp, sending, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    private static boolean isEmpty(Path p) {
        try {
            return Files.size(p) == 0L;
        } catch (IOException e) {
            // An unreadable size counts as empty; in tick that makes an unreadable .sending be
            // deleted.
            return true;
        }
    }
}
