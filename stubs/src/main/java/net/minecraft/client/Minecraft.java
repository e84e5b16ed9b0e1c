/*
 * Stand-in for Minecraft's client: the state the mod reads (screen, player, level, server, user,
 * input), the game-thread task queue, and opening a screen. The stand-in host sets the rest.
 */
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;

import java.io.File;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.stream.Collectors;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;

public class Minecraft {
    private static Minecraft instance;

    public final File gameDirectory;
    public final Font font = new Font();
    public final Options options = new Options();
    public final MouseHandler mouseHandler = new MouseHandler();
    public volatile Screen screen;
    public volatile LocalPlayer player;
    public volatile ClientLevel level;
    public volatile MultiPlayerGameMode gameMode;
    /** Host side: the connection and the server of the current session (no server: singleplayer). */
    public volatile ClientPacketListener connection;
    public volatile ServerData currentServer;
    private final User user;
    private final Window window = new Window();
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public Minecraft(User user, File gameDirectory) {
        this.user = user;
        this.gameDirectory = gameDirectory;
        instance = this;
    }

    public static Minecraft getInstance() { return instance; }

    public User getUser() { return user; }

    public ServerData getCurrentServer() { return currentServer; }

    public Window getWindow() { return window; }

    /** Queues a task for the game thread. */
    public void execute(Runnable task) { tasks.add(task); }

    /** Host side: the game thread runs what was queued. */
    public void runTasks() {
        for (Runnable task; (task = tasks.poll()) != null; ) task.run();
    }

    /** Opens a screen (null closes it), fires AFTER_INIT and prints its buttons. */
    public void setScreen(Screen screen) {
        this.screen = screen;
        if (screen == null) return;
        screen.widgets.clear();
        // AFTER_INIT always gets a 320 by 240 size here, while the real client passes the window's
        // scaled size. No init step builds the screen's own widgets first.
        ScreenEvents.AFTER_INIT.invoker().afterInit(this, screen, 320, 240);
        System.out.println("[Screen] " + screen.getClass().getSimpleName() + screen.widgets.stream()
                .map(w -> " [" + w.getMessage().getString() + "] at " + w.getX() + "," + w.getY())
                .collect(Collectors.joining()));
    }
}
