/* Stand-in for Minecraft's LocalPlayer: experience updates and the chat lines shown to the player. */
package net.minecraft.client.player;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

public class LocalPlayer extends Player {
    public LocalPlayer(ClientLevel level) { super(level); }

    public void setExperienceValues(float progress, int total, int level) {
        // Progress and level are dropped here. Only the total is kept.
        totalExperience = total;
    }

    /** Prints the chat line, with the URL of each link in it. */
    public void sendSystemMessage(Component message) {
        StringBuilder line = new StringBuilder("[Chat] ").append(message.getString());
        appendLinks(message, line);
        System.out.println(line);
    }

    private static void appendLinks(Component c, StringBuilder line) {
        if (c.getStyle().clickEvent() instanceof ClickEvent.OpenUrl url) line.append(" <").append(url.uri()).append('>');
        c.getSiblings().forEach(s -> appendLinks(s, line));
    }
}
