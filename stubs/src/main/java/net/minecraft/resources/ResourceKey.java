package net.minecraft.resources;

/** Stand-in for Minecraft's ResourceKey: a registry entry's identifier. */
public record ResourceKey<T>(Identifier identifier) {
}
