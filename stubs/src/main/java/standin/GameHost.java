/*
 * Stand-in game host: does what Fabric Loader and the game do to start a client mod, and no more.
 * Takes Minecraft's own arguments ({@code --gameDir --username --uuid --accessToken}), calls the
 * {@code client} entrypoints of every fabric.mod.json on the class path, registers client commands,
 * opens the title screen, then reads the player's actions from standard input, one a line (the
 * README lists them), and fires what the game fires for each. Run it with the stubs jar as
 * {@code -javaagent} so the mod's mixins are woven.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientEntityEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.event.player.AttackEntityCallback;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.client.Minecraft;
import net.minecraft.client.User;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundUpdateAdvancementsPacket;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public final class GameHost {
    private static final CommandDispatcher<FabricClientCommandSource> COMMANDS = new CommandDispatcher<>();
    private static final FabricClientCommandSource SOURCE = new FabricClientCommandSource() {
        @Override
        public void sendFeedback(Component message) { System.out.println("[Chat] " + plain(message)); }

        @Override
        public void sendError(Component message) { System.out.println("[Error] " + plain(message)); }
    };
    private static Minecraft mc;
    private static LivingEntity lastHit;

    private GameHost() {}

    public static void main(String[] args) throws Exception {
        boot(args);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            try {
                act(line);
            } catch (RuntimeException e) {
                System.out.println("[Host] cannot do '" + line.trim() + "': " + e);
            }
        }
    }

    /** Starts the game and the mods; returns the client. */
    public static Minecraft boot(String... args) throws Exception {
        Map<String, String> options = new HashMap<>();
        for (int i = 0; i + 1 < args.length; i += 2) options.put(args[i], args[i + 1]);
        Path gameDir = Path.of(options.getOrDefault("--gameDir", ".")).toAbsolutePath();
        String name = options.getOrDefault("--username", "Player");
        UUID uuid = options.containsKey("--uuid") ? UUID.fromString(options.get("--uuid"))
                : UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        FabricLoader.getInstance().setGameDir(gameDir);
        mc = new Minecraft(new User(name, uuid, options.getOrDefault("--accessToken", "")), gameDir.toFile());
        mc.gameMode = new MultiPlayerGameMode();
        // Only the client entrypoints are called, and each entry must be a plain class name.
        // Fabric Loader runs the main entrypoints first, and it also accepts entries written as
        // objects with an adapter and a value, which getAsString here cannot read.
        for (URL url : Collections.list(GameHost.class.getClassLoader().getResources("fabric.mod.json"))) {
            JsonObject entrypoints = MixinAgent.readJson(url.openStream()).getAsJsonObject("entrypoints");
            if (entrypoints == null || !entrypoints.has("client")) continue;
            for (JsonElement entrypoint : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance())
                        .onInitializeClient();
            }
        }
        // Client commands are registered once at start-up, with an empty build context. Fabric API
        // fires this callback on joining a world, with a context taken from the connection.
        ClientCommandRegistrationCallback.EVENT.invoker().register(COMMANDS, new CommandBuildContext() {});
        mc.setScreen(new TitleScreen());
        return mc;
    }

    /** Does one player action, then runs the game thread's queued tasks. */
    public static void act(String line) throws InterruptedException {
        String[] a = line.trim().split(" +");
        String rest = line.trim().substring(a[0].length()).trim();
        LocalPlayer player = mc.player;
        switch (a[0]) {
            case "join" -> join(a.length > 1 ? a[1] : null, a.length > 2 ? a[2] : a.length > 1 ? a[1] : null);
            case "leave" -> leave();
            case "say" -> say(rest);
            case "hold" -> player.setMainHandItem(new ItemStack(a.length > 2 && a[2].equals("block")
                    ? new BlockItem(new Block(descriptionId("block", a[1]))) : new Item(descriptionId("item", a[1]))));
            case "place" -> place(blockPos(a), Direction.valueOf(a[4].toUpperCase()));
            case "break" -> mc.gameMode.destroyBlock(blockPos(a));
            case "hit" -> {
                lastHit = new LivingEntity(new EntityType(Identifier.parse(a[1])), mc.level, Float.parseFloat(a[2]));
                AttackEntityCallback.EVENT.invoker().interact(player, mc.level, InteractionHand.MAIN_HAND, lastHit,
                        new EntityHitResult(lastHit));
            }
            case "unload" -> {
                if (rest.equals("dead")) lastHit.setHealth(0f);
                ClientEntityEvents.ENTITY_UNLOAD.invoker().onUnload(lastHit, mc.level);
            }
            case "move" -> move(player, a);
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "dimension" -> {
                mc.level = new ClientLevel(new ResourceKey<>(Identifier.parse(a[1])));
                player.setLevel(mc.level);
            }
            case "xp" -> player.setExperienceValues(0f, Integer.parseInt(a[1]), Integer.parseInt(a[2]));
            case "eat" -> new ItemStack(new Item(descriptionId("item", a[1])), DataComponents.CONSUMABLE)
                    .finishUsingItem(mc.level, player);
            case "die" -> mc.setScreen(new DeathScreen(Component.literal(rest), false, player));
            case "advance" -> mc.connection.getAdvancements().update(new ClientboundUpdateAdvancementsPacket(
                    Map.of(Identifier.parse(a[1]), new AdvancementProgress(true))));
            case "screen" -> mc.setScreen(a[1].equals("title") ? new TitleScreen() : a[1].equals("pause") ? new PauseScreen() : null);
            case "click" -> mc.screen.widgets.stream().filter(w -> w instanceof Button).findFirst()
                    .ifPresent(w -> ((Button) w).onPress());
            case "mouse" -> mc.mouseHandler.moveTo(Double.parseDouble(a[1]), Double.parseDouble(a[2]));
            case "wait" -> {
                // Waiting only runs the queued tasks and fires no tick events. The game goes on
                // ticking twenty times a second while time passes.
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(a[1]) * 1000);
                for (long left; (left = end - System.currentTimeMillis()) > 0; ) {
                    mc.runTasks();
                    Thread.sleep(Math.min(left, 20));
                }
            }
            default -> System.out.println("[Host] unknown action: " + a[0]);
        }
        mc.runTasks();
    }

    private static void join(String host, String name) {
        mc.level = new ClientLevel(new ResourceKey<>(Identifier.parse("overworld")));
        mc.player = new LocalPlayer(mc.level);
        mc.currentServer = host == null ? null : new ServerData(name, host, Component.literal("26.1.2"));
        mc.connection = new ClientPacketListener();
        mc.setScreen(null);
        ClientPlayConnectionEvents.JOIN.invoker().onPlayReady(mc.connection, new PacketSender() {}, mc);
    }

    private static void leave() {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(mc.connection, mc);
        mc.level = null;
        mc.player = null;
        mc.currentServer = null;
        mc.connection = null;
        mc.setScreen(new TitleScreen());
    }

    private static void say(String text) {
        if (!text.startsWith("/")) {
            ClientSendMessageEvents.CHAT.invoker().onSendChatMessage(text);
            // The chat line is echoed at once, here on the client. In the game the message goes to
            // the server and appears only when the server sends it back.
            System.out.println("[Chat] <" + mc.getUser().getName() + "> " + text);
            return;
        }
        try {
            COMMANDS.execute(text.substring(1), SOURCE);
        } catch (IllegalArgumentException e) {
            SOURCE.sendError(Component.literal(e.getMessage()));
        }
    }

    private static void place(BlockPos pos, Direction face) {
        InteractionResult result = UseBlockCallback.EVENT.invoker()
                .interact(mc.player, mc.level, InteractionHand.MAIN_HAND, new BlockHitResult(pos, face));
        if (result == InteractionResult.PASS && mc.player.getMainHandItem().getItem() instanceof BlockItem item) {
            // A PASS result puts the held block next to the clicked face with no check that the
            // space is free or that the placement is valid. The game checks both.
            mc.level.setBlock(pos.relative(face), item.getBlock().defaultBlockState());
        }
    }

    /** One tick of movement with the forward key held; the mode names how the player moves. */
    private static void move(LocalPlayer player, String[] a) {
        String mode = a.length > 4 ? a[4] : "walk";
        player.setPos(player.getX() + Double.parseDouble(a[1]), player.getY() + Double.parseDouble(a[2]),
                player.getZ() + Double.parseDouble(a[3]));
        player.onGround = !mode.equals("fall");
        player.sprinting = mode.equals("sprint");
        player.swimming = mode.equals("swim");
        player.fallFlying = mode.equals("fly");
        player.passenger = mode.equals("ride");
        mc.options.keyUp.setDown(true);
        tick(1);
        mc.options.keyUp.setDown(false);
    }

    private static void tick(int n) {
        // Only END_CLIENT_TICK fires here. The game fires START_CLIENT_TICK before it on every
        // tick.
        for (int i = 0; i < n; i++) ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(mc);
    }

    private static BlockPos blockPos(String[] a) {
        return new BlockPos(Integer.parseInt(a[1]), Integer.parseInt(a[2]), Integer.parseInt(a[3]));
    }

    /** "stone" as a block is "block.minecraft.stone", as the game names it. */
    private static String descriptionId(String kind, String id) {
        Identifier identifier = Identifier.parse(id);
        return kind + "." + identifier.namespace() + "." + identifier.path();
    }

    /** The game shows § formatting codes as colours; the host prints the plain text. */
    private static String plain(Component message) { return message.getString().replaceAll("§.", ""); }
}
