/* Stand-in for Minecraft's DataComponents: the one component the mod checks. */
package net.minecraft.core.component;

public final class DataComponents {
    public static final DataComponentType CONSUMABLE = new DataComponentType();

    private DataComponents() {}
}
