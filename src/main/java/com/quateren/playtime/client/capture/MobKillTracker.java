package com.quateren.playtime.client.capture;

import com.quateren.playtime.client.event.Event;
import com.quateren.playtime.client.event.EventBus;

import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Tier 1 event: {@code mob_killed}. Tracks recently-attacked entities via
 * {@link AttackEntityCallback}; when an entity unloads from the client world (which
 * happens after a server-driven death + entity-remove packet), we emit one
 * {@code mob_killed} event if any attack landed in the last {@link #KILL_WINDOW_MS}ms.
 *
 * <p>This is an approximate-kill path; events are flagged with {@code approximate=true}.
 */
public final class MobKillTracker {

    /** Entity must have been hit by the player within this many ms to count as a kill. */
    private static final long KILL_WINDOW_MS = 3_000L;

    /** Drop records older than this on every purge — bound the map size. */
    private static final long PURGE_AGE_MS = 30_000L;

    /** If our latest reported health is at or below this many health points, treat unload as death. */
    private static final float LOW_HP_THRESHOLD = 0.5f;

    /** entityUuid → (lastAttackMs, knownHealth, entityTypeId, lastPos). */
    private static final Map<UUID, AttackRecord> touches = new ConcurrentHashMap<>();

    /**
     * Static-only utility.
     */
    private MobKillTracker() {}

    public static void register() {
        AttackEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            // The attack callback also fires for integrated-server logic; only the client-side
            // call is kept.
            if (!world.isClientSide()) return InteractionResult.PASS;
            // Only count the player's own attacks — ignore other players / mobs hitting things.
            Minecraft mc = Minecraft.getInstance();
            // Reference comparison against the local player, so other entities' attacks never
            // create records.
            if (mc.player == null || player != mc.player) return InteractionResult.PASS;

            UUID id = entity.getUUID();
            // Non-living targets record 0 health, though they are later discarded by the
            // LivingEntity check on unload.
            float hp = (entity instanceof LivingEntity le) ? le.getHealth() : 0f;
            String typeId = EntityType.getKey(entity.getType()).toString();
            BlockPos pos = entity.blockPosition();
            // A later hit on the same UUID replaces the record, refreshing the timestamp and
            // health.
            touches.put(id, new AttackRecord(System.currentTimeMillis(), hp, typeId, pos));
            return InteractionResult.PASS;
        });

        ClientEntityEvents.ENTITY_UNLOAD.register((entity, world) -> {
            long now = System.currentTimeMillis();
            // Purging on every unload keeps the map bounded without a separate timer; records
            // older than 30 s are dropped.
            purgeExpired(now);

            UUID id = entity.getUUID();
            // Removed before any check, so each attacked entity yields at most one event even if
            // it unloads again.
            AttackRecord rec = touches.remove(id);
            if (rec == null) return;

            // Outside the kill window — assume it despawned normally, not killed by player.
            if (now - rec.lastAttackMs >= KILL_WINDOW_MS) return;

            // Heuristics for "this entity died":
            //   - LivingEntity reports !isAlive() at unload time, OR
            //   - last-known health was at or below the low-HP threshold.
            // Anything else is treated as an accidental despawn (e.g. animal walked out
            // of loaded chunks) and suppressed.
            if (!(entity instanceof LivingEntity le)) return;
            if (entity instanceof Player) return; // players are not counted as mob kills
            boolean dead = !entity.isAlive();
            // The attack callback runs before the hit lands, so the health at unload is also read;
            // a mob hit down to 0.5 or less that then unloads still counts.
            boolean lowHp = Math.min(rec.lastKnownHealth, le.getHealth()) <= LOW_HP_THRESHOLD;
            if (!dead && !lowHp) return;

            Event.Builder b = Event.builder("mob_killed", 1)
                    .put("entity_type", rec.entityTypeId)
                    .put("approximate", true);
            if (rec.lastPos != null) {
                b.coords(rec.lastPos.getX(), rec.lastPos.getY(), rec.lastPos.getZ());
            }
            // Guarded so a missing world or dimension only drops the dimension field.
            if (world != null && world.dimension() != null) {
                b.dimension(world.dimension().identifier().toString());
            }
            Minecraft mc = Minecraft.getInstance();
            if (mc.getCurrentServer() != null) b.server(mc.getCurrentServer().ip);
            EventBus.submit(b.build());
        });
    }

    private static void purgeExpired(long now) {
        Iterator<Map.Entry<UUID, AttackRecord>> it = touches.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<UUID, AttackRecord> e = it.next();
            // Strict greater-than: a record exactly 30000 ms old survives one more purge.
            if (now - e.getValue().lastAttackMs > PURGE_AGE_MS) it.remove();
        }
    }

    private record AttackRecord(long lastAttackMs, float lastKnownHealth, String entityTypeId, BlockPos lastPos) {}
}
