package net.minecraft.core.component;

/** Stand-in for Minecraft's DataComponents: the one component the mod checks. */
public final class DataComponents {
    public static final DataComponentType CONSUMABLE = new DataComponentType();

    private DataComponents() {}
}
