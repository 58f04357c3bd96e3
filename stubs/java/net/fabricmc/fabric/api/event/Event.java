package net.fabricmc.fabric.api.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import net.minecraft.class_437;

/** Stand-in for Fabric API's Event: keeps its listeners, and its invoker calls them in order. */
public final class Event<T> {
    private final List<T> listeners = new CopyOnWriteArrayList<>();
    private final T invoker;

    /** {@code invokerOf} makes the invoker over the live listener list. */
    public Event(Function<List<T>, T> invokerOf) { invoker = invokerOf.apply(listeners); }

    public void register(T listener) { listeners.add(listener); }

    public T invoker() { return invoker; }

    /** A per-screen event, kept by its screen under {@code key}. */
    @SuppressWarnings("unchecked")
    public static <T> Event<T> of(class_437 screen, Object key, Function<List<T>, T> invokerOf) {
        return (Event<T>) screen.fabricEvents.computeIfAbsent(key, k -> new Event<>(invokerOf));
    }
}
