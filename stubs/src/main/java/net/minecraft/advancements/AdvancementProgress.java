package net.minecraft.advancements;

/** Stand-in for Minecraft's AdvancementProgress: whether the advancement is done. */
public final class AdvancementProgress {
    private final boolean done;

    public AdvancementProgress(boolean done) { this.done = done; }

    public boolean isDone() { return done; }
}
