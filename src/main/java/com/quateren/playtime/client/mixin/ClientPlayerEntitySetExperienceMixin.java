package com.quateren.playtime.client.mixin;

import com.quateren.playtime.client.event.Event;
import com.quateren.playtime.client.event.EventBus;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Captures XP gain by intercepting {@link LocalPlayer#setExperienceValues}.
 *
 * <h3>Event content</h3>
 * We submit an {@code xp_gained} event with the (newTotal - oldTotal)
 * delta. Reading {@code this.totalExperience} BEFORE the body runs
 * (@At HEAD) gives the old value; the {@code total} parameter is the
 * new value. We skip when delta == 0.
 */
@Mixin(LocalPlayer.class)
public abstract class ClientPlayerEntitySetExperienceMixin {

    /** Set by the first sync this player gets, which carries the existing total and no gain. */
    private boolean quateren$xpBaselineSeen;

    /**
     * HEAD is required: after the body runs totalExperience already holds the new value and the
     * delta would always read 0.
     */
    @Inject(method = "setExperienceValues(FII)V", at = @At("HEAD"))
    private void quateren$onSetExperience(float progress, int total, int level, CallbackInfo ci) {
        // Each join or respawn makes a new player whose first sync sets the baseline.
        if (!quateren$xpBaselineSeen) {
            quateren$xpBaselineSeen = true;
            return;
        }
        Player self = (Player) (Object) this;
        int oldTotal = self.totalExperience;
        // Can be negative when XP is spent or reset; e.g. old 120, new 95 gives delta -25, which
        // is still emitted.
        int delta = total - oldTotal;
        // Re-syncs that carry the same total are not reported.
        if (delta == 0) return;
        Event.Builder b = Event.builder("xp_gained", 1)
            .put("delta", delta)
            .put("new_total", total)
            .put("new_level", level);
        EventBus.submit(b.build());
    }
}
