package net.minecraft;

/** Stand-in for Minecraft's KeyBinding (class_304): a named binding to one key or mouse button. */
public class class_304 {
    private final String translationKey;
    private final class_11900 category;
    private class_3675.class_307 type;
    private int code;

    /**
     * Unlike Minecraft's constructor, this registers the binding in no global table.
     */
    public class_304(String translationKey, class_3675.class_307 type, int code, class_11900 category) {
        this.translationKey = translationKey;
        this.category = category;
        method_1422(type, code);
    }

    public String method_1431() { return translationKey; }

    public class_11900 method_74186() { return category; }

    /** Rebinds it, as the Controls screen does. */
    public void method_1422(class_3675.class_307 type, int code) {
        this.type = type;
        this.code = code;
    }

    /** matchesMouse. */
    public boolean method_1433(class_11909 click) {
        return type == class_3675.class_307.field_1672 && code == click.method_74245();
    }

    /** matchesKey. */
    public boolean method_1417(class_11908 key) {
        return type == class_3675.class_307.field_1668 && code == key.comp_4795();
    }

    /** KeyBinding.Category. */
    public record class_11900(class_2960 id) {
        public static class_11900 method_74698(class_2960 id) { return new class_11900(id); }

        public String name() { return "key.category." + id.namespace() + "." + id.path(); }
    }
}
