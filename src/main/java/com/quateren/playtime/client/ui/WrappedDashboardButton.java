/*
 * Adds a button to the title and pause screens after each of those screens initializes. The button
 * label shows aggregated playtime, and clicking it opens a web dashboard and minimizes the game
 * window. register hooks the screen-init event, and each init builds a fresh label from the
 * playtime value at that moment. dashboardUrl joins the configured or default base with
 * "/dashboard".
 */
package com.quateren.playtime.client.ui;

import com.quateren.playtime.client.QuateRenClient;
import com.quateren.playtime.client.stats.PlaytimeAggregator;

import java.net.URI;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.Screens;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Util;

import org.lwjgl.glfw.GLFW;

/**
 * Adds a "Minecraft Wrapped · 1,234h" button to the top-left of the title and
 * pause screens. Clicking opens the dashboard in the browser.
 */
public final class WrappedDashboardButton {
    private static final int BASE_Y = 4;
    private static final int BASE_X = 4;
    private static final int BUTTON_HEIGHT = 20;
    private static final int MIN_BUTTON_WIDTH = 200;

    private WrappedDashboardButton() { }

    public static void register() {
        // Fabric fires this after each screen init, and re-inits rebuild the widget list, so the
        // button is added again every time.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Because this is an instanceof check, subclasses of the title and pause screens get
            // the button too.
            if (!(screen instanceof TitleScreen) && !(screen instanceof PauseScreen)) return;

            Component label = buildLabel();
            Component tooltip = Component.literal("Open your dashboard in the browser");
            int textWidth = client.font.width(label);
            // 20px padding around the text, with a minimum button width.
            int width = Math.max(MIN_BUTTON_WIDTH, textWidth + 20);
            Button btn = Button.builder(label, b -> openDashboard())
                .bounds(BASE_X, BASE_Y, width, BUTTON_HEIGHT)
                .tooltip(Tooltip.create(tooltip))
                .build();
            Screens.getWidgets(screen).add(btn);
        });
    }

    private static Component buildLabel() {
        String playtime;
        try {
            PlaytimeAggregator.AggregateResult result = PlaytimeAggregator.getOrCompute();
            // Unknown playtime and a total of zero both show "0h" rather than the formatted value.
            if (!result.known() || !result.hasAnyPlaytime()) {
                // Fall back to 0h when playtime is unknown or empty.
                playtime = "0h";
            } else {
                playtime = result.formatted();
            }
        } catch (Throwable t) {
            QuateRenClient.LOGGER.debug("Playtime lookup failed for button label", t);
            playtime = "Wrapped";
        }
        return Component.literal("Minecraft Wrapped · " + playtime);
    }

    private static void openDashboard() {
        try {
            // Open the dashboard in the browser, then minimize the game window.
            Util.getPlatform().openUri(URI.create(dashboardUrl()));
            Minecraft mc = Minecraft.getInstance();
            if (mc != null && mc.getWindow() != null) {
                long handle = mc.getWindow().handle();
                // A zero handle means there is no native window, so minimizing is skipped.
                if (handle != 0L) GLFW.glfwIconifyWindow(handle);
            }
        } catch (Throwable t) {
            QuateRenClient.LOGGER.warn("Failed to open dashboard URL", t);
        }
    }

    private static String dashboardUrl() {
        // Configured API endpoint overrides the default base; trailing slashes are stripped.
        String base = "https://playstats.example";
        // A null config, or a null or blank endpoint, keeps the default base.
        if (QuateRenClient.config != null
            && QuateRenClient.config.api_endpoint != null
            && !QuateRenClient.config.api_endpoint.isBlank()) {
            base = QuateRenClient.config.api_endpoint.trim();
        }
        while (base.endsWith("/")) base = base.substring(0, base.length() - 1);
        return base + "/dashboard";
    }
}
