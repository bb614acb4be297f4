package host;

import cyou.rimuru.shootingstardemo.ShootingStarDemo;
import cyou.rimuru.shootingstardemo.magic.Skill;
import cyou.rimuru.shootingstardemo.magic.SkillCaster;
import cyou.rimuru.shootingstardemo.magic.SkillSet;
import cyou.rimuru.shootingstardemo.net.SpellCastPayload;
import cyou.rimuru.shootingstardemo.registry.ModItems;
import cyou.rimuru.shootingstardemo.spell.SpellManager;
import cyou.rimuru.shootingstardemo.star.StarVariant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Consumer;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.impl.networking.PayloadWire;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1268;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1761;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1934;
import net.minecraft.class_1937;
import net.minecraft.class_10712;
import net.minecraft.class_2596;
import net.minecraft.class_2658;
import net.minecraft.class_2680;
import net.minecraft.class_2818;
import net.minecraft.class_2826;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3966;
import net.minecraft.class_442;
import net.minecraft.class_5321;
import net.minecraft.class_5903;
import net.minecraft.class_5904;
import net.minecraft.class_7439;
import net.minecraft.class_7923;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * The example that plays the host: it does what Minecraft with the Fabric loader does for the
 * mod, on the stand-in host (stubs/), and no more, then prints what the mod did.
 *
 * <p>Arguments, each {@code name=value} or a bare flag, all optional (README.md, "Start"):
 * {@code skill=} slot index or StarVariant name (0), {@code mode=} survival|creative|spectator,
 * {@code power= range= duration=} cast values, fractions 0..1 but range in blocks (without them
 * the client casts with its own), {@code ticks=} (200), {@code again=} tick of a second use,
 * {@code unknown} a use with an unknown skill slot, {@code on=entity} use on the zombie ahead,
 * {@code sneak} at the second use, {@code dead}, {@code title} show the title screen,
 * {@code press=} keys to press after the use.
 */
