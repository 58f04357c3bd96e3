package net.minecraft;

/** Stand-in for Minecraft's Style (class_2583): bold, italic, underline and strikethrough. */
public record class_2583(boolean bold, boolean italic, boolean underline, boolean strikethrough) {
    public static final class_2583 field_24360 = new class_2583(false, false, false, false);

    /**
     * Null can't mean unset here as in Minecraft: unboxing it throws.
     */
    public class_2583 method_10982(Boolean on) { return new class_2583(on, italic, underline, strikethrough); }

    public class_2583 method_10978(Boolean on) { return new class_2583(bold, on, underline, strikethrough); }

    public class_2583 method_30938(Boolean on) { return new class_2583(bold, italic, on, strikethrough); }

    public class_2583 method_36140(Boolean on) { return new class_2583(bold, italic, underline, on); }
}
