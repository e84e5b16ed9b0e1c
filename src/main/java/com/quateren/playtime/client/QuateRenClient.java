package com.quateren.playtime.client;

import com.quateren.playtime.client.afk.AfkTracker;
import com.quateren.playtime.client.capture.AfkTickHandler;
import com.quateren.playtime.client.capture.BlockPlaceCapture;
import com.quateren.playtime.client.capture.ChatCapture;
import com.quateren.playtime.client.capture.MobKillTracker;
import com.quateren.playtime.client.capture.MovementTickHandler;
import com.quateren.playtime.client.capture.SessionCapture;
import com.quateren.playtime.client.capture.WelcomeMessage;
import com.quateren.playtime.client.config.ModConfig;
import com.quateren.playtime.client.event.EventBus;
import com.quateren.playtime.client.install.InstallCodeHandshake;
import com.quateren.playtime.client.stats.HistoricalImport;
import com.quateren.playtime.client.stats.PlaytimeAggregator;
import com.quateren.playtime.client.sync.SyncLoop;
import com.quateren.playtime.client.ui.WrappedDashboardButton;

import net.fabricmc.api.ClientModInitializer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Client-only entrypoint.
 *
 * <ul>
 *   <li>Load the mod config.</li>
 *   <li>Aggregate local playtime on a background thread.</li>
 *   <li>Register the event-capture handlers feeding {@link EventBus} and the AFK tracker.</li>
 *   <li>Start the sync loop.</li>
 * </ul>
 */
public class QuateRenClient implements ClientModInitializer {

    /**
     * Used both as the logger name and as the mod identifier, so changing it renames the log
     * channel too.
     */
    public static final String MOD_ID = "quateren";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Static and assigned once at startup; other classes read it directly and null-check it
     * because off-thread callers may run before assignment.
     */
    public static ModConfig config;

    @Override
    public void onInitializeClient() {
        LOGGER.info("Minecraft Wrapped — Play Time Tracker loading…");
        // Must run before the warmup thread and the capture handlers below, since both read config
        // fields.
        config = ModConfig.loadOrCreate();

        // Aggregate stats on a background thread so we don't block game startup.
        // On completion, run the historical import and ask the backend for the
        // remote total.
        Thread warmer = new Thread(() -> {
            // Catches Throwable so a failed scan only logs a warning and never kills startup; the
            // import and remote refresh are skipped if the scan throws.
            try {
                PlaytimeAggregator.AggregateResult r = PlaytimeAggregator.getOrCompute();
                LOGGER.info("Playtime scan complete: {} across {} world(s)",
                        r.formatted(), r.worldCount());
                HistoricalImport.runIfNeeded();
                PlaytimeAggregator.refreshRemote();
            } catch (Throwable t) {
                LOGGER.warn("Playtime warmup failed", t);
            }
        }, "quateren-warmup");
        // Daemon so a slow scan never keeps the JVM alive when the game exits.
        warmer.setDaemon(true);
        warmer.start();

        // Bring up the event-capture pipeline.
        AfkTracker tracker = new AfkTracker(config.afk_threshold_seconds);
        // The bus gets the tracker before any handler registers, so handlers that call
        // EventBus.tracker() see it from their first event.
        EventBus.init(tracker);
        AfkTickHandler.register();
        SessionCapture.register();
        ChatCapture.register();
        BlockPlaceCapture.register();
        WelcomeMessage.register();
        InstallCodeHandshake.register();
        MobKillTracker.register();
        MovementTickHandler.register();
        WrappedDashboardButton.register();
        LOGGER.info("Event capture active (tier1={} tier2={} tier3={} afk_threshold={}s)",
                config.tier1_enabled, config.tier2_enabled, config.tier3_enabled,
                config.afk_threshold_seconds);

        // Bring up the sync loop.
        SyncLoop.start();
    }
}
