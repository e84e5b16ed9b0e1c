/* Stand-in for Minecraft's AdvancementProgress: whether the advancement is done. */
package net.minecraft.advancements;

public final class AdvancementProgress {
    private final boolean done;

    public AdvancementProgress(boolean done) { this.done = done; }

    public boolean isDone() { return done; }
}
