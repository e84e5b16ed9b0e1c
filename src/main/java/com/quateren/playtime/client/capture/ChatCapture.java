package com.quateren.playtime.client.capture;

import com.quateren.playtime.client.event.Event;
import com.quateren.playtime.client.event.EventBus;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;

/**
 * Tier 2 event: {@code chat_own}. Captured at the moment the player actually sends a message
 * via {@link ClientSendMessageEvents#CHAT}.
 */
public final class ChatCapture {

    private ChatCapture() {}

    public static void register() {
        // Fires only for messages the player sends, not ones received.
        ClientSendMessageEvents.CHAT.register(message -> {
            // This counts as user input for AFK.
            if (EventBus.tracker() != null) {
                EventBus.tracker().onInput();
            }

            Minecraft client = Minecraft.getInstance();
            // Stores the full message text in the event payload.
            Event.Builder b = Event.builder("chat_own", 1).put("message", message);
            ServerData info = client.getCurrentServer();
            if (info != null) {
                b.server(info.ip);
            }
            EventBus.submit(b.build());
        });
    }
}
