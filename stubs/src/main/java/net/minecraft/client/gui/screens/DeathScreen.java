/* Stand-in for Minecraft's death screen, constructed by the stand-in host's {@code die}. */
package net.minecraft.client.gui.screens;

import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;

public class DeathScreen extends Screen {
    public DeathScreen(Component causeOfDeath, boolean hardcore, LocalPlayer player) {
    }
}
