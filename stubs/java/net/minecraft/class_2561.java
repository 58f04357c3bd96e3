package net.minecraft;

/** Stand-in for Minecraft's Text (class_2561): a literal string with one style. */
public class class_2561 implements class_5348 {
    private final String text;
    private class_2583 style = class_2583.field_24360;

    private class_2561(String text) { this.text = text; }

    public static class_2561 method_43470(String text) { return new class_2561(text); }

    /** setStyle, returning this text. */
    public class_2561 method_10862(class_2583 style) {
        this.style = style;
        return this;
    }

    public class_2583 method_10866() { return style; }

    @Override
    public String getString() { return text; }
}
