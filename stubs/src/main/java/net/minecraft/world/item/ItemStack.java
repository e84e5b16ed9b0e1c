/* Stand-in for Minecraft's ItemStack: one item and the components it carries. */
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private final Set<DataComponentType> components;
    private int count = 1;

    public ItemStack(Item item, DataComponentType... components) {
        this.item = item;
        this.components = Set.of(components);
    }

    public Item getItem() { return item; }

    public boolean isEmpty() { return item == null || count <= 0; }

    public boolean has(DataComponentType component) { return components.contains(component); }

    /** Using the item up (eating) consumes it and hands back the stack the entity then holds. */
    public ItemStack finishUsingItem(Level level, LivingEntity entity) {
        if (has(DataComponents.CONSUMABLE)) count--;
        return this;
    }
}