public final class StartHost {
    public static void main(String[] args) {
        Map<String, String> arg = new HashMap<>();
        for (String a : args) arg.put(a.replaceFirst("=.*", ""), a.contains("=") ? a.substring(a.indexOf('=') + 1) : "");
        boolean valuesGiven = arg.containsKey("power") || arg.containsKey("range") || arg.containsKey("duration");
        float power = Float.parseFloat(arg.getOrDefault("power", "0.5"));
        float range = Float.parseFloat(arg.getOrDefault("range", "0.5"));
        float duration = Float.parseFloat(arg.getOrDefault("duration", "0.5"));
        int ticks = Integer.parseInt(arg.getOrDefault("ticks", "200"));
        int again = Integer.parseInt(arg.getOrDefault("again", "-1"));
        String modeName = arg.getOrDefault("mode", "survival");
        class_1934 mode = switch (modeName) {
            case "creative" -> class_1934.field_9220;
            case "spectator" -> class_1934.field_9219;
            default -> class_1934.field_9215;
        };

        // The loader reads fabric.mod.json and calls the entry points: main, then client.
        class_310 client = new class_310();
        FabricLoader.getInstance().getEntrypoints("main", ModInitializer.class).forEach(ModInitializer::onInitialize);
        FabricLoader.getInstance().getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        String slot = arg.getOrDefault("skill", "0");
        Skill skill = slot.matches("\\d+") ? SkillSet.skillAt(Integer.parseInt(slot)) : StarVariant.valueOf(slot.toUpperCase(Locale.ROOT));
        int slotIndex = skill == null ? Integer.parseInt(slot) : SkillSet.indexOf(skill);
        System.out.printf("== start: %s, %s, %s, %d ticks%n",
            skill == null ? "no skill at slot " + slot : skill.getDisplayName() + " (slot " + slotIndex + ")", modeName,
            valuesGiven ? String.format(Locale.ROOT, "power %.2f range %.2f duration %.2f", power, range, duration) : "the client's cast values", ticks);
        printItems();
        System.out.println("key bindings: " + KeyBindingHelper.REGISTERED.stream().map(class_304::method_1431).toList());

        // A server with one world; a player stands on it looking at the ground ahead, where a
        // zombie stands; the player holds the Stellar Remote, on the server and on the client.
        MinecraftServer server = new MinecraftServer();
        server.start();
        class_3218 world = server.method_30002();
        class_3222 player = new class_3222(server, world, "Player");
        player.method_5808(0.5, class_1937.SURFACE_Y + 1, 0.5, 0, 15);
        player.method_7336(mode);
        player.method_6122(class_1268.field_5808, new class_1799(ModItems.STELLAR_REMOTE));
        class_1309 zombie = new class_1309(class_1299.field_6051, world);
        zombie.method_5814(0.5, class_1937.SURFACE_Y + 1, 5.5);
        world.method_8649(zombie);
        if (arg.containsKey("dead")) player.method_6033(0);
        System.out.println("== join");
        client.joinServer(player);
        server.join(player);
        client.field_1724.method_6122(class_1268.field_5808, new class_1799(ModItems.STELLAR_REMOTE));
        if (arg.containsKey("title")) client.method_1507(new class_442());
        Records records = new Records(player, client);
        records.print(0);

        // The use: through the client, which casts with its own values; or, when the arguments
        // give cast values, as the cast payload of a client that casts with them.
        Consumer<Boolean> use = sneaking -> {
            if (valuesGiven) ClientPlayNetworking.send(new SpellCastPayload(slotIndex, power, range, duration, false));
            else useRemote(client, zombie, "entity".equals(arg.get("on")), sneaking);
        };

        // The player picks the skill with its key and uses the remote.
        System.out.println("== use");
        Map<Integer, String> before = entities(world);
        if (skill != null) press(SkillSet.findSet(skill).getKey(skill));
        client.tick();
        use.accept(false);
        for (String key : arg.getOrDefault("press", "").split(",")) if (!key.isEmpty()) press(key);
        if (arg.containsKey("unknown")) {
            ClientPlayNetworking.send(new SpellCastPayload(SkillSet.count(), power, range, duration, false));
        }
        records.print(0);

        // Server ticks, client ticks and a HUD frame per tick.
        String hud = "";
        for (int t = 1; t <= ticks; t++) {
            if (t == again) {
                System.out.println("== second use");
                use.accept(arg.containsKey("sneak"));
            }
            server.tick();
            client.tick();
            List<String> drawn = client.renderHud(0.5F).drawn;
            records.print(t);
            String frame = String.join(" | ", drawn.stream().filter(l -> l.startsWith("text ")).map(l -> l.replaceAll("text \"(.*)\" at .*", "$1")).toList())
                + (drawn.stream().anyMatch(l -> l.startsWith("vanilla ")) ? "" : " (vanilla HUD hidden)");
            if (!frame.equals(hud) && (t % 50 == 0 || t == ticks || t == 1 || t == again)) System.out.println("t=" + t + " HUD text: " + (hud = frame));
        }

        System.out.println("== after " + ticks + " ticks");
        for (int i = 0; i < SkillSet.count(); i++) {
            Skill s = SkillSet.skillAt(i);
            System.out.printf("%s: cooldown %d ticks%s%n", s.getDisplayName(), SkillCaster.getRemainingTicks(player, s),
                SpellManager.isCasting(s) ? ", running" : "");
        }
        System.out.println("toggle on: " + SkillCaster.isActive(player.method_5667()) + "; other packets to the player: " + records.otherPackets);
        System.out.println("blocks changed: " + summary(changedBlocks(world)));
        Map<Integer, String> after = entities(world);
        before.forEach((id, was) -> {
            String now = after.remove(id);
            if (!was.equals(now)) System.out.println("entity " + was + " -> " + (now == null ? "removed" : now));
        });
        after.values().forEach(e -> System.out.println("entity new " + e));
        System.out.println("server sounds: " + summary(counts(world.playedSounds, " at .*")));
        System.out.println("server particles: " + summary(counts(world.spawnedParticles, "\\(.*")));
        System.out.println("client sounds: " + summary(counts(client.method_1483().log, "@.*")));
        System.out.println("client particles: " + summary(counts(client.field_1687.addedParticles, "\\(.*")));
        System.out.println("client shader passes: " + summary(counts(client.field_1773.renderedPasses, " .*")));
        if (client.field_1755 != null) System.out.println("screen: " + client.field_1755.getClass().getSimpleName());

        server.stop();
        records.print(ticks);
        for (int i = 0; i < SkillSet.count(); i++) {
            if (SpellManager.isCasting(SkillSet.skillAt(i))) System.out.println("still running after stop: " + SkillSet.skillAt(i).getDisplayName());
        }
        System.out.println("== server stopped");
    }

    /** A use of the remote, as the game's input makes it: on the entity ahead, or in the air. */
    private static void useRemote(class_310 client, class_1297 target, boolean onTarget, boolean sneaking) {
        client.field_1724.method_5660(sneaking);
        if (onTarget) {
            UseEntityCallback.EVENT.invoker().interact(client.field_1724, client.field_1687, class_1268.field_5808, target,
                new class_3966(target, target.method_19538()));
        } else {
            client.field_1724.method_6047().method_7909().method_7836(client.field_1687, client.field_1724, class_1268.field_5808);
            client.serverPlayer.method_6047().method_7909().method_7836(client.serverPlayer.method_51469(), client.serverPlayer, class_1268.field_5808);
        }
    }

    private static void press(String key) {
        KeyBindingHelper.REGISTERED.stream().filter(k -> k.method_1431().equals(key)).findFirst()
            .orElseThrow(() -> new IllegalArgumentException("No key binding " + key)).press();
    }

