package dev.nik.skybook.resolve;

import java.util.Optional;

import net.minecraft.class_1799;
import net.minecraft.class_437;

/**
 * Extracts the item stack under the cursor from a screen, for SkyBook's
 * hover-to-read gesture. A throwing resolver degrades to "nothing found" in
 * {@link ResolverChain} rather than crashing the client.
 */
public interface HoveredItemResolver {

    /**
     * @param screen the current screen (may not be an inventory GUI)
     * @param mouseX current mouse position, GUI-scaled
     * @param mouseY current mouse position, GUI-scaled
     * @return the item stack under the cursor, or {@link Optional#empty()} if this
     *         resolver doesn't apply to the current screen or nothing is hovered
     */
    Optional<class_1799> resolve(class_437 screen, double mouseX, double mouseY);
}
