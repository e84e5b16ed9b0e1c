package com.quateren.playtime.client.afk;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.PauseScreen;

/**
 * AFK detection. An AFK period is {@code now - lastInputMs >= thresholdSeconds}.
 *
 * <p><b>Pause-menu override:</b> when the in-game pause menu ({@code PauseScreen}) is on
 * screen, the player is treated as AFK regardless of last-input timestamp.
 */
public final class AfkTracker {

    /**
     * Volatile because onInput and isAfk may run on different threads; starts at construction
     * time, so a fresh tracker is not AFK until the threshold passes.
     */
    private volatile long lastInputMs = System.currentTimeMillis();
    /**
     * Not volatile, so a changed threshold may be seen late by another thread.
     */
    private int thresholdSeconds;

    public AfkTracker(int thresholdSeconds) {
        this.thresholdSeconds = thresholdSeconds;
    }

    public void setThresholdSeconds(int seconds) {
        this.thresholdSeconds = seconds;
    }

    /** Call from any input handler (mouse move, key press, chat send, screen open). */
    public void onInput() {
        this.lastInputMs = System.currentTimeMillis();
    }

    /** True when the session is currently considered AFK. */
    public boolean isAfk() {
        // The pause screen wins even if input was just recorded.
        if (isPauseMenuOpen()) return true;
        long elapsedMs = System.currentTimeMillis() - lastInputMs;
        // Widened to long before multiplying so large thresholds cannot overflow int; e.g. 300 s
        // becomes 300000 ms. A threshold of 0 or below makes every check AFK.
        return elapsedMs >= (long) thresholdSeconds * 1000L;
    }

    /** Milliseconds since the last recorded input event. Exposed for diagnostics. */
    public long msSinceInput() {
        return System.currentTimeMillis() - lastInputMs;
    }

    /**
     * Returns true when {@code Minecraft.getInstance().screen} is a {@link PauseScreen} —
     * the pause menu shown when esc is pressed in-game. Kept defensive against a null instance
     * (pre-init) so off-thread callers don't NPE during startup.
     */
    private static boolean isPauseMenuOpen() {
        Minecraft mc = Minecraft.getInstance();
        return mc != null && mc.screen instanceof PauseScreen;
    }
}
