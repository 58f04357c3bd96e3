package net.minecraft;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;

/**
 * Stand-in for Minecraft's DrawContext (class_332): paints one frame into an image at the window's
 * scale, and keeps the strings drawn where they can be seen.
 */
public class class_332 {
    public final BufferedImage image;
    /** The text drawn in this frame where it can be seen, in drawing order. */
    public final List<Drawn> drawnText = new ArrayList<>();
    private final Graphics2D g;
    private final Deque<Rectangle> scissors = new ArrayDeque<>();

    public class_332(int width, int height, int scale) {
        image = new BufferedImage(width * scale, height * scale, BufferedImage.TYPE_INT_ARGB);
        g = image.createGraphics();
        g.scale(scale, scale);
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    }

    /** fill(x1, y1, x2, y2, argb). */
    public void method_25294(int x1, int y1, int x2, int y2, int argb) {
        g.setColor(new Color(argb, true));
        g.fillRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }

    /** createNewRootLayer: drawing is immediate here, so what follows is already on top. */
    public void method_71048() {}

    public void method_44379(int x1, int y1, int x2, int y2) {
        Rectangle r = new Rectangle(x1, y1, x2 - x1, y2 - y1);
        if (!scissors.isEmpty()) r = r.intersection(scissors.peek());
        scissors.push(r);
        g.setClip(r);
    }

    public void method_44380() {
        scissors.pop();
        g.setClip(scissors.peek());
    }

    /**
     * The font and shadow are ignored here; Minecraft also draws a darker copy one unit down and
     * right when shadow is set.
     */
    public int method_51439(class_327 font, class_2561 text, int x, int y, int argb, boolean shadow) {
        return drawString(text.getString(), text.method_10866(), x, y, argb);
    }

    /**
     * The font and shadow are ignored here, as in method_51439.
     */
    public int method_51430(class_327 font, class_5481 line, int x, int y, int argb, boolean shadow) {
        return drawString(line.text(), line.style(), x, y, argb);
    }

    private int drawString(String s, class_2583 style, int x, int y, int argb) {
        Rectangle clip = scissors.peek();
        if (!s.isBlank() && (clip == null || clip.intersects(x, y, s.length() * class_327.CHAR_WIDTH, 9))) {
            drawnText.add(new Drawn(s, x, y));
        }
        int awtStyle = (style.bold() ? Font.BOLD : 0) | (style.italic() ? Font.ITALIC : 0);
        g.setFont(new Font(Font.MONOSPACED, awtStyle, 10));
        g.setColor(new Color(argb, true));
        g.drawString(s, x, y + 8);
        int w = s.length() * class_327.CHAR_WIDTH;
        if (style.underline()) g.fillRect(x, y + 9, w, 1);
        if (style.strikethrough()) g.fillRect(x, y + 4, w, 1);
        return x + w;
    }

    public record Drawn(String text, int x, int y) {}

    /** drawTexture: the region of the registered texture stretched over the box. */
    public void method_25302(class_10799 pipeline, class_2960 id, int x, int y, float u, float v, int width,
                             int height, int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        class_1043 texture = class_310.method_1551().method_1531().method_4619(id);
        if (texture == null) return;
        g.drawImage(texture.image.image, x, y, x + width, y + height,
                (int) u, (int) v, (int) u + regionWidth, (int) v + regionHeight, null);
    }
}
