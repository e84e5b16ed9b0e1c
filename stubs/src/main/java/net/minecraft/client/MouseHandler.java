/* Stand-in for Minecraft's MouseHandler: the cursor position. */
package net.minecraft.client;

public final class MouseHandler {
    private volatile double xpos;
    private volatile double ypos;

    public double xpos() { return xpos; }

    public double ypos() { return ypos; }

    /** Host side: moves the cursor. */
    public void moveTo(double x, double y) {
        xpos = x;
        ypos = y;
    }
}
