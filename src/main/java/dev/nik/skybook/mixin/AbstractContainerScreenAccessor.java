package dev.nik.skybook.mixin;

import net.minecraft.class_1735;
import net.minecraft.class_465;

import org.jetbrains.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes the hovered slot of inventory-family GUIs for the hovered-slot item resolver. */
@Mixin(class_465.class)
public interface AbstractContainerScreenAccessor {

    /**
     * Null when the cursor is over no slot.
     */
    @Accessor("field_2787")
    @Nullable
    class_1735 skybook$getHoveredSlot();
}
