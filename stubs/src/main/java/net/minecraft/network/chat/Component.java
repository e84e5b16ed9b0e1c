/* Stand-in for Minecraft's chat Component: text with a style and appended siblings. */
package net.minecraft.network.chat;

import java.util.List;

public interface Component {
    static MutableComponent literal(String text) { return new MutableComponent(text); }

    /** The plain text of this component and its siblings. */
    String getString();

    Style getStyle();

    List<Component> getSiblings();
}