    /** The mod's creative tabs and the tooltip lines of its items. */
    private static void printItems() {
        for (class_1761 tab : class_7923.field_44687) {
            class_2960 id = class_7923.field_44687.method_10221(tab);
            if (!id.method_12836().equals(ShootingStarDemo.MOD_ID)) continue;
            System.out.println("creative tab " + tab.method_7737().getString() + ": " + tab.displayStacks(class_5321.method_29179(class_7924.field_44688, id)));
        }
        for (class_1792 item : class_7923.field_41178) {
            List<String> lines = new ArrayList<>();
            item.method_67187(new class_1799(item), class_1792.class_9635.field_51353, class_10712.field_56318, t -> lines.add(t.getString()), class_1836.field_41070);
            if (!lines.isEmpty()) System.out.println("tooltip of " + class_7923.field_41178.method_10221(item) + ": " + lines);
        }
    }

    /** Every entity in the world, by id, as "type#id at (x, y, z) health h". */
    private static Map<Integer, String> entities(class_1937 world) {
        Map<Integer, String> all = new TreeMap<>();
        for (class_1297 e : world.getEntities()) {
            all.put(e.method_5628(), String.format(Locale.ROOT, "%s#%d at (%.1f, %.1f, %.1f)%s", e.method_5864(), e.method_5628(),
                e.method_23317(), e.method_23318(), e.method_23321(), e instanceof class_1309 l ? " health " + l.method_6032() : ""));
        }
        return all;
    }

    /** Blocks that differ from the flat world as made, counted by "old -> new". */
    private static Map<String, Integer> changedBlocks(class_1937 world) {
        Map<String, Integer> changed = new TreeMap<>();
        for (class_2818 chunk : world.loadedChunks()) {
            class_2826[] sections = chunk.method_12006();
            for (int i = 0; i < sections.length; i++) {
                if (!sections[i].isFilled()) continue;
                int baseY = world.method_31604(i) << 4;
                for (int j = 0; j < 4096; j++) {
                    class_2680 was = world.generatedAt(baseY + (j >> 8)), now = sections[i].method_12254(j & 15, j >> 8, (j >> 4) & 15);
                    if (!now.equals(was)) changed.merge(was + " -> " + now, 1, Integer::sum);
                }
            }
        }
        return changed;
    }

    /** Lines counted by kind: each line with {@code drop} (a regex) removed. */
    private static Map<String, Integer> counts(List<String> lines, String drop) {
        Map<String, Integer> n = new TreeMap<>();
        for (String line : lines) n.merge(line.replaceFirst(drop, ""), 1, Integer::sum);
        return n;
    }

    /** The total, and the most frequent kinds. */
    private static String summary(Map<String, Integer> counts) {
        List<Map.Entry<String, Integer>> kinds = new ArrayList<>(counts.entrySet());
        kinds.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
        StringBuilder sb = new StringBuilder().append(counts.values().stream().mapToInt(Integer::intValue).sum());
        for (int i = 0; i < Math.min(6, kinds.size()); i++) sb.append(i == 0 ? " (" : ", ").append(kinds.get(i).getKey().replaceAll("Block\\{minecraft:(\\w+)}", "$1")).append(" x").append(kinds.get(i).getValue());
        return sb.append(kinds.size() > 6 ? ", " + (kinds.size() - 6) + " more kinds)" : kinds.isEmpty() ? "" : ")").toString();
    }

    /** What reached the player since the last print: payloads that crossed, messages, titles. */
    private static final class Records {
        private final class_3222 player;
        private final class_310 client;
        private int payloads, packets, shown;
        final Map<String, Integer> otherPackets = new TreeMap<>();

        Records(class_3222 player, class_310 client) {
            this.player = player;
            this.client = client;
        }

        void print(int tick) {
            for (; payloads < PayloadWire.LOG.size(); payloads++) System.out.println("t=" + tick + " " + PayloadWire.LOG.get(payloads));
            List<class_2596<?>> sent = player.field_13987.sent;
            for (; packets < sent.size(); packets++) {
                class_2596<?> p = sent.get(packets);
                if (p instanceof class_7439 m) System.out.println("t=" + tick + " message" + (m.overlay() ? " (overlay): " : ": ") + m.content().getString());
                else if (p instanceof class_5904 title) System.out.println("t=" + tick + " title: " + title.text().getString());
                else if (p instanceof class_5903 sub) System.out.println("t=" + tick + " subtitle: " + sub.text().getString());
                else if (!(p instanceof class_2658)) otherPackets.merge(p.getClass().getSimpleName(), 1, Integer::sum);
            }
            List<String> messages = client.field_1724.shownMessages;
            for (; shown < messages.size(); shown++) System.out.println("t=" + tick + " client message " + messages.get(shown));
        }
    }
}
