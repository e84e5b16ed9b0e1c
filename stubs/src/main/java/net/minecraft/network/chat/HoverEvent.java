/* Stand-in for Minecraft's HoverEvent: the one action the mod uses. */
package net.minecraft.network.chat;

public interface HoverEvent {
    record ShowText(Component value) implements HoverEvent {}
}
