package com.quateren.playtime.client.mixin;

import com.quateren.playtime.client.event.Event;
import com.quateren.playtime.client.event.EventBus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Emits a {@code death} event when the player's death screen is constructed.
 *
 * <h3>Why constructor injection, not {@code init()}</h3>
 * {@code init()} would fire on every resize / re-init; the constructor
 * fires once per screen instance, so we get one event per death.
 *
 * <h3>What we capture</h3>
 * The death screen's "message" (vanilla's localized death cause, e.g.
 * "Steve was slain by Zombie"), the hardcore flag, plus dimension,
 * position and the current server.
 */
@Mixin(DeathScreen.class)
public abstract class DeathScreenMixin {

    /**
     * TAIL of the constructor, so the screen's fields are set by the time the event is built; one
     * event per DeathScreen instance.
     */
    @Inject(
        method = "<init>(Lnet/minecraft/network/chat/Component;ZLnet/minecraft/client/player/LocalPlayer;)V",
        at = @At("TAIL")
    )
    private void quateren$onDeathScreenInit(
            Component message,
            boolean isHardcore,
            LocalPlayer deadPlayer,
            CallbackInfo ci
    ) {
        Minecraft client = Minecraft.getInstance();
        LocalPlayer player = client.player;
        // Without a player there is no position to record, so the whole event is dropped.
        if (player == null) return;
        // A null message becomes an empty cause string rather than failing the event.
        String cause = message != null ? message.getString() : "";
        Event.Builder b = Event.builder("death", 1)
            .put("cause", cause)
            .put("isHardcore", isHardcore);
        ClientLevel world = client.level;
        if (world != null) {
            b.dimension(world.dimension().identifier().toString());
        }
        // Position comes from client.player, not the deadPlayer argument.
        BlockPos pos = player.blockPosition();
        b.coords(pos.getX(), pos.getY(), pos.getZ());
        // Null in singleplayer; the server field is then left out.
        if (client.getCurrentServer() != null) {
            b.server(client.getCurrentServer().ip);
        }
        EventBus.submit(b.build());
    }
}
