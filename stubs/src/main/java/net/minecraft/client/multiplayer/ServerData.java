/* Stand-in for Minecraft's ServerData: the server the player joined. */
package net.minecraft.client.multiplayer;

import net.minecraft.network.chat.Component;

public class ServerData {
    public String name;
    public String ip;
    public Component version;

    public ServerData(String name, String ip, Component version) {
        this.name = name;
        this.ip = ip;
        this.version = version;
    }
}
