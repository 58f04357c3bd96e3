package dev.nik.skybook.ui;

import net.minecraft.class_332;

/** Flat boxes and borders, all drawn with plain fills. */
public final class FlatDraw {

    private FlatDraw() {}

    /**
     * Takes a width and height and turns them into the far corner, x + w and y + h.
     */
    public static void fill(class_332 g, int x, int y, int w, int h, int argb) {
        g.method_25294(x, y, x + w, y + h, argb);
    }

    /** A filled box with a 1-px border. */
    public static void panel(class_332 g, int x, int y, int w, int h, int bg, int border) {
        // Fill first, then the border, so the border is drawn over the background.
        fill(g, x, y, w, h, bg);
        border1(g, x, y, w, h, border);
    }

    /** A 1-px border around the box. */
    public static void border1(class_332 g, int x, int y, int w, int h, int argb) {
        fill(g, x, y, w, 1, argb);
        fill(g, x, y + h - 1, w, 1, argb);
        // The side strips start at y + 1 and are h - 2 tall, so the corners are not drawn twice.
        fill(g, x, y + 1, 1, h - 2, argb);
        fill(g, x + w - 1, y + 1, 1, h - 2, argb);
    }
}
