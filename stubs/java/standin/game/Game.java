package standin.game;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.brigadier.CommandDispatcher;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import javax.imageio.ImageIO;

import me.shedaniel.rei.api.client.REIRuntime;
import me.shedaniel.rei.api.client.overlay.OverlayListWidget;
import me.shedaniel.rei.api.client.overlay.ScreenOverlay;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;
import me.shedaniel.rei.api.common.entry.EntryStack;
import mezz.jei.api.IModPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IBookmarkOverlay;
import mezz.jei.api.runtime.IIngredientListOverlay;
import mezz.jei.api.runtime.IJeiRuntime;
import mezz.jei.api.runtime.IRecipesGui;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_3675;
import net.minecraft.class_437;
import net.minecraft.class_465;
import net.minecraft.class_7157;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.lwjgl.glfw.GLFW;

import standin.server.WikiServer;

/**
 * Stand-in for the game client with Fabric loaded: it starts the stand-in wiki server, loads the mods
 * through their entrypoints as the loader does (REI and JEI too with --rei / --jei), joins a world,
 * opens a chest, and then takes one typed command a line as a player's input. Flags: --rei, --jei,
 * --gamedir DIR (default the working directory), --data DIR (the server's files, default stubs).
 */
public final class Game {
    private final class_310 client = class_310.method_1551();
    private final PrintStream out;
    private final WikiServer server;
    private final int port;
    private final ChestScreen chest = new ChestScreen();
    private final CommandDispatcher<FabricClientCommandSource> commands = new CommandDispatcher<>();
    private final ExclusionZones reiZones = new ExclusionZones();
    private final List<Map.Entry<Class<?>, IGuiContainerHandler<?>>> jeiHandlers = new ArrayList<>();
    private final List<IModPlugin> jeiPlugins;
    /** What each REI/JEI overlay shows under the cursor: rei list, rei favorites, jei list, bookmarks, recipes. */
    private final Map<String, class_1799> underCursor = new HashMap<>();
    private StringBuilder reply = new StringBuilder();
    private double mouseX, mouseY;
    /** The last frame rendered. */
    public class_332 frame;

    private Game(List<String> args, PrintStream out) throws IOException {
        this.out = out;
        String gameDir = flag(args, "--gamedir");
        if (gameDir != null) System.setProperty("standin.gameDir", gameDir);
        server = new WikiServer(Path.of(Optional.ofNullable(flag(args, "--data")).orElse("stubs")));
        port = server.start(0);
        server.pointTheModHere();
        FabricLoader loader = FabricLoader.getInstance();
        if (args.contains("--rei")) loader.addMod("roughlyenoughitems");
        if (args.contains("--jei")) loader.addMod("jei");
        loader.getEntrypoints("client", ClientModInitializer.class).forEach(ClientModInitializer::onInitializeClient);
        if (loader.isModLoaded("roughlyenoughitems")) {
            loader.getEntrypoints("rei_client", REIClientPlugin.class).forEach(p -> p.registerExclusionZones(reiZones));
            REIRuntime.getInstance().setOverlay(new ReiOverlay());
        }
        jeiPlugins = loader.isModLoaded("jei") ? loader.getEntrypoints("jei_mod_plugin", IModPlugin.class) : List.of();
        IGuiHandlerRegistration registration = new IGuiHandlerRegistration() {
            @Override
            public <T extends class_465<?>> void addGuiContainerHandler(Class<? extends T> c, IGuiContainerHandler<T> h) {
                jeiHandlers.add(Map.entry(c, h));
            }
        };
        jeiPlugins.forEach(p -> p.registerGuiHandlers(registration));
        jeiPlugins.forEach(p -> p.onRuntimeAvailable(new JeiRuntime()));
        // Joining a world: Fabric API registers the client commands.
        ClientCommandRegistrationCallback.EVENT.invoker().register(commands, new class_7157());
        client.method_1507(chest);
        out.println("SkyBook stand-in game: wiki server on port " + port + ", chest open. Type 'help'.");
    }

    public static Game start(List<String> args, PrintStream out) throws IOException {
        return new Game(args, out);
    }

    public static void main(String[] args) throws IOException {
        Game game = start(List.of(args), System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null && !line.strip().equals("quit"); ) game.run(line);
        game.run("quit");
        System.exit(0);
    }

    private static String flag(List<String> args, String name) {
        int i = args.indexOf(name);
        return i >= 0 && i + 1 < args.size() ? args.get(i + 1) : null;
    }

