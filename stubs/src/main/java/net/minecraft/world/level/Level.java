/* Stand-in for Minecraft's Level: its dimension and the blocks set in it; every place is plains. */
package net.minecraft.world.level;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Level {
    private static final Holder<Biome> PLAINS = new Holder<>(new ResourceKey<>(Identifier.parse("plains")));

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final Map<BlockPos, BlockState> blocks = new ConcurrentHashMap<>();

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.clientSide = clientSide;
    }

    public boolean isClientSide() { return clientSide; }

    public ResourceKey<Level> dimension() { return dimension; }

    /**
     * Always plains here, whatever the position, unlike Minecraft.
     */
    public Holder<Biome> getBiome(BlockPos pos) { return PLAINS; }

    public BlockState getBlockState(BlockPos pos) {
        return blocks.getOrDefault(pos, Block.AIR.defaultBlockState());
    }

    /**
     * Stores the state with no neighbour updates or checks, unlike Minecraft.
     */
    public void setBlock(BlockPos pos, BlockState state) { blocks.put(pos, state); }
}
