package com.quateren.playtime.client.capture;

import com.quateren.playtime.client.afk.AfkTracker;
import com.quateren.playtime.client.event.EventBus;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.gui.screens.Screen;

/**
 * Feeds {@link AfkTracker#onInput()} from the input that chat does not cover: a mouse move, a
 * movement or jump key held, or a screen opened or closed since the last client tick.
 */
public final class AfkTickHandler {

    /**
     * Plain statics with no synchronisation; only the client tick thread touches them.
     */
    private static double lastMouseX, lastMouseY;
    private static Screen lastScreen;

    private AfkTickHandler() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(AfkTickHandler::onTick);
    }

    private static void onTick(Minecraft client) {
        double mouseX = client.mouseHandler.xpos();
        double mouseY = client.mouseHandler.ypos();
        Options keys = client.options;
        // Held movement and jump keys count on every tick they are down. The mouse and the screen
        // count only when they changed since the previous tick. On the first tick the baseline is
        // 0, 0 and no screen.
        boolean input = mouseX != lastMouseX || mouseY != lastMouseY
                || keys.keyUp.isDown() || keys.keyDown.isDown() || keys.keyLeft.isDown()
                || keys.keyRight.isDown() || keys.keyJump.isDown()
                || client.screen != lastScreen;
        // The baseline moves even when no tracker exists, so each change is reported at most once.
        lastMouseX = mouseX;
        lastMouseY = mouseY;
        lastScreen = client.screen;
        if (input && EventBus.tracker() != null) {
            EventBus.tracker().onInput();
        }
    }
}
