/* Stand-in for Minecraft's InteractionResult: PASS lets the interaction go on. */
package net.minecraft.world;

public final class InteractionResult {
    public static final InteractionResult PASS = new InteractionResult();

    private InteractionResult() {}
}
