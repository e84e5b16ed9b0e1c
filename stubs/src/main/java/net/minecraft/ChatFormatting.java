/* Stand-in for Minecraft's ChatFormatting: the formats the mod names; the stand-in host prints plain text. */
package net.minecraft;

public enum ChatFormatting {
    DARK_GREEN, GRAY, GREEN, BOLD
}
