package net.fabricmc.fabric.api.client.keybinding.v1;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.class_304;

/** Stand-in for Fabric API's KeyBindingHelper: adds bindings to the game's controls. */
public final class KeyBindingHelper {
    /** The game's controls. */
    public static final List<class_304> CONTROLS = new ArrayList<>();

    private KeyBindingHelper() {}

    /**
     * Adds duplicates; Fabric API throws on a repeated binding.
     */
    public static class_304 registerKeyBinding(class_304 binding) {
        CONTROLS.add(binding);
        return binding;
    }
}
