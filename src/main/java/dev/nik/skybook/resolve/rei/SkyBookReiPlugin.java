package dev.nik.skybook.resolve.rei;

import dev.nik.skybook.ui.ReaderOverlay;
import dev.nik.skybook.ui.Rect;

import java.util.List;

import me.shedaniel.math.Rectangle;
import me.shedaniel.rei.api.client.plugins.REIClientPlugin;
import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;

import net.minecraft.class_437;

/**
 * REI plugin: registers the reader panel as an exclusion zone on every
 * screen, so REI's overlay stays clear of it.
 */
public class SkyBookReiPlugin implements REIClientPlugin {

    @Override
    public void registerExclusionZones(ExclusionZones zones) {
        // Registered against class_437, so every screen, not only containers, excludes the panel.
        // A null rect yields no zone.
        zones.register(class_437.class, screen -> {
            Rect rect = ReaderOverlay.panelRectForExclusion();
            return rect == null ? List.of()
                    : List.of(new Rectangle(rect.x(), rect.y(), rect.w(), rect.h()));
        });
    }
}
