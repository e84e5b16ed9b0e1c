/* Stand-in for Minecraft's EntityType: a type is known by its registry id. */
package net.minecraft.world.entity;

import net.minecraft.resources.Identifier;

public final class EntityType {
    public static final EntityType PLAYER = new EntityType(Identifier.parse("player"));

    private final Identifier key;

    public EntityType(Identifier key) { this.key = key; }

    public static Identifier getKey(EntityType type) { return type.key; }
}
