package net.minecraft.world.level.biome;

/** Stand-in for Minecraft's Biome; the mod only reads a biome's registry key. */
public final class Biome {
    private Biome() {}
}
