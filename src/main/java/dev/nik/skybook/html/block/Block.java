package dev.nik.skybook.html.block;

import java.util.List;

/**
 * The platform-free content model a wiki page is transformed into. Every renderable element of an
 * article maps to one variant here.
 */
public sealed interface Block
        permits Block.Heading, Block.Paragraph, Block.ListBlock, Block.Table, Block.Image,
                Block.Infobox, Block.Rule, Block.Quote, Block.PlainText {

    /** A section heading with its anchor id. */
    record Heading(int level, String text, String anchorId) implements Block {}

    /**
     * A run of inline text; a StyledRun.LINE_BREAK run inside it forces a hard break.
     */
    record Paragraph(List<StyledRun> runs) implements Block {}

    /**
     * Each item is its own list of runs, so one item can mix styles, links and hard breaks.
     */
    record ListBlock(boolean ordered, List<List<StyledRun>> items) implements Block {}

    /** A table; each row is a list of cells, each cell a list of runs. */
    record Table(List<List<List<StyledRun>>> rows, boolean firstRowHeader) implements Block {}

    /** An inline image with an optional caption. */
    record Image(String url, String caption, int width, int height) implements Block {}

    /** The sidebar infobox (item/NPC/place stats). */
    record Infobox(String title, String imageUrl, List<InfoboxRow> rows) implements Block {}

    /** One label/value line inside an {@link Infobox}. */
    record InfoboxRow(String label, List<StyledRun> value) {}

    /** A horizontal rule. */
    record Rule() implements Block {}

    /** Plain unstyled text. */
    record PlainText(String text) implements Block {}

    /**
     * Simple quotation/blockquote text.
     */
    record Quote(List<StyledRun> runs) implements Block {}
}
