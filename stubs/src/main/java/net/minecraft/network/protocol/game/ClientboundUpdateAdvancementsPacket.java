/* Stand-in for Minecraft's advancement update packet: the progress it carries. */
package net.minecraft.network.protocol.game;

import java.util.Map;

import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;

public class ClientboundUpdateAdvancementsPacket {
    private final Map<Identifier, AdvancementProgress> progress;

    public ClientboundUpdateAdvancementsPacket(Map<Identifier, AdvancementProgress> progress) { this.progress = progress; }

    public Map<Identifier, AdvancementProgress> getProgress() { return progress; }
}
