/* Stand-in for Fabric API's ClientSendMessageEvents: fired by the stand-in host's {@code say}. */
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<Chat> CHAT =
            new Event<>(listeners -> message -> listeners.forEach(l -> l.onSendChatMessage(message)));

    private ClientSendMessageEvents() {}

    public interface Chat {
        void onSendChatMessage(String message);
    }
}
