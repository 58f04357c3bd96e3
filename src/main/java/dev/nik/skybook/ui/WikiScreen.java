package dev.nik.skybook.ui;

import net.minecraft.class_2561;
import net.minecraft.class_437;

/**
 * The SkyBook screen. Esc does not close it.
 */
public class WikiScreen extends class_437 {

    public WikiScreen() {
        super(class_2561.method_43470("SkyBook"));
    }

    /**
     * Returning false is what keeps Esc from closing this screen.
     */
    @Override
    public boolean method_25421() {
        return false;
    }
}
