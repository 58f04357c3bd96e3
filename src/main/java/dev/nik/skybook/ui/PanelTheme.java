package dev.nik.skybook.ui;

/**
 * Palette for the panel.
 *
 * <p>All colors are packed 32-bit ARGB.
 */
public final class PanelTheme {

    /**
     * Constants only; never instantiated.
     */
    private PanelTheme() {}

    // --- Background ---

    /** Semi-transparent dim applied to the game behind the panel. */
    public static final int DIM_OVERLAY = 0x90000000;

    /**
     * The top byte is alpha. BG is just short of opaque, while the other fills use 0xFF.
     */
    public static final int BG = 0xFC15151A;
    public static final int BG_TITLE = 0xFF1E1E26;
    public static final int BG_INSET = 0xFF1A1A21;

    // --- Borders ---

    public static final int BORDER = 0xFF3C3C46;
    public static final int BORDER_SOFT = 0xFF2A2A32;

    // --- Text ---

    public static final int TEXT = 0xFFE8E8E8;
    /**
     * Used for bullets, quotes, captions, infobox labels, plain text and headings of level 4 and
     * below.
     */
    public static final int TEXT_DIM = 0xFF9A9AA2;
    public static final int HEADING = 0xFFFFC845;

    // --- Links ---

    public static final int LINK = 0xFF55D7FF;
    public static final int LINK_HOVER = 0xFFB0ECFF;
    /** Internal link whose target does not exist. */
    public static final int REDLINK = 0xFFD46A6A;
    public static final int ERROR = 0xFFFF6060;

    // --- Widgets ---

    public static final int BUTTON_BG = 0xFF26262E;
    public static final int BUTTON_BG_HOVER = 0xFF33333E;
    public static final int BUTTON_TEXT = 0xFFDADADA;
    public static final int BUTTON_TEXT_DISABLED = 0xFF5A5A64;

    public static final int SCROLL_TRACK = 0xFF1A1A21;
    public static final int SCROLL_THUMB = 0xFF4A4A56;
    public static final int SCROLL_THUMB_HOVER = 0xFF5E5E6C;

    public static final int IMAGE_PLACEHOLDER_BG = 0xFF101015;
}
