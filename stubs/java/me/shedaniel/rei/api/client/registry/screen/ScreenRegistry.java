package me.shedaniel.rei.api.client.registry.screen;

import me.shedaniel.math.Point;
import me.shedaniel.rei.api.client.REIRuntime;
import me.shedaniel.rei.api.common.entry.EntryStack;

import net.minecraft.class_437;

/** Stand-in for REI's ScreenRegistry: what REI sees under the mouse, which is its item list's entry. */
public final class ScreenRegistry {
    private static final ScreenRegistry INSTANCE = new ScreenRegistry();

    public static ScreenRegistry getInstance() { return INSTANCE; }

    /**
     * Ignores screen and mouse, unlike REI.
     */
    public EntryStack<?> getFocusedStack(class_437 screen, Point mouse) {
        return REIRuntime.getInstance().getOverlay().map(o -> o.getEntryList().getFocusedStack()).orElse(null);
    }
}
