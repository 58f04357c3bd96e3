package net.minecraft;

/** Stand-in for Minecraft's Util (class_156): the clock and the desktop browser. */
public final class class_156 {
    private class_156() {}

    public static long method_658() { return System.nanoTime() / 1_000_000L; }

    public static class_158 method_668() { return class_158.field_1133; }

    /** OperatingSystem: opening a URL prints it instead of starting a browser. */
    public enum class_158 {
        field_1133;

        public void method_670(String url) { System.out.println("[browser] open " + url); }
    }
}
