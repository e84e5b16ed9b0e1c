package com.quateren.playtime.client.capture;

import com.quateren.playtime.client.event.Event;
import com.quateren.playtime.client.event.EventBus;
import com.quateren.playtime.client.stats.PlaytimeAggregator;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Tier 2 event: {@code distance}. Samples player position every client tick and categorizes
 * the travelled distance into walk / sprint / swim / fly / vehicle buckets, breaking out
 * a single event every 30s (600 ticks).
 *
 * <p>Bucketing rules:
 * <ul>
 *   <li>{@code fly_cm}     — {@code player.isFallFlying()} (elytra)</li>
 *   <li>{@code swim_cm}    — {@code player.isSwimming()}</li>
 *   <li>{@code sprint_cm}  — {@code player.isSprinting()}</li>
 *   <li>{@code vehicle_cm} — {@code player.isPassenger()} (boats / minecarts / mounts)</li>
 *   <li>{@code walk_cm}    — {@code player.onGround()} (default)</li>
 * </ul>
 *
 * <p>Speeds exceeding {@link #TELEPORT_THRESHOLD_M m/tick} (= ~200 m/s — well past elytra
 * swooping) are treated as teleports and skipped, with a new baseline set. Dimension
 * changes also reset the baseline.
 */
public final class MovementTickHandler {

    /** Tick window for distance emission: 600 ticks = 30s. */
    private static final int WINDOW_TICKS = 600;

    /** Centimeters per meter. */
    private static final double METERS_TO_CM = 100.0;

    /** Skip ticks where the player moved more than this many meters (anti-teleport). */
    private static final double TELEPORT_THRESHOLD_M = 10.0;     // 10 m in 1 tick = 200 m/s

    /**
     * Plain statics with no synchronisation; only the client tick thread touches them.
     */
    private static Vec3 lastPos;
    private static ResourceKey<Level> lastDim;
    private static int tickCounter;
    private static long walkCm, sprintCm, swimCm, flyCm, vehicleCm;

    private MovementTickHandler() {}

    public static void register() {
        ClientTickEvents.END_CLIENT_TICK.register(MovementTickHandler::onTick);
    }

    private static void onTick(Minecraft client) {
        LocalPlayer player = client.player;
        if (player == null) {
            // Leaving a world clears the baseline and discards any partial window, so nothing
            // unemitted carries into the next world.
            resetBaseline();
            return;
        }
        Level world = player.level();
        ResourceKey<Level> dim = world != null ? world.dimension() : null;
        Vec3 pos = new Vec3(player.getX(), player.getY(), player.getZ());

        // Reset on dimension change — distance samples across the void would explode the bucket.
        if (lastPos == null || dim == null || !dim.equals(lastDim)) {
            lastPos = pos;
            lastDim = dim;
            // Counted as a tick even though no distance is measured, so window length stays in
            // ticks.
            tickCounter++;
            return;
        }

        double dx = pos.x - lastPos.x;
        double dy = pos.y - lastPos.y;
        double dz = pos.z - lastPos.z;
        double distSq = dx * dx + dy * dy + dz * dz;
        // Compared squared to avoid a square root on most ticks; 10 m squared is 100.
        if (distSq > TELEPORT_THRESHOLD_M * TELEPORT_THRESHOLD_M) {
            // Teleport-shaped movement; reset baseline instead of bucketing.
            lastPos = pos;
            tickCounter++;
            return;
        }
        double meters = Math.sqrt(distSq);
        // Truncated, not rounded; e.g. 0.0149 m gives 1 cm, and moves under 1 cm add nothing.
        long cm = (long) (meters * METERS_TO_CM);

        if (cm > 0) {
            // Order matters: an elytra flyer who is also "swimming" between waterfalls counts as fly.
            if (player.isFallFlying())           flyCm     += cm;
            else if (player.isSwimming())        swimCm    += cm;
            else if (player.isSprinting())       sprintCm  += cm;
            else if (player.isPassenger())       vehicleCm += cm;
            else if (player.onGround())          walkCm    += cm;
            // No-ground, not-flying, not-swimming → no bucket. This is a fall; leaving fall
            // distance uncounted is intentional.
        }

        lastPos = pos;
        lastDim = dim;
        tickCounter++;

        // Checked only on normal movement ticks; baseline-reset ticks still advance the counter,
        // so the check can fire one tick late.
        if (tickCounter >= WINDOW_TICKS) {
            emitAndReset(client, player);
        }
    }

    private static void emitAndReset(Minecraft client, LocalPlayer player) {
        Event.Builder b = Event.builder("distance", 1)
                .put("walk_cm",    walkCm)
                .put("sprint_cm",  sprintCm)
                .put("swim_cm",    swimCm)
                .put("fly_cm",     flyCm)
                .put("vehicle_cm", vehicleCm);
        if (lastDim != null) b.dimension(lastDim.identifier().toString());
        // Casting truncates toward zero, so negative coordinates round up; e.g. -3.7 becomes -3.
        b.coords((int) player.getX(), (int) player.getY(), (int) player.getZ());
        if (client.getCurrentServer() != null) b.server(client.getCurrentServer().ip);
        EventBus.submit(b.build());
        // Let the local playtime estimate know a distance window was emitted.
        PlaytimeAggregator.noteLocalDistanceEvent();
        // Totals are cleared only after the event is submitted.
        walkCm = sprintCm = swimCm = flyCm = vehicleCm = 0L;
        tickCounter = 0;
    }

    private static void resetBaseline() {
        lastPos = null;
        lastDim = null;
        tickCounter = 0;
        walkCm = sprintCm = swimCm = flyCm = vehicleCm = 0L;
    }
}
