package net.minecraft.world;

/** Stand-in for Minecraft's InteractionResult: PASS lets the interaction go on. */
public final class InteractionResult {
    public static final InteractionResult PASS = new InteractionResult();

    private InteractionResult() {}
}
