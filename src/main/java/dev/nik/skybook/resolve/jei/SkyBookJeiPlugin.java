/*
 * Connects SkyBook to JEI. JEI calls onRuntimeAvailable and onRuntimeUnavailable to set and clear
 * the shared runtime that JeiResolver reads, and registerGuiHandlers tells JEI where the reader
 * panel sits on container screens.
 */
package dev.nik.skybook.resolve.jei;

import dev.nik.skybook.ui.ReaderOverlay;
import dev.nik.skybook.ui.Rect;

import java.util.List;

import mezz.jei.api.IModPlugin;
import mezz.jei.api.JeiPlugin;
import mezz.jei.api.gui.handlers.IGuiContainerHandler;
import mezz.jei.api.registration.IGuiHandlerRegistration;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.class_2960;
import net.minecraft.class_465;
import net.minecraft.class_768;

/**
 * JEI plugin: publishes JEI's runtime to {@link JeiRuntimeHolder} and keeps
 * JEI's overlay clear of the reader panel on container screens.
 */
@JeiPlugin
public class SkyBookJeiPlugin implements IModPlugin {

    @Override
    public class_2960 getPluginUid() {
        return class_2960.method_60655("skybook", "jei");
    }

    @Override
    public void onRuntimeAvailable(IJeiRuntime jeiRuntime) {
        JeiRuntimeHolder.runtime = jeiRuntime;
    }

    @Override
    public void onRuntimeUnavailable() {
        // Clearing the reference makes JeiResolver return empty instead of querying a runtime JEI
        // has torn down.
        JeiRuntimeHolder.runtime = null;
    }

    @Override
    public void registerGuiHandlers(IGuiHandlerRegistration registration) {
        registration.addGuiContainerHandler(class_465.class, new IGuiContainerHandler() {
            @Override
            public List<class_768> getGuiExtraAreas(class_465 screen) {
                // The rectangle is computed each time JEI asks, so the exclusion follows the
                // panel; a null rect excludes nothing.
                Rect rect = ReaderOverlay.panelRectForExclusion();
                return rect == null ? List.of()
                        : List.of(new class_768(rect.x(), rect.y(), rect.w(), rect.h()));
            }
        });
    }
}
