/* Stand-in for Minecraft's BlockState: the block at a position. */
package net.minecraft.world.level.block.state;

import net.minecraft.world.level.block.Block;

public record BlockState(Block block) {
    public Block getBlock() { return block; }

    /**
     * Only the AIR instance counts as air; Minecraft also treats cave and void air as air.
     */
    public boolean isAir() { return block == Block.AIR; }
}
