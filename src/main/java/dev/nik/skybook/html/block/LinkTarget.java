package dev.nik.skybook.html.block;

/** Where a link points, as resolved during the block tree build. */
public sealed interface LinkTarget
        permits LinkTarget.Internal, LinkTarget.External, LinkTarget.Anchor {

    /**
     * An in-wiki page.
     * @param title   wiki title e.g. {@code "Enchanting"}
     * @param anchor  optional fragment to scroll to after load (without '#')
     * @param redLink true when the target page does not exist
     */
    record Internal(String title, String anchor, boolean redLink) implements LinkTarget {}

    /** A URL outside the wiki. */
    record External(String url) implements LinkTarget {}

    /** Same-page fragment link ('#section-id'). */
    record Anchor(String anchor) implements LinkTarget {}
}
