package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11909;
import net.minecraft.class_437;

/** Stand-in for Fabric API's ScreenMouseEvents: per-screen allow-events, allowed only if all allow. */
public final class ScreenMouseEvents {
    private ScreenMouseEvents() {}

    public static Event<AllowMouseClick> allowMouseClick(class_437 screen) {
        return Event.of(screen, AllowMouseClick.class, ls -> (s, click) ->
                ls.stream().allMatch(l -> l.allowMouseClick(s, click)));
    }

    public static Event<AllowMouseRelease> allowMouseRelease(class_437 screen) {
        return Event.of(screen, AllowMouseRelease.class, ls -> (s, click) ->
                ls.stream().allMatch(l -> l.allowMouseRelease(s, click)));
    }

    public static Event<AllowMouseDrag> allowMouseDrag(class_437 screen) {
        return Event.of(screen, AllowMouseDrag.class, ls -> (s, click, dx, dy) ->
                ls.stream().allMatch(l -> l.allowMouseDrag(s, click, dx, dy)));
    }

    public static Event<AllowMouseScroll> allowMouseScroll(class_437 screen) {
        return Event.of(screen, AllowMouseScroll.class, ls -> (s, mx, my, h, v) ->
                ls.stream().allMatch(l -> l.allowMouseScroll(s, mx, my, h, v)));
    }

    public interface AllowMouseClick {
        boolean allowMouseClick(class_437 screen, class_11909 click);
    }

    public interface AllowMouseRelease {
        boolean allowMouseRelease(class_437 screen, class_11909 click);
    }

    public interface AllowMouseDrag {
        boolean allowMouseDrag(class_437 screen, class_11909 click, double dx, double dy);
    }

    public interface AllowMouseScroll {
        boolean allowMouseScroll(class_437 screen, double mouseX, double mouseY, double horizontal, double vertical);
    }
}
