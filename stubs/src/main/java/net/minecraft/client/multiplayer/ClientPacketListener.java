/* Stand-in for Minecraft's connection to a world or server: holds its advancements. */
package net.minecraft.client.multiplayer;

public class ClientPacketListener {
    private final ClientAdvancements advancements = new ClientAdvancements();

    public ClientAdvancements getAdvancements() { return advancements; }
}
