package net.fabricmc.fabric.api.client.screen.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.class_11908;
import net.minecraft.class_437;

/** Stand-in for Fabric API's ScreenKeyboardEvents: the per-screen allowKeyPress. */
public final class ScreenKeyboardEvents {
    private ScreenKeyboardEvents() {}

    public static Event<AllowKeyPress> allowKeyPress(class_437 screen) {
        return Event.of(screen, AllowKeyPress.class, ls -> (s, key) ->
                ls.stream().allMatch(l -> l.allowKeyPress(s, key)));
    }

    public interface AllowKeyPress {
        boolean allowKeyPress(class_437 screen, class_11908 key);
    }
}
