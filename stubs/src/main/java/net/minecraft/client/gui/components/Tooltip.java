/* Stand-in for Minecraft's Tooltip: nothing hovers in the stand-in host, so it keeps no text. */
package net.minecraft.client.gui.components;

import net.minecraft.network.chat.Component;

public final class Tooltip {
    private Tooltip() {}

    public static Tooltip create(Component message) { return new Tooltip(); }
}
