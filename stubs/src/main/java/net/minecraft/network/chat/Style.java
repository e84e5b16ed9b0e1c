/* Stand-in for Minecraft's Style: nothing is rendered, so only the click action is kept. */
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

public record Style(ClickEvent clickEvent) {
    public static final Style EMPTY = new Style(null);

    public Style applyFormat(ChatFormatting format) { return this; }

    public Style withUnderlined(Boolean underlined) { return this; }

    public Style withHoverEvent(HoverEvent hoverEvent) { return this; }

    public Style withClickEvent(ClickEvent clickEvent) { return new Style(clickEvent); }
}