    /** Runs one typed command and returns (and prints) what happened. */
    public String run(String line) {
        reply = new StringBuilder();
        String[] w = line.strip().split("\\s+", 3);
        try {
            switch (w[0]) {
                case "give" -> {
                    class_1799 stack = item(w[2]);
                    chest.slots.get(Integer.parseInt(w[1])).method_7673(stack);
                    say("slot " + w[1] + ": " + stack.method_7964().getString());
                }
                case "hover" -> {
                    class_1735 slot = chest.slots.get(Integer.parseInt(w[1]));
                    move(slot.field_7873 + 8, slot.field_7872 + 8);
                }
                case "move" -> move(Double.parseDouble(w[1]), Double.parseDouble(w[2]));
                case "click" -> click(w.length > 1 ? Integer.parseInt(w[1]) : 0);
                case "key" -> key(keyCode(w[1]));
                case "bind" -> {
                    boolean mouse = w[1].startsWith("mouse");
                    class_304 open = KeyBindingHelper.CONTROLS.stream()
                            .filter(k -> k.method_1431().equals("key.skybook.open")).findFirst().orElseThrow();
                    open.method_1422(mouse ? class_3675.class_307.field_1672 : class_3675.class_307.field_1668,
                            mouse ? Integer.parseInt(w[1].substring(5)) : keyCode(w[1]));
                    say("open key bound to " + w[1]);
                }
                // The screen itself never receives the scroll, so only listeners can react to it;
                // the game passes an allowed scroll on to the screen.
                case "scroll" -> deliver("scroll", screen -> ScreenMouseEvents.allowMouseScroll(screen).invoker()
                        .allowMouseScroll(screen, mouseX, mouseY, 0, Double.parseDouble(w[1])), s -> false);
                case "drag" -> drag(Double.parseDouble(w[1]));
                case "chat" -> chat(line.strip().substring(4).strip());
                case "tick" -> {
                    int n = w.length > 1 ? Integer.parseInt(w[1]) : 1;
                    for (int i = 0; i < n; i++) loop();
                    say(n + " tick(s)");
                }
                case "wait" -> {
                    long end = System.currentTimeMillis() + Long.parseLong(w[1]);
                    while (System.currentTimeMillis() < end) {
                        loop();
                        Thread.sleep(50);
                    }
                    say("waited " + w[1] + " ms");
                }
                case "render" -> render(w.length > 1 ? w[1] : null);
                case "rei", "jei" -> {
                    underCursor.put(w[0] + " " + w[1], w.length > 2 && !w[2].equals("none") ? item(w[2]) : null);
                    say(w[0] + " " + w[1] + " shows " + (w.length > 2 ? w[2] : "none") + " under the cursor");
                }
                case "zones" -> zones();
                case "open" -> client.method_1507(chest);
                case "close" -> client.method_1507(null);
                case "server" -> {
                    if (w[1].equals("stop")) server.stop();
                    else server.start(port);
                    say("wiki server " + w[1]);
                }
                case "quit" -> {
                    jeiPlugins.forEach(IModPlugin::onRuntimeUnavailable);
                    server.stop();
                    say("bye");
                }
                case "help" -> say("give <slot> <json>, hover <slot>, move <x> <y>, click [button], key <name>, "
                        + "bind <key|mouseN>, scroll <amount>, drag <y>, chat <line>, tick [n], wait <ms>, "
                        + "render [file.png], rei <list|favorites> <json|none>, jei <list|bookmarks|recipes> <json|none>, "
                        + "zones, open, close, server <stop|start>, quit");
                default -> say("unknown command: " + w[0]);
            }
        } catch (Exception e) {
            say("error: " + e);
        }
        String text = reply.toString();
        out.print(text);
        out.flush();
        return text;
    }

    private void say(String s) {
        reply.append(s).append('\n');
    }

