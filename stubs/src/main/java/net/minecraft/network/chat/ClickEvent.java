package net.minecraft.network.chat;

import java.net.URI;

/** Stand-in for Minecraft's ClickEvent: the one action the mod uses. */
public interface ClickEvent {
    record OpenUrl(URI uri) implements ClickEvent {}
}
