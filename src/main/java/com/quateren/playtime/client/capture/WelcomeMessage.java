/*
 * On each play-connection join, waits 800 ms and then posts a chat line with a clickable link to
 * the dashboard. The link target is built from the config's api_endpoint, or from the default base
 * when that is unset or blank. The scheduler thread only does the waiting; client.execute hands
 * the actual message building and sending to the client thread. The URL is re-read on every post,
 * so a changed endpoint applies from the next join.
 */
package com.quateren.playtime.client.capture;

import com.quateren.playtime.client.QuateRenClient;

import java.net.URI;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;

/**
 * On every world or server join, print a clickable link in chat to the user's dashboard.
 *
 * <p>The link target honors the config's {@code api_endpoint} if set, else falls back to the
 * production site. The click event opens the URL via {@code OpenUrl}.
 */
public final class WelcomeMessage {

    /**
     * One daemon thread is shared by all joins, so pending delays never keep the JVM alive at
     * exit.
     */
    private static final ScheduledExecutorService SCHEDULER =
            Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "quateren-welcome");
                t.setDaemon(true);
                return t;
            });

    private WelcomeMessage() {}

    public static void register() {
        ClientPlayConnectionEvents.JOIN.register((handler, sender, client) -> {
            // Delay briefly so the server's own join messages land first.
            SCHEDULER.schedule(() -> client.execute(WelcomeMessage::postMessage),
                    800, TimeUnit.MILLISECONDS);
        });
    }

    private static void postMessage() {
        Minecraft client = Minecraft.getInstance();
        // The player may have disconnected during the delay; in that case nothing is posted.
        if (client == null || client.player == null) return;

        String url = dashboardUrl();
        Style linkStyle = Style.EMPTY
                .applyFormat(ChatFormatting.GREEN)
                .withUnderlined(true)
                .withClickEvent(new ClickEvent.OpenUrl(URI.create(url)))
                .withHoverEvent(new HoverEvent.ShowText(Component.literal("Open dashboard")));

        // An empty root literal lets each appended part keep its own style. The shown link text is
        // fixed, and only the click target comes from dashboardUrl.
        MutableComponent msg = Component.literal("")
                .append(Component.literal("[Minecraft Wrapped] ")
                        .withStyle(ChatFormatting.DARK_GREEN, ChatFormatting.BOLD))
                .append(Component.literal("Tracking your play. Visit ").withStyle(ChatFormatting.GRAY))
                .append(Component.literal("playstats.example/dashboard").setStyle(linkStyle))
                .append(Component.literal(" to view stats.").withStyle(ChatFormatting.GRAY));

        client.player.sendSystemMessage(msg);
    }

    private static String dashboardUrl() {
        String base = "https://playstats.example";
        if (QuateRenClient.config != null && QuateRenClient.config.api_endpoint != null
                && !QuateRenClient.config.api_endpoint.isBlank()) {
            base = QuateRenClient.config.api_endpoint.trim();
        }
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + "/dashboard";
    }
}
