/* Stand-in for Fabric API's FabricClientCommandSource: the stand-in host prints both kinds of line. */
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.network.chat.Component;

public interface FabricClientCommandSource {
    void sendFeedback(Component message);

    void sendError(Component message);
}
