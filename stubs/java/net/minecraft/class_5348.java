package net.minecraft;

/** Stand-in for Minecraft's StringVisitable (class_5348): text that can be read as a string. */
public interface class_5348 {
    String getString();

    static class_5348 method_29431(String text, class_2583 style) {
        return class_2561.method_43470(text).method_10862(style);
    }
}
