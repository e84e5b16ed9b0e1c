package net.minecraft.client.gui.screens;

/** Stand-in for Minecraft's title screen. */
public class TitleScreen extends Screen {
}
