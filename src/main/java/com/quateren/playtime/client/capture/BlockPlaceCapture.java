/*
 * Registers a use-block listener that turns a right-click with a block item into a block_place
 * event and hands it to EventBus. The event carries the placement position, dimension and item
 * description id, plus the biome when its key resolves and the server address when one is known.
 * The listener returns PASS on every path, so it never consumes or changes the interaction.
 */
package com.quateren.playtime.client.capture;

import com.quateren.playtime.client.event.Event;
import com.quateren.playtime.client.event.EventBus;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.biome.Biome;

/**
 * Tier 1 event: {@code block_place}. Fires when the player right-clicks a block while holding
 * a {@link BlockItem} (i.e. a block-placement interaction).
 */
public final class BlockPlaceCapture {

    private BlockPlaceCapture() {}

    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hitResult) -> {
            // The callback can also fire for the server-side world; skipping that keeps each click
            // reported once, from the client.
            if (!world.isClientSide()) return InteractionResult.PASS;
            ItemStack stack = player.getItemInHand(hand);
            if (!(stack.getItem() instanceof BlockItem)) {
                return InteractionResult.PASS;
            }

            // The clicked block's position is shifted one step out through the clicked face to get
            // the cell the new block would fill, e.g. a hit on (10, 64, 5) through the UP face
            // gives (10, 65, 5).
            BlockPos placedPos = hitResult.getBlockPos().relative(hitResult.getDirection());
            Event.Builder b = Event.builder("block_place", 1)
                    .dimension(world.dimension().identifier().toString())
                    .coords(placedPos.getX(), placedPos.getY(), placedPos.getZ())
                    .put("item_id", stack.getItem().getDescriptionId());

            Holder<Biome> biomeEntry = world.getBiome(placedPos);
            biomeEntry.unwrapKey().ifPresent(key -> b.biome(key.identifier().toString()));

            Minecraft client = Minecraft.getInstance();
            ServerData info = client.getCurrentServer();
            // A local singleplayer world has no ServerData, so those events carry no server.
            if (info != null) {
                b.server(info.ip);
            }
            EventBus.submit(b.build());
            return InteractionResult.PASS;
        });
    }
}
