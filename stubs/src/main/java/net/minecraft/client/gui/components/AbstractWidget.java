/* Stand-in for Minecraft's AbstractWidget: a widget's place and label. */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

/**
 * Unlike Minecraft's, keeps no size; position is fixed.
 */
public abstract class AbstractWidget {
    private final int x;
    private final int y;
    private final Component message;

    protected AbstractWidget(int x, int y, Component message) {
        this.x = x;
        this.y = y;
        this.message = message;
    }

    public int getX() { return x; }

    public int getY() { return y; }

    public Component getMessage() { return message; }
}
