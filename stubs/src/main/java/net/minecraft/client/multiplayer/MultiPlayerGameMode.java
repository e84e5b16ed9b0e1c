/* Stand-in for Minecraft's MultiPlayerGameMode: breaking a block leaves air. */
package net.minecraft.client.multiplayer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.Block;

public class MultiPlayerGameMode {
    /**
     * Always succeeds here, while the real one returns false when the block cannot be broken.
     */
    public boolean destroyBlock(BlockPos pos) {
        Minecraft.getInstance().level.setBlock(pos, Block.AIR.defaultBlockState());
        return true;
    }
}
