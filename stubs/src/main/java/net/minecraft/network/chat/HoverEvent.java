package net.minecraft.network.chat;

/** Stand-in for Minecraft's HoverEvent: the one action the mod uses. */
public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}
}
