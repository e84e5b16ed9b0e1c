/* Stand-in for Minecraft's Biome; the mod only reads a biome's registry key. */
package net.minecraft.world.level.biome;

public final class Biome {
    private Biome() {}
}
