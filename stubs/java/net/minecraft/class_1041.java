package net.minecraft;

/** Stand-in for Minecraft's Window (class_1041): a window of fixed size at a fixed GUI scale. */
public class class_1041 {
    private final int scaledWidth, scaledHeight, scale;

    public class_1041(int scaledWidth, int scaledHeight, int scale) {
        this.scaledWidth = scaledWidth;
        this.scaledHeight = scaledHeight;
        this.scale = scale;
    }

    public int method_4486() { return scaledWidth; }

    public int method_4502() { return scaledHeight; }

    public int method_4480() { return scaledWidth * scale; }

    public int method_4507() { return scaledHeight * scale; }
}
