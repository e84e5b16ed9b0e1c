/* Stand-in for Minecraft's game window: the stand-in host opens no native window, so the handle is 0. */
package com.mojang.blaze3d.platform;

public final class Window {
    public long handle() { return 0L; }
}
