/*
 * Boots the mod with its api_endpoint on port 9 and joins play.example.net once, then drives the
 * woven game classes, partly through host actions and partly by calling them directly, and reads
 * the buffered events back by category. The tests share that game and its buffer, and no order is
 * set. Each test counts a category that no other test here writes, so the counts hold whichever
 * test runs first.
 */
package com.quateren.playtime.client;

import static com.quateren.playtime.client.Game.events;
import static com.quateren.playtime.client.Game.last;
import static com.quateren.playtime.client.Game.play;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.google.gson.JsonObject;

import java.util.Map;

import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.Minecraft;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The jobs that live in the mixins, through the woven game classes. */
class MixinJobsTest {

    @BeforeAll
    static void start() throws Exception {
        Game.boot(Game.dir("{\"api_endpoint\": \"http://127.0.0.1:9\"}"));
        play("join play.example.net");
    }

    @Test
    void breakingABlockRecordsItWithTheToolButAirGivesNothing() throws Exception {
        // The second break hits the spot the first one emptied, so only one block_break is
        // expected.
        play("hold stone block", "place 3 64 3 up", "hold diamond_pickaxe", "break 3 65 3", "break 3 65 3");
        assertEquals(1, events("block_break").size());
        JsonObject e = last("block_break");
        assertEquals("block.minecraft.stone", e.getAsJsonObject("payload").get("block_id").getAsString());
        assertEquals("item.minecraft.diamond_pickaxe", e.getAsJsonObject("payload").get("tool").getAsString());
        assertEquals("minecraft:overworld minecraft:plains play.example.net 3 65 3", e.get("dimension").getAsString() + " "
                + e.get("biome").getAsString() + " " + e.get("server_host").getAsString() + " " + e.get("coord_x") + " "
                + e.get("coord_y") + " " + e.get("coord_z"));
    }

    @Test
    void experienceChangesAreRecordedWithTheirDeltaEvenWhenSpentButNotTheTotalSyncedOnJoin() throws Exception {
        // The first value is the total synced on join and gives no event, and the repeat of 510
        // gives none, so two remain: 500 to 510 is +10, and 510 to 485 is −25.
        play("xp 500 20", "xp 510 21", "xp 510 21", "xp 485 20");
        assertEquals(2, events("xp_gained").size());
        assertEquals("{\"delta\":10,\"new_total\":510,\"new_level\":21}", events("xp_gained").get(0).get("payload").toString());
        assertEquals("{\"delta\":-25,\"new_total\":485,\"new_level\":20}", last("xp_gained").get("payload").toString());
    }

    @Test
    void anAdvancementIsRecordedOnceWhenDone() throws Exception {
        play("advance story/mine_stone", "advance story/mine_stone");
        // Progress built with false is not done, so this direct update of the client's
        // advancements must add nothing; the repeated mine_stone also counts only once.
        Minecraft.getInstance().connection.getAdvancements().update(new ClientboundUpdateAdvancementsPacket(Map.of(
                Identifier.parse("story/smelt_iron"), new AdvancementProgress(false))));
        assertEquals(1, events("advancement_earned").size());
        // The id gains the minecraft namespace, though the action gave none.
        assertEquals("minecraft:story/mine_stone",
                last("advancement_earned").getAsJsonObject("payload").get("advancement_id").getAsString());
    }

    @Test
    void deathRecordsTheCauseAndWhere() throws Exception {
        // The death is recorded at the position of the last move, on the server joined at start.
        play("move 10 70 -5", "die Steve fell from a high place");
        JsonObject e = last("death");
        assertEquals("{\"cause\":\"Steve fell from a high place\",\"isHardcore\":false}", e.get("payload").toString());
        assertEquals("10 70 -5 play.example.net", e.get("coord_x") + " " + e.get("coord_y") + " " + e.get("coord_z") + " "
                + e.get("server_host").getAsString());
    }

    @Test
    void onlyConsumablesTheLocalPlayerFinishesCountAsFoodEvenTheLastOfAStack() throws Exception {
        play("eat apple");
        Minecraft mc = Minecraft.getInstance();
        // A stick has no consumable component, so finishing it gives no food event.
        new ItemStack(new Item("item.minecraft.stick")).finishUsingItem(mc.level, mc.player);
        LivingEntity fox = new LivingEntity(new EntityType(Identifier.parse("fox")), mc.level, 10f);
        // Berries finished by another entity, here a fox, do not count either.
        new ItemStack(new Item("item.minecraft.sweet_berries"), DataComponents.CONSUMABLE).finishUsingItem(mc.level, fox);
        assertEquals(1, events("food_consumed").size());
        JsonObject e = last("food_consumed");
        // Food events go under tier 2.
        assertEquals(2, e.get("tier").getAsInt());
        assertEquals("item.minecraft.apple", e.getAsJsonObject("payload").get("item_id").getAsString());
        // The game is on play.example.net, yet a food event is expected to carry no server_host.
        assertFalse(e.has("server_host"));
    }
}
