package dev.nik.skybook.input;

import dev.nik.skybook.resolve.ResolverChain;
import dev.nik.skybook.skyblock.SkyBlockItemId;
import dev.nik.skybook.ui.ReaderOverlay;

import java.util.Optional;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenKeyboardEvents;
import net.fabricmc.fabric.api.client.screen.v1.ScreenMouseEvents;
import net.minecraft.class_1041;
import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_1799;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3675;
import net.minecraft.class_437;

import org.lwjgl.glfw.GLFW;

/**
 * Wires SkyBook into all screens via Fabric API: the global keybind, keyboard/mouse suppression
 * while the reader is open, and the reader-overlay rendering.
 *
 * <p>The keybind defaults to the middle mouse button; players rebind it under the "SkyBook"
 * category.
 */
public final class ScreenHooks {

    /**
     * Null until init runs; matchesOpen checks for that, the handlers rely on init having
     * registered them.
     */
    private static class_304 openKey;

    private ScreenHooks() {}

    public static void init() {
        // Keybind category id "skybook:main".
        class_304.class_11900 category = class_304.class_11900.method_74698(class_2960.method_60655("skybook", "main"));
        // Translation key "key.skybook.open", default middle mouse button; rebinding is left to
        // the player.
        openKey = KeyBindingHelper.registerKeyBinding(new class_304(
                "key.skybook.open",
                class_3675.class_307.field_1672,
                GLFW.GLFW_MOUSE_BUTTON_MIDDLE,
                category));

        // Per-screen listeners apply only to that screen, so they are attached on each screen's
        // init.
        ScreenEvents.AFTER_INIT.register((client, screen, scaledWidth, scaledHeight) -> {
            // Mouse events: suppress everything while the reader is open; open via keybind otherwise.
            ScreenMouseEvents.allowMouseClick(screen)
                    .register(ScreenHooks::onMouseClick);
            // allow* listeners return false to cancel the event, hence the negated "handled"
            // results.
            ScreenMouseEvents.allowMouseRelease(screen)
                    .register((s, event) -> !ReaderOverlay.handleMouseRelease(s, event));
            ScreenMouseEvents.allowMouseDrag(screen)
                    .register((s, event, dx, dy) -> !ReaderOverlay.handleMouseDrag(s, event, dx, dy));
            ScreenMouseEvents.allowMouseScroll(screen)
                    .register((s, mx, my, h, v) -> !ReaderOverlay.handleScroll(s, mx, my, h, v));
            ScreenKeyboardEvents.allowKeyPress(screen)
                    .register(ScreenHooks::onKeyPress);
            // Drawn after the screen itself so the overlay appears on top.
            ScreenEvents.afterRender(screen)
                    .register((s, graphics, mouseX, mouseY, tickDelta) ->
                            ReaderOverlay.render(s, graphics, mouseX, mouseY));
        });
    }

    /** True when {@code event} is the open-wiki keybind. */
    public static boolean matchesOpen(class_11909 event) {
        return openKey != null && openKey.method_1433(event);
    }

    private static boolean onMouseClick(class_437 screen, class_11909 event) {
        // While the reader is open it gets first say over every click; unhandled clicks still
        // reach the screen.
        if (ReaderOverlay.isOpen()) {
            return !ReaderOverlay.handleMouseClick(screen, event);
        }
        // Non-keybind clicks pass straight through to the screen.
        if (!openKey.method_1433(event)) {
            return true;
        }
        // The click is consumed only when a wiki open actually started.
        return !tryOpenWiki(screen, event.comp_4798(), event.comp_4799());
    }

    private static boolean onKeyPress(class_437 screen, class_11908 event) {
        // Same rule as clicks: the reader sees every key first while open.
        if (ReaderOverlay.isOpen()) {
            return !ReaderOverlay.handleKeyPress(event);
        }
        if (!openKey.method_1417(event)) {
            return true;
        }
        // Keyboard has no cursor inside a screen; use the current mouse position as the pointer.
        class_310 mc = class_310.method_1551();
        class_1041 window = mc.method_22683();
        // Rescales the raw cursor position by the ratio of two window dimensions, e.g. 960 * 480 /
        // 1920 = 240.
        double mouseX = mc.field_1729.method_1603() * window.method_4486() / window.method_4480();
        double mouseY = mc.field_1729.method_1604() * window.method_4502() / window.method_4507();
        return !tryOpenWiki(screen, mouseX, mouseY);
    }

    /**
     * Resolve the hovered item, require a SkyBlock item, start the wiki load. Returns true when the
     * wiki open was started (so the trigger is consumed).
     */
    private static boolean tryOpenWiki(class_437 screen, double mouseX, double mouseY) {
        Optional<class_1799> stack = ResolverChain.resolve(screen, mouseX, mouseY);
        // Returning false lets the trigger reach the screen when nothing resolvable is hovered.
        if (stack.isEmpty()) {
            return false;
        }
        Optional<String> neuId = SkyBlockItemId.neuIdOf(stack.get());
        // Non-SkyBlock items have no NEU id and never open the wiki.
        if (neuId.isEmpty()) {
            return false;
        }
        OpenWikiAction.openFromItem(neuId.get(), stack.get());
        return true;
    }
}
