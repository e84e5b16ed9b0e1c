package net.minecraft.client.multiplayer;

/** Stand-in for Minecraft's connection to a world or server: holds its advancements. */
public class ClientPacketListener {
    private final ClientAdvancements advancements = new ClientAdvancements();

    public ClientAdvancements getAdvancements() { return advancements; }
}
