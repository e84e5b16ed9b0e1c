/* Stand-in for Minecraft's pause menu. */
package net.minecraft.client.gui.screens;

public class PauseScreen extends Screen {
}
