package me.shedaniel.rei.api.client;

import java.util.Optional;

import me.shedaniel.rei.api.client.overlay.ScreenOverlay;

/** Stand-in for REI's REIRuntime: the overlay REI shows on the current screen, set by the stand-in game. */
public final class REIRuntime {
    private static final REIRuntime INSTANCE = new REIRuntime();
    private ScreenOverlay overlay;

    public static REIRuntime getInstance() { return INSTANCE; }

    public Optional<ScreenOverlay> getOverlay() { return Optional.ofNullable(overlay); }

    public void setOverlay(ScreenOverlay overlay) { this.overlay = overlay; }
}
