package net.minecraft;

/** Stand-in for Minecraft's ChatFormatting: the formats the mod names; the stand-in host prints plain text. */
public enum ChatFormatting {
    DARK_GREEN, GRAY, GREEN, BOLD
}
