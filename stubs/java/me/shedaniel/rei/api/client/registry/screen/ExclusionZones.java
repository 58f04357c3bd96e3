package me.shedaniel.rei.api.client.registry.screen;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Function;

import me.shedaniel.math.Rectangle;

import net.minecraft.class_437;

/** Stand-in for REI's ExclusionZones: areas REI keeps its overlay out of, per screen class. */
public final class ExclusionZones {
    private record Provider<T>(Class<T> screenClass, Function<T, Collection<Rectangle>> zones) {}

    private final List<Provider<?>> providers = new ArrayList<>();

    public <T> void register(Class<T> screenClass, Function<T, Collection<Rectangle>> provider) {
        providers.add(new Provider<>(screenClass, provider));
    }

    public List<Rectangle> getExclusionZones(class_437 screen) {
        List<Rectangle> out = new ArrayList<>();
        for (Provider<?> p : providers) out.addAll(zones(p, screen));
        return out;
    }

    private static <T> Collection<Rectangle> zones(Provider<T> p, class_437 screen) {
        return p.screenClass().isInstance(screen) ? p.zones().apply(p.screenClass().cast(screen)) : List.of();
    }
}
