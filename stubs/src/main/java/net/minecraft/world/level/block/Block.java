/* Stand-in for Minecraft's Block: known by its description id, e.g. {@code block.minecraft.stone}. */
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;

public class Block {
    public static final Block AIR = new Block("block.minecraft.air");

    private final String descriptionId;

    public Block(String descriptionId) { this.descriptionId = descriptionId; }

    public String getDescriptionId() { return descriptionId; }

    /**
     * Builds a new state on each call, where Minecraft returns one cached state.
     */
    public BlockState defaultBlockState() { return new BlockState(this); }
}
