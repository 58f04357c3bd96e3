package me.shedaniel.rei.api.client.overlay;

import java.util.Optional;

import net.minecraft.class_364;

/** Stand-in for REI's ScreenOverlay: its item list and favourites list. */
public interface ScreenOverlay extends class_364 {
    OverlayListWidget getEntryList();

    Optional<OverlayListWidget> getFavoritesList();
}
