package com.quateren.playtime.client.mixin;

import com.quateren.playtime.client.event.Event;
import com.quateren.playtime.client.event.EventBus;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.multiplayer.ClientAdvancements;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures the moment an advancement becomes "done" by inspecting the
 * incoming {@link ClientboundUpdateAdvancementsPacket} payload.
 *
 * <p>We @Inject at TAIL of {@link ClientAdvancements}'s
 * {@code update(ClientboundUpdateAdvancementsPacket)} and walk
 * {@link ClientboundUpdateAdvancementsPacket#getProgress()}, filtering
 * with {@link AdvancementProgress#isDone()}.</p>
 *
 * <p>A static {@link #quateren$knownDone} {@link Set} of
 * advancement ids already seen as completed ensures only the first
 * observation of each id fires an {@code advancement_earned} event.</p>
 */
@Mixin(ClientAdvancements.class)
public abstract class ClientAdvancementManagerMixin {

    /**
     * Static, so it outlives any one ClientAdvancements instance and is never cleared here; an id
     * that fired once stays suppressed for the rest of the process, even across worlds or servers.
     * Concurrent set because packet handling and readers may run on different threads.
     */
    private static final Set<Identifier> quateren$knownDone =
        ConcurrentHashMap.newKeySet();

    @Inject(method = "update(Lnet/minecraft/network/protocol/game/ClientboundUpdateAdvancementsPacket;)V",
            at = @At("TAIL"))
    private void quateren$onAdvancements(ClientboundUpdateAdvancementsPacket packet, CallbackInfo ci) {
        Map<Identifier, AdvancementProgress> progressMap = packet.getProgress();
        // A packet with no progress entries is normal (removals only), so there is nothing to
        // emit.
        if (progressMap == null || progressMap.isEmpty()) return;
        for (Map.Entry<Identifier, AdvancementProgress> entry : progressMap.entrySet()) {
            Identifier id = entry.getKey();
            AdvancementProgress progress = entry.getValue();
            if (id == null || progress == null) continue;
            // add() returns false for an id already present, so the check and the insert happen in
            // one step and a re-sent "done" progress fires no second event.
            if (progress.isDone() && quateren$knownDone.add(id)) {
                Event.Builder b = Event.builder("advancement_earned", 1)
                    .put("advancement_id", id.toString());
                EventBus.submit(b.build());
            }
        }
    }
}
