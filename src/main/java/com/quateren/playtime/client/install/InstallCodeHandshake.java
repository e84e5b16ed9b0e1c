/*
 * Registers the client-side chat command "wrapped link" followed by one word, which exchanges a
 * short code for an install token. The command callback normalizes and checks the code on the
 * calling thread, then hands the network exchange to a single daemon worker. That worker calls
 * ApiClient.linkInstallation and stores the returned token and consent in the shared ModConfig. It
 * then starts the sync loop and a separate backfill thread and reports the result. feedback routes
 * every message from the worker through the client thread's executor.
 */
package com.quateren.playtime.client.install;

import com.quateren.playtime.client.QuateRenClient;
import com.quateren.playtime.client.config.ModConfig;
import com.quateren.playtime.client.net.ApiClient;
import com.quateren.playtime.client.stats.HistoricalImport;
import com.quateren.playtime.client.sync.SyncLoop;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.Locale;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * `/wrapped link &lt;CODE&gt;` command. Validates the code, links the install
 * through {@link ApiClient} on a background thread, then persists the returned
 * install_token and sets consent_given=true.
 */
public final class InstallCodeHandshake {

    private static final Logger LOGGER = LoggerFactory.getLogger("quateren/install");
    /**
     * Matches exactly six uppercase letters or digits; it is applied after trimming and
     * uppercasing, so input "ab12cd" passes as "AB12CD".
     */
    private static final Pattern CODE_RE = Pattern.compile("^[A-Z0-9]{6}$");
    /**
     * With one worker, repeated link commands run one after another and never concurrently; the
     * thread is a daemon, so it does not keep the JVM alive at exit.
     */
    private static final ExecutorService EXECUTOR =
            Executors.newSingleThreadExecutor(r -> {
                Thread t = new Thread(r, "quateren-link");
                t.setDaemon(true);
                return t;
            });

    private InstallCodeHandshake() {}

    public static void register() {
        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> {
            dispatcher.register(ClientCommands.literal("wrapped")
                    .then(ClientCommands.literal("link")
                            .then(ClientCommands.argument("code", StringArgumentType.word())
                                    .executes(ctx -> {
                                        String raw = StringArgumentType.getString(ctx, "code");
                                        handle(ctx.getSource(), raw);
                                        // Returning 1 reports success to Brigadier even when the
                                        // code is rejected, because validation errors are sent as
                                        // chat messages instead.
                                        return 1;
                                    })
                            )
                    )
            );
        });
    }

    private static void handle(FabricClientCommandSource source, String rawCode) {
        // Uppercasing makes the check case-insensitive, and Locale.ROOT keeps it independent of
        // the user's locale, for example the Turkish dotted i.
        String code = rawCode == null ? "" : rawCode.trim().toUpperCase(Locale.ROOT);
        if (!CODE_RE.matcher(code).matches()) {
            source.sendError(Component.literal(
                    "§cInvalid install code. Expected 6 characters (A–Z, 0–9). "
                            + "Get yours at statsportal.example/dashboard."));
            return;
        }

        source.sendFeedback(Component.literal("§7Linking this install… talking to Mojang + statsportal.example."));

        // Run the handshake off the Brigadier stack so the chat UI stays responsive.
        EXECUTOR.submit(() -> runHandshake(source, code));
    }

    /**
     * Runs on the link worker thread, not the client thread, so messages to the source are handed to
     * the client thread.
     */
    private static void runHandshake(FabricClientCommandSource source, String code) {
        // Linking needs the loaded config for the current token and to persist the result; without
        // it the worker only reports an error.
        ModConfig cfg = QuateRenClient.config;
        if (cfg == null) {
            feedback(source, "§cMod config not loaded — try restarting Minecraft.");
            return;
        }
        try {
            // The current install_token is sent along with the code, and the token in the reply
            // replaces it.
            ApiClient.LinkResult result = ApiClient.linkInstallation(code, cfg.install_token);

            // Persist the new install_token immediately so a crash before the
            // feedback message still leaves the user linked.
            cfg.install_token = result.installToken();
            cfg.consent_given = true;
            // save logs write errors without throwing, so linking continues in memory even if
            // persisting fails.
            cfg.save();

            // Begin syncing now that we have an identity + consent.
            SyncLoop.start();
            // Fire historical backfill in the background, independent of the sync loop.
            Thread backfillThread = new Thread(
                    HistoricalImport::runIfNeeded,
                    "quateren-historical-backfill");
            // A daemon thread, so the backfill does not hold up game exit.
            backfillThread.setDaemon(true);
            backfillThread.start();

            LOGGER.info("Install linked successfully (token suffix=…{})",
                    result.installToken().substring(Math.max(0, result.installToken().length() - 6)));
            feedback(source, "§aLinked! Consent enabled. Visit statsportal.example/dashboard");
        } catch (ApiClient.ApiException e) {
            LOGGER.warn("Install link failed: status={} code={} msg={}",
                    e.status(), e.errorCode(), e.getMessage());
            feedback(source, "§c" + friendly(e));
        } catch (Throwable t) {
            LOGGER.warn("Install link crashed", t);
            feedback(source, "§cLink failed: " + t.getMessage());
        }
    }

    private static String friendly(ApiClient.ApiException e) {
        // A null error code becomes the empty string and reaches default, because switching on a
        // null String throws NullPointerException.
        return switch (e.errorCode() == null ? "" : e.errorCode()) {
            case "invalid_code" -> "That code isn't valid. Generate a new one at statsportal.example/dashboard.";
            case "expired_code" -> "That code has expired. Generate a fresh one at statsportal.example/dashboard.";
            case "consumed_code" -> "That code has already been used. Generate a new one at statsportal.example/dashboard.";
            case "auth_failed" -> "Mojang couldn't verify your Minecraft session. Try again in a moment.";
            case "mojang_unavailable" -> "Mojang's servers didn't respond. Try again in a minute.";
            case "mojang_join_failed" -> "Couldn't complete the Mojang handshake: " + e.getMessage();
            case "network_error" -> "Network error reaching statsportal.example. Check your connection.";
            // Any unrecognized code falls back to showing the raw HTTP status and error code.
            default -> "Link failed (HTTP " + e.status() + " / " + e.errorCode() + ").";
        };
    }

    private static void feedback(FabricClientCommandSource source, String msg) {
        // Minecraft.execute queues the task on the client thread, so chat output is touched only
        // from there and not from the worker.
        Minecraft.getInstance().execute(() -> source.sendFeedback(Component.literal(msg)));
    }
}
