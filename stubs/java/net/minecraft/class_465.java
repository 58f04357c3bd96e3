package net.minecraft;

import dev.nik.skybook.mixin.AbstractContainerScreenAccessor;

/**
 * Stand-in for Minecraft's HandledScreen (class_465), a container screen. It implements the mod's
 * accessor the way the mixin makes the real class do.
 */
public abstract class class_465<T> extends class_437 implements AbstractContainerScreenAccessor {
    /** focusedSlot: the hovered slot, or null. */
    protected class_1735 field_2787;

    protected class_465(class_2561 title) { super(title); }

    @Override
    public class_1735 skybook$getHoveredSlot() { return field_2787; }
}
