package net.minecraft.core.component;

/** Stand-in for Minecraft's DataComponentType: a kind of component an item stack can carry. */
public final class DataComponentType {
}
