package net.minecraft;

import java.util.Optional;

/** Stand-in for Minecraft's ParentElement (class_4069): an element holding others. */
public interface class_4069 extends class_364 {
    /** hoveredElement. */
    Optional<class_364> method_19355(double x, double y);
}
