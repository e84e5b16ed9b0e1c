/* Stand-in for Minecraft's DataComponentType: a kind of component an item stack can carry. */
package net.minecraft.core.component;

public final class DataComponentType {
}
