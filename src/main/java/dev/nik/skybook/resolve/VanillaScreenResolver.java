package dev.nik.skybook.resolve;

import dev.nik.skybook.mixin.AbstractContainerScreenAccessor;

import java.util.Optional;

import net.minecraft.class_1735;
import net.minecraft.class_1799;
import net.minecraft.class_437;
import net.minecraft.class_465;

/**
 * Resolves the hovered item on any vanilla container screen, using the
 * screen's hovered slot. No mod dependencies.
 */
public final class VanillaScreenResolver implements HoveredItemResolver {

    @Override
    public Optional<class_1799> resolve(class_437 screen, double mouseX, double mouseY) {
        // Screens that are not class_465 have no hovered slot to read, so later resolvers in the
        // chain handle them.
        if (!(screen instanceof class_465<?> container)) {
            return Optional.empty();
        }
        class_1735 slot = ((AbstractContainerScreenAccessor) container).skybook$getHoveredSlot();
        if (slot == null || !slot.method_7681()) {
            return Optional.empty();
        }
        // method_7960 is not checked here; ResolverChain filters out such stacks.
        return Optional.of(slot.method_7677());
    }
}
