/* Stand-in for Minecraft's Font: nothing is rendered, so a width is 6 pixels a character. */
package net.minecraft.client.gui;

import net.minecraft.network.chat.Component;

public final class Font {
    /**
     * The real Font measures each glyph's own width.
     */
    public int width(Component text) { return text.getString().length() * 6; }
}
