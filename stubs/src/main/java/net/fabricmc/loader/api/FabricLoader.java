/* Stand-in for Fabric Loader: the game and config dirs the stand-in host sets at start. */
package net.fabricmc.loader.api;

import java.nio.file.Path;

public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();
    private Path gameDir;

    public static FabricLoader getInstance() { return INSTANCE; }

    /** Host side: the game dir, with the config dir at {@code <gameDir>/config}. */
    public void setGameDir(Path gameDir) { this.gameDir = gameDir; }

    public Path getGameDir() { return gameDir; }

    public Path getConfigDir() { return gameDir.resolve("config"); }
}
