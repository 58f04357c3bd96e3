package net.minecraft;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Minecraft's ItemStack (class_1799): a display name and data components. */
public class class_1799 {
    public static final class_1799 field_8037 = new class_1799("");
    private final class_2561 name;
    private final Map<class_9331<?>, Object> components = new HashMap<>();

    public class_1799(String name) { this.name = class_2561.method_43470(name); }

    /**
     * Only field_8037 is empty here; Minecraft also counts air or a zero count.
     */
    public boolean method_7960() { return this == field_8037; }

    public class_2561 method_7964() { return name; }

    @SuppressWarnings("unchecked")
    public <T> T method_58695(class_9331<T> type, T fallback) {
        return (T) components.getOrDefault(type, fallback);
    }

    public <T> void method_57379(class_9331<T> type, T value) { components.put(type, value); }
}
