package me.shedaniel.rei.api.client.overlay;

import me.shedaniel.rei.api.common.entry.EntryStack;

/** Stand-in for REI's OverlayListWidget: the entry under the mouse, or null. */
public interface OverlayListWidget {
    EntryStack<?> getFocusedStack();
}