    /** {"name": "§6Hyperion", "data": {"id": "HYPERION", ...}}: strings, whole numbers and nested objects. */
    public static class_1799 item(String json) {
        JsonObject o = JsonParser.parseString(json).getAsJsonObject();
        class_1799 stack = new class_1799(o.get("name").getAsString());
        if (o.has("data")) stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt(o.getAsJsonObject("data"))));
        return stack;
    }

    private static class_2487 nbt(JsonObject o) {
        class_2487 nbt = new class_2487();
        for (Map.Entry<String, JsonElement> e : o.entrySet()) {
            JsonElement v = e.getValue();
            if (v.isJsonObject()) nbt.method_10566(e.getKey(), nbt(v.getAsJsonObject()));
            else if (v.getAsJsonPrimitive().isNumber()) nbt.method_10569(e.getKey(), v.getAsInt());
            else nbt.method_10582(e.getKey(), v.getAsString());
        }
        return nbt;
    }

    private static int keyCode(String name) {
        return switch (name) {
            case "escape" -> GLFW.GLFW_KEY_ESCAPE;
            case "backspace" -> GLFW.GLFW_KEY_BACKSPACE;
            case "enter" -> GLFW.GLFW_KEY_ENTER;
            default -> Character.toUpperCase(name.charAt(0));
        };
    }

    private void move(double x, double y) {
        mouseX = x;
        mouseY = y;
        client.field_1729.x = x * client.method_22683().method_4480() / client.method_22683().method_4486();
        client.field_1729.y = y * client.method_22683().method_4507() / client.method_22683().method_4502();
        class_1735 slot = client.field_1755 == chest ? chest.hover(x, y) : null;
        say("mouse at " + (int) x + "," + (int) y + (slot == null ? "" : " over " + slot.method_7677().method_7964().getString()));
    }

    private void click(int button) {
        class_11909 click = new class_11909(mouseX, mouseY, button);
        deliver("click " + button, s -> ScreenMouseEvents.allowMouseClick(s).invoker().allowMouseClick(s, click),
                s -> s.method_25402(click, false));
        // As with scrolling, an allowed release never reaches the screen's own release handler,
        // which the game would call.
        deliver("release " + button, s -> ScreenMouseEvents.allowMouseRelease(s).invoker().allowMouseRelease(s, click),
                s -> false);
    }

    private void key(int code) {
        class_11908 key = new class_11908(code);
        deliver("key " + code, s -> ScreenKeyboardEvents.allowKeyPress(s).invoker().allowKeyPress(s, key),
                s -> s.method_25404(key));
    }

    /** Presses the left button at the mouse, drags to that height and releases there. */
    private void drag(double toY) {
        class_11909 press = new class_11909(mouseX, mouseY, 0);
        class_11909 at = new class_11909(mouseX, toY, 0);
        deliver("press", s -> ScreenMouseEvents.allowMouseClick(s).invoker().allowMouseClick(s, press),
                s -> s.method_25402(press, false));
        // One drag event covers the whole move, where the game sends one for each cursor movement
        // while the button is held.
        deliver("drag", s -> ScreenMouseEvents.allowMouseDrag(s).invoker().allowMouseDrag(s, at, 0, toY - mouseY), s -> false);
        deliver("release", s -> ScreenMouseEvents.allowMouseRelease(s).invoker().allowMouseRelease(s, at), s -> false);
        move(mouseX, toY);
    }

    /** Input reaches the current screen only when every allow-listener allows it. */
    private void deliver(String what, Predicate<class_437> allow,
                         Predicate<class_437> screenHandles) {
        // Only the allow events are fired; Fabric also fires before and after events around the
        // screen's own handler, and listeners of those get nothing here.
        class_437 screen = client.field_1755;
        if (screen == null) say(what + ": no screen");
        else if (!allow.test(screen)) say(what + ": kept from the screen by a mod");
        else say(what + ": went to the screen" + (screenHandles.test(screen) ? ", which used it" : ""));
    }

    private void chat(String line) {
        client.method_1507(new class_437(class_2561.method_43470("Chat")) {});
        if (line.startsWith("/")) {
            // Unlike the game, a line that no client command matches is not sent on to a server:
            // the dispatcher's exception ends up in run's error reply.
            commands.execute(line.substring(1), new FabricClientCommandSource() {});
            say("ran " + line);
        } else {
            say("<Player> " + line);
        }
        client.method_1507(null); // the chat screen closes after sending
    }

    /** One turn of the client loop: a tick, then a frame, as the game draws every frame. */
    private void loop() {
        // Each turn ticks once and draws once, while the game keeps ticks at a fixed rate and
        // draws as many frames between them as it can.
        client.tick();
        draw();
    }

    private boolean draw() {
        class_437 screen = client.field_1755;
        if (screen == null) return false;
        frame = new class_332(screen.field_22789, screen.field_22790,
                client.method_22683().method_4480() / screen.field_22789);
        // The partial-tick delta is always 0 here, where the game passes the fraction of a tick
        // since the last one.
        screen.method_25394(frame, (int) mouseX, (int) mouseY, 0);
        // Only afterRender fires here; Fabric also fires a beforeRender event before the screen
        // draws.
        ScreenEvents.afterRender(screen).invoker().afterRender(screen, frame, (int) mouseX, (int) mouseY, 0);
        return true;
    }

    private void render(String file) throws IOException {
        if (!draw()) {
            say("no screen");
            return;
        }
        frame.drawnText.forEach(d -> say(d.x() + "," + d.y() + " " + d.text()));
        if (file != null) {
            ImageIO.write(frame.image, "png", new File(file));
            say("saved " + file);
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void zones() {
        class_437 screen = client.field_1755;
        if (screen == null) return;
        say("rei: " + reiZones.getExclusionZones(screen));
        List<Object> areas = new ArrayList<>();
        for (Map.Entry<Class<?>, IGuiContainerHandler<?>> h : jeiHandlers) {
            if (h.getKey().isInstance(screen)) areas.addAll(((IGuiContainerHandler) h.getValue()).getGuiExtraAreas((class_465) screen));
        }
        say("jei: " + areas);
    }

    private EntryStack<?> reiEntry(String list) {
        class_1799 stack = underCursor.get("rei " + list);
        return stack == null ? null : EntryStack.of(stack);
    }

    private final class ReiOverlay implements ScreenOverlay {
        @Override
        public OverlayListWidget getEntryList() { return () -> reiEntry("list"); }

        @Override
        public Optional<OverlayListWidget> getFavoritesList() { return Optional.of(() -> reiEntry("favorites")); }
    }

    private final class JeiRuntime implements IJeiRuntime {
        private <T> Optional<T> under(String view, IIngredientType<T> type) {
            class_1799 stack = underCursor.get("jei " + view);
            return type.getIngredientClass().isInstance(stack) ? Optional.of((T) stack) : Optional.empty();
        }

        @Override
        public IIngredientListOverlay getIngredientListOverlay() {
            return () -> Optional.ofNullable(underCursor.get("jei list")).map(s -> (ITypedIngredient<?>) () -> Optional.of(s));
        }

        @Override
        public IBookmarkOverlay getBookmarkOverlay() {
            return new IBookmarkOverlay() {
                @Override
                public <T> T getIngredientUnderMouse(IIngredientType<T> type) { return under("bookmarks", type).orElse(null); }
            };
        }

        @Override
        public IRecipesGui getRecipesGui() {
            return new IRecipesGui() {
                @Override
                public <T> Optional<T> getIngredientUnderMouse(IIngredientType<T> type) { return under("recipes", type); }
            };
        }
    }

    /** A chest: six rows of nine slots on the left of the window. */
    private static final class ChestScreen extends class_465<Object> {
        final List<class_1735> slots = new ArrayList<>();

        ChestScreen() {
            super(class_2561.method_43470("Chest"));
            for (int i = 0; i < 54; i++) slots.add(new class_1735(16 + i % 9 * 18, 40 + i / 9 * 18));
        }

        /**
         * Hover is set only on a move or click here, while the game's container screen recomputes
         * its hovered slot from the cursor each frame it renders.
         */
        class_1735 hover(double x, double y) {
            field_2787 = slots.stream().filter(s -> x >= s.field_7873 && x < s.field_7873 + 16
                    && y >= s.field_7872 && y < s.field_7872 + 16).findFirst().orElse(null);
            return field_2787;
        }

        @Override
        public boolean method_25402(class_11909 click, boolean doubled) {
            // A click over a slot only sets the hover and reports the click as used; no item is
            // picked up or moved as in the game.
            return hover(click.comp_4798(), click.comp_4799()) != null;
        }

        @Override
        public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
            super.method_25394(g, mouseX, mouseY, delta);
            for (class_1735 s : slots) {
                g.method_25294(s.field_7873, s.field_7872, s.field_7873 + 16, s.field_7872 + 16,
                        s == field_2787 ? 0xFF9090A0 : 0xFF555560);
                // A filled slot is a flat square whose colour comes from its name's hash, not the
                // item's texture.
                if (s.method_7681()) g.method_25294(s.field_7873 + 3, s.field_7872 + 3, s.field_7873 + 13,
                        s.field_7872 + 13, 0xFF000000 | s.method_7677().method_7964().getString().hashCode());
            }
        }
    }
}
