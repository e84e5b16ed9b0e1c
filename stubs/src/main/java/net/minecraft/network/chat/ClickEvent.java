/* Stand-in for Minecraft's ClickEvent: the one action the mod uses. */
package net.minecraft.network.chat;

import java.net.URI;

public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {}
}
