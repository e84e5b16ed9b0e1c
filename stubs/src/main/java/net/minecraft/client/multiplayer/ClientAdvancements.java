/* Stand-in for Minecraft's ClientAdvancements: keeps the progress each update packet brings. */
package net.minecraft.client.multiplayer;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.resources.Identifier;

public class ClientAdvancements {
    private final Map<Identifier, AdvancementProgress> progress = new HashMap<>();

    public void update(ClientboundUpdateAdvancementsPacket packet) {
        progress.putAll(packet.getProgress());
    }
}
