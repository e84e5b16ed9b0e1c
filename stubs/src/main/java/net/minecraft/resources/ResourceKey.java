/* Stand-in for Minecraft's ResourceKey: a registry entry's identifier. */
package net.minecraft.resources;

public record ResourceKey<T>(Identifier identifier) {
}
