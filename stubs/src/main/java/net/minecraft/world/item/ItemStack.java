/* Stand-in for Minecraft's ItemStack: an item and the components it carries. */
package net.minecraft.world.item;

import java.util.Set;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack(null);

    private final Item item;
    private final Set<DataComponentType> components;

    public ItemStack(Item item, DataComponentType... components) {
        this.item = item;
        this.components = Set.of(components);
    }

    public Item getItem() { return item; }

    public boolean isEmpty() { return item == null; }

    public boolean has(DataComponentType component) { return components.contains(component); }

    /** Using the item up (eating) hands back the stack the entity then holds. */
    public ItemStack finishUsingItem(Level level, LivingEntity entity) { return this; }
}
