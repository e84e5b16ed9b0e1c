/* Stand-in for Minecraft's Entity: identity, level, position and the movement states the mod reads. */
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public class Entity {
    private final UUID uuid = UUID.randomUUID();
    private final EntityType type;
    private Level level;
    private double x;
    private double y;
    private double z;
    /** Host side: how the entity is moving. */
    public boolean onGround = true;
    public boolean sprinting;
    public boolean swimming;
    public boolean passenger;
    public boolean fallFlying;

    public Entity(EntityType type, Level level) {
        this.type = type;
        this.level = level;
    }

    public UUID getUUID() { return uuid; }

    public EntityType getType() { return type; }

    public Level level() { return level; }

    /** Host side: moves the entity to another level. */
    public void setLevel(Level level) { this.level = level; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    /** Host side: places the entity. */
    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() {
        return new BlockPos((int) Math.floor(x), (int) Math.floor(y), (int) Math.floor(z));
    }

    /**
     * Always true here, while the real Entity stays alive until it is removed.
     */
    public boolean isAlive() { return true; }

    public boolean onGround() { return onGround; }

    public boolean isSprinting() { return sprinting; }

    public boolean isSwimming() { return swimming; }

    public boolean isPassenger() { return passenger; }

    public boolean isFallFlying() { return fallFlying; }
}
