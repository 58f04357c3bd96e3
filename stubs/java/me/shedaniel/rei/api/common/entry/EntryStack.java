package me.shedaniel.rei.api.common.entry;

import net.minecraft.class_1799;

/** Stand-in for REI's EntryStack: one entry; an item entry gives its item stack when cheated. */
public final class EntryStack<T> {
    private static final EntryStack<?> EMPTY = new EntryStack<>(null);
    private final T value;

    private EntryStack(T value) { this.value = value; }

    public static <T> EntryStack<T> of(T value) { return new EntryStack<>(value); }

    @SuppressWarnings("unchecked")
    public static <T> EntryStack<T> empty() { return (EntryStack<T>) EMPTY; }

    public boolean isEmpty() { return value == null; }

    public T getValue() { return value; }

    public EntryStack<class_1799> cheatsAs() {
        return value instanceof class_1799 stack ? of(stack) : empty();
    }
}
