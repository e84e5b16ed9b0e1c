/* Stand-in for Minecraft's Identifier ({@code namespace:path}). */
package net.minecraft.resources;

public record Identifier(String namespace, String path) {
    /** "stone" means "minecraft:stone". */
    public static Identifier parse(String id) {
        // Unlike Minecraft, never rejects an invalid id.
        int colon = id.indexOf(':');
        return colon < 0 ? new Identifier("minecraft", id) : new Identifier(id.substring(0, colon), id.substring(colon + 1));
    }

    @Override
    public String toString() { return namespace + ":" + path; }
}
