/* Stand-in for Minecraft's Player: the experience total the mod reads. */
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public int totalExperience;

    protected Player(Level level) { super(EntityType.PLAYER, level, 20f); }
}
