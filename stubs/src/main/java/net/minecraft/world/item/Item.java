/* Stand-in for Minecraft's Item: known by its description id, e.g. {@code item.minecraft.stick}. */
package net.minecraft.world.item;

public class Item {
    private final String descriptionId;

    public Item(String descriptionId) { this.descriptionId = descriptionId; }

    public String getDescriptionId() { return descriptionId; }
}
