package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** Stand-in for Minecraft's NbtCompound (class_2487): strings, ints and nested compounds. */
public class class_2487 {
    private final Map<String, Object> values = new LinkedHashMap<>();

    public String method_68564(String key, String fallback) {
        return values.get(key) instanceof String s ? s : fallback;
    }

    /**
     * Only Integer values are read here; Minecraft's compound also converts other numeric tags to
     * int.
     */
    public int method_68083(String key, int fallback) {
        return values.get(key) instanceof Integer i ? i : fallback;
    }

    public class_2487 method_68568(String key) {
        return values.get(key) instanceof class_2487 c ? c : new class_2487();
    }

    public Set<String> method_10541() { return values.keySet(); }

    public void method_10582(String key, String value) { values.put(key, value); }

    public void method_10569(String key, int value) { values.put(key, value); }

    public void method_10566(String key, class_2487 value) { values.put(key, value); }

    public class_2487 method_10553() {
        class_2487 copy = new class_2487();
        values.forEach((k, v) -> copy.values.put(k, v instanceof class_2487 c ? c.method_10553() : v));
        return copy;
    }
}
