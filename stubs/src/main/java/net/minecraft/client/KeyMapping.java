/* Stand-in for Minecraft's KeyMapping: whether the key is held. */
package net.minecraft.client;

public final class KeyMapping {
    private volatile boolean down;

    public boolean isDown() { return down; }

    /** Host side: presses or releases the key. */
    public void setDown(boolean down) { this.down = down; }
}
