/* Stand-in for Minecraft's Screen: its widgets, filled again each time it is opened. */
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.components.AbstractWidget;

public abstract class Screen {
    public final List<AbstractWidget> widgets = new ArrayList<>();
}
