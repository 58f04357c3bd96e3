package net.minecraft;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.fabric.api.client.screen.v1.ScreenEvents;
import net.fabricmc.fabric.api.event.Event;

import org.lwjgl.glfw.GLFW;

/** Stand-in for Minecraft's Screen (class_437), a GUI element: size, init, a plain frame, and Esc to close. */
public class class_437 implements class_364 {
    /** width and height in GUI units. */
    public int field_22789, field_22790;
    protected class_310 field_22787;
    private final class_2561 title;
    /** Fabric's per-screen events, made anew at each init. */
    public final Map<Object, Event<?>> fabricEvents = new HashMap<>();

    protected class_437(class_2561 title) { this.title = title; }

    /** shouldPause. */
    public boolean method_25421() { return true; }

    /** init(client, width, height), then Fabric's AFTER_INIT. */
    public final void method_25423(class_310 client, int width, int height) {
        field_22787 = client;
        field_22789 = width;
        field_22790 = height;
        fabricEvents.clear();
        method_25426();
        ScreenEvents.AFTER_INIT.invoker().afterInit(client, this, width, height);
    }

    protected void method_25426() {}

    /** render: a dark background and the title. */
    public void method_25394(class_332 g, int mouseX, int mouseY, float delta) {
        g.method_25294(0, 0, field_22789, field_22790, 0xFF2B2B33);
        g.method_51439(field_22787.field_1772, title, 8, 6, 0xFFE0E0E0, false);
    }

    /** mouseClicked. */
    public boolean method_25402(class_11909 click, boolean doubled) { return false; }

    /** keyPressed: Esc closes the screen. */
    public boolean method_25404(class_11908 key) {
        // Esc always closes here; Minecraft's screen first asks shouldCloseOnEsc and also handles
        // Tab and arrow navigation.
        if (key.comp_4795() != GLFW.GLFW_KEY_ESCAPE) return false;
        field_22787.method_1507(null);
        return true;
    }
}
