/* Stand-in for Minecraft's EntityHitResult: the player aims at an entity; the mod reads nothing from it. */
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public class EntityHitResult {
    /**
     * The entity is dropped, whereas Minecraft's keeps it for getEntity().
     */
    public EntityHitResult(Entity entity) {}
}
