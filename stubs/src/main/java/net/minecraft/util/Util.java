/* Stand-in for Minecraft's Util: opening a URL is printed by the stand-in host instead of starting a browser. */
package net.minecraft.util;

import java.net.URI;

public final class Util {
    private Util() {}

    /**
     * Always LINUX here. The real one detects the running system.
     */
    public static OS getPlatform() { return OS.LINUX; }

    public enum OS {
        LINUX;

        public void openUri(URI uri) { System.out.println("[Browser] opened " + uri); }
    }
}
