/* Stand-in for Minecraft's LivingEntity: health and the held item. */
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class LivingEntity extends Entity {
    private float health;
    private ItemStack mainHand = ItemStack.EMPTY;

    public LivingEntity(EntityType type, Level level, float health) {
        super(type, level);
        this.health = health;
    }

    public float getHealth() { return health; }

    /** Host side: a mob that dies has no health left. */
    public void setHealth(float health) { this.health = health; }

    @Override
    public boolean isAlive() { return health > 0f; }

    public ItemStack getItemInHand(InteractionHand hand) {
        // The off hand is always empty in this stub.
        return hand == InteractionHand.MAIN_HAND ? mainHand : ItemStack.EMPTY;
    }

    public ItemStack getMainHandItem() { return mainHand; }

    /** Host side: puts a stack in the main hand. */
    public void setMainHandItem(ItemStack stack) { mainHand = stack; }
}
