package dev.nik.skybook.html.block;

/**
 * A formatting-homogeneous span of text. Inline HTML (bold/italic/links/breaks/style tags) is
 * flattened into a list of these before line layout.
 *
 * @param color 0xRRGGBB, or 0 for "use the renderer default"
 * @param link  null for plain text
 */
public record StyledRun(
        String text,
        boolean bold,
        boolean italic,
        boolean underline,
        boolean strikethrough,
        int color,
        LinkTarget link) {

    /** Sentinel run forcing a hard line break ({@code <br>}). */
    public static final StyledRun LINE_BREAK =
            new StyledRun("\n", false, false, false, false, 0, null);

    /**
     * No styling and no link; color 0 means the renderer default.
     */
    public static StyledRun plain(String text) {
        return new StyledRun(text, false, false, false, false, 0, null);
    }

    /**
     * Compares text rather than identity, so any run whose text is exactly "\n" counts as a break,
     * not just LINE_BREAK.
     */
    public boolean isLineBreak() {
        return "\n".equals(this.text);
    }
}
