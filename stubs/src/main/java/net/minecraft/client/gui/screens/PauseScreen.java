package net.minecraft.client.gui.screens;

/** Stand-in for Minecraft's pause menu. */
public class PauseScreen extends Screen {
}
