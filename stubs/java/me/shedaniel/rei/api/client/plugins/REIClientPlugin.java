package me.shedaniel.rei.api.client.plugins;

import me.shedaniel.rei.api.client.registry.screen.ExclusionZones;

/** Stand-in for REI's REIClientPlugin, found through the "rei_client" entrypoint. */
public interface REIClientPlugin {
    default void registerExclusionZones(ExclusionZones zones) {}
}
