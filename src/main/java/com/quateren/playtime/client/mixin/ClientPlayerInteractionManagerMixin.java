package com.quateren.playtime.client.mixin;

import com.quateren.playtime.client.event.Event;
import com.quateren.playtime.client.event.EventBus;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Hooks {@link MultiPlayerGameMode#destroyBlock} to capture block breaks by
 * the local player. Records block id, dimension, position, biome, the held
 * tool and the current server.
 */
@Mixin(MultiPlayerGameMode.class)
public abstract class ClientPlayerInteractionManagerMixin {

    /**
     * HEAD so the block state is read before the break replaces it with air; at TAIL every break
     * would look like air and be dropped.
     */
    @Inject(
        method = "destroyBlock",
        at = @At("HEAD")
    )
    private void quateren$onBreakBlock(BlockPos pos, CallbackInfoReturnable<Boolean> cir) {
        Minecraft client = Minecraft.getInstance();
        ClientLevel world = client.level;
        if (world == null) return;
        // The block is read from the client's own level, so it reflects what the client sees, not
        // a server result.
        BlockState state = world.getBlockState(pos);
        // Air means nothing is there to break; no event is sent.
        if (state.isAir()) return;

        String blockId = state.getBlock().getDescriptionId();
        Event.Builder b = Event.builder("block_break", 1)
            .dimension(world.dimension().identifier().toString())
            .coords(pos.getX(), pos.getY(), pos.getZ())
            .put("block_id", blockId);
        // Biome registry key — useful for per-biome mining stats.
        Holder<Biome> biomeEntry = world.getBiome(pos);
        // Holders without a registry key add no biome field rather than failing.
        biomeEntry.unwrapKey().ifPresent(key -> b.biome(key.identifier().toString()));
        // Held-item descriptionId — tells us "iron pickaxe broke N obsidian".
        if (client.player != null) {
            b.put("tool", client.player.getMainHandItem().getItem().getDescriptionId());
        }
        // Null in singleplayer, so local breaks carry no server field.
        if (client.getCurrentServer() != null) {
            b.server(client.getCurrentServer().ip);
        }
        EventBus.submit(b.build());
    }
}
