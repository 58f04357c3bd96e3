package dev.nik.skybook.ui;

/** An integer screen rectangle in GUI units. */
public record Rect(int x, int y, int w, int h) {

    public int right() {
        return x + w;
    }

    public int bottom() {
        return y + h;
    }

    /**
     * Left and top edges count as inside; right and bottom do not. A box at x 0 with w 10 holds 0
     * up to 9.99.
     */
    public boolean contains(double px, double py) {
        return px >= x && px < right() && py >= y && py < bottom();
    }
}
