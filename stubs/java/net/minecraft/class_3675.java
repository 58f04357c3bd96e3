package net.minecraft;

/** Stand-in for Minecraft's InputUtil (class_3675): only its Type. */
public final class class_3675 {
    private class_3675() {}

    /** InputUtil.Type: a keyboard key (field_1668) or a mouse button (field_1672). */
    public enum class_307 { field_1668, field_1672 }
}
