package dev.nik.skybook.resolve.rei;

import dev.nik.skybook.resolve.HoveredItemResolver;

import java.util.Optional;

import me.shedaniel.math.Point;
import me.shedaniel.rei.api.client.REIRuntime;
import me.shedaniel.rei.api.client.gui.widgets.Slot;
import me.shedaniel.rei.api.client.overlay.OverlayListWidget;
import me.shedaniel.rei.api.client.overlay.ScreenOverlay;
import me.shedaniel.rei.api.client.registry.screen.ScreenRegistry;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.class_1799;
import net.minecraft.class_364;
import net.minecraft.class_4069;
import net.minecraft.class_437;

import org.jetbrains.annotations.Nullable;

/**
 * Resolves the item under the cursor using REI's public runtime API.
 *
 * <p>Falls back from {@link ScreenRegistry#getFocusedStack} to the overlay's
 * entry and favorites lists, and finally to {@link #walk}, which descends
 * through {@link class_4069#method_19355} to the first REI {@link Slot} under
 * the cursor and reads its entry via {@link Slot#getCurrentEntry}.
 */
public final class ReiResolver implements HoveredItemResolver {

    @Override
    public Optional<class_1799> resolve(class_437 screen, double mouseX, double mouseY) {
        // fast path: REI's own focused-stack lookup for this screen
        class_1799 stack = toItemStack(ScreenRegistry.getInstance()
                .getFocusedStack(screen, new Point(mouseX, mouseY)));
        // Each source returns on its first non-null stack. The order is the registry lookup, the
        // entry list, favorites, a walk of the overlay, and then a walk of the screen.
        if (stack != null) return Optional.of(stack);

        // When there is no overlay, lookup goes straight to the screen walk.
        Optional<ScreenOverlay> overlay = REIRuntime.getInstance().getOverlay();
        if (overlay.isPresent()) {
            // main item list
            stack = toItemStack(overlay.get().getEntryList().getFocusedStack());
            if (stack != null) return Optional.of(stack);

            // favorites panel (a separate OverlayListWidget, not part of entryList)
            Optional<OverlayListWidget> favorites = overlay.get().getFavoritesList();
            if (favorites.isPresent()) {
                stack = toItemStack(favorites.get().getFocusedStack());
                if (stack != null) return Optional.of(stack);
            }

            // The overlay can only be walked when it is also a class_364.
            if (overlay.get() instanceof class_364 listener) {
                stack = walk(listener, mouseX, mouseY);
                if (stack != null) return Optional.of(stack);
            }
        }

        // last resort: same walk against the screen itself
        stack = walk(screen, mouseX, mouseY);
        // A null result from walk becomes an empty Optional.
        return Optional.ofNullable(stack);
    }

    /**
     * Descends through {@link class_4069#method_19355} until a REI {@link Slot}
     * is reached, stopping on any element that isn't a container or has no
     * child under the cursor. Depth-capped to guarantee termination even under
     * a circular widget arrangement.
     */
    private static @Nullable class_1799 walk(class_364 root, double mouseX, double mouseY) {
        class_364 current = root;
        int depth = 0;
        // The cap of 32 levels bounds the loop; a deeper tree stops and returns null, the same as
        // finding nothing.
        while (current != null && depth < 32) {
            if (current instanceof Slot slot) {
                return toItemStack(slot.getCurrentEntry());
            }
            // An element that is neither a Slot nor a class_4069 has no children to search, so the
            // descent ends.
            if (!(current instanceof class_4069 container)) return null;
            // An empty result sets current to null, which ends the loop.
            current = container.method_19355(mouseX, mouseY).orElse(null);
            depth++;
        }
        return null;
    }

    private static @Nullable class_1799 toItemStack(@Nullable EntryStack<?> entry) {
        if (entry == null || entry.isEmpty()) return null;
        // The entry's own value is used first. Values that are not a class_1799, or that have
        // method_7960 true, are retried through cheatsAs.
        if (entry.getValue() instanceof class_1799 stack && !stack.method_7960()) return stack;
        EntryStack<class_1799> cheated = entry.cheatsAs();
        // The cheatsAs result is also checked for a null value. Any miss returns null so that the
        // caller moves on to the next source.
        if (cheated.isEmpty() || cheated.getValue() == null || cheated.getValue().method_7960()) return null;
        return cheated.getValue();
    }
}
