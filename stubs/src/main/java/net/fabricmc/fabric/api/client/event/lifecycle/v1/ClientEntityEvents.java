/* Stand-in for Fabric API's ClientEntityEvents: fired by the stand-in host's {@code unload}. */
package net.fabricmc.fabric.api.client.event.lifecycle.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;

public final class ClientEntityEvents {
    /**
     * Fabric API also has ENTITY_LOAD.
     */
    public static final Event<Unload> ENTITY_UNLOAD =
            new Event<>(listeners -> (entity, world) -> listeners.forEach(l -> l.onUnload(entity, world)));

    private ClientEntityEvents() {}

    public interface Unload {
        void onUnload(Entity entity, ClientLevel world);
    }
}
