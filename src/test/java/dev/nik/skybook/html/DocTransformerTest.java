/*
 * Feeds wiki HTML fragments to DocTransformer and compares the blocks it returns. Each fragment is
 * wrapped in the mw-parser-output div. The cases cover dropped page furniture, heading levels and
 * anchors, list flattening, table headers, text beside inline and block children, infobox
 * extraction and captioned images.
 */
package dev.nik.skybook.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nik.skybook.html.block.Block;
import dev.nik.skybook.html.block.StyledRun;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DocTransformerTest {

    /**
     * Wrapping every body the same way keeps each test down to the markup under study.
     */
    private static List<Block> transform(String body) {
        return DocTransformer.transform("<div class=\"mw-parser-output\">" + body + "</div>");
    }

    private static String text(List<StyledRun> runs) {
        return runs.stream().map(StyledRun::text).collect(Collectors.joining());
    }

    @Test
    void junkGoesAndHeadingsKeepLevelTextAndAnchor() {
        List<Block> blocks = transform("<div class=\"navbox\">Nav</div><div id=\"toc\">Contents</div><!-- note -->"
                + "<style>p{}</style><p class=\"mw-empty-elt\"></p>"
                + "<h3><span class=\"mw-headline\" id=\"Drops\">Drops</span><span class=\"mw-editsection\">[edit]</span></h3>"
                + "<h2 id=\"Plain\">Plain heading</h2>");
        // Navbox, table of contents, comment, style and the empty paragraph all vanish, and the
        // edit-section text stays out of the heading. The anchor comes from the headline span's
        // id, or from the heading's own id when there is no span.
        assertEquals(List.of(new Block.Heading(3, "Drops", "Drops"), new Block.Heading(2, "Plain heading", "Plain")), blocks);
    }

    @Test
    void nestedListsFlattenWithIndentAndTablesKnowTheirHeader() {
        List<Block> blocks = transform("<ol><li>One<ul><li>Inner</li></ul></li><li>Two</li></ol>"
                + "<table><tr><th>A</th></tr><tr><td>1</td></tr></table><table><tr><td>x</td></tr></table>"
                + "<table><tr><td>Blade</td><td><table><tr><td>Damage</td></tr></table></td></tr></table>");
        Block.ListBlock list = (Block.ListBlock) blocks.get(0);
        assertTrue(list.ordered());
        // An inner item follows its parent, indented three spaces with an en dash; ordered items
        // get no number in their text.
        assertEquals(List.of("One", "   – Inner", "Two"), list.items().stream().map(DocTransformerTest::text).toList());
        // A first row of th cells marks the table as headed, while a first row of td cells does
        // not.
        assertTrue(((Block.Table) blocks.get(1)).firstRowHeader());
        assertFalse(((Block.Table) blocks.get(2)).firstRowHeader());
        List<List<List<StyledRun>>> nestedRows = ((Block.Table) blocks.get(3)).rows();
        // A table inside a cell flattens into the outer row, which leaves one row with Blade and
        // Damage as two cells.
        assertEquals(List.of(List.of("Blade", "Damage")),
                nestedRows.stream().map(row -> row.stream().map(DocTransformerTest::text).toList()).toList());
    }

    @Test
    void containerTextBesideInlineElementsStaysWhole() {
        List<Block> blocks = transform("<div class=\"hatnote\">For the pet, see <a href=\"/wiki/Tiger_Pet\">Tiger Pet</a>.</div>"
                + "<div>Stats:<table><tr><td>1</td></tr></table></div>");
        // Text on both sides of the link stays in one paragraph, together with the link's own
        // text.
        assertEquals("For the pet, see Tiger Pet.", text(((Block.Paragraph) blocks.get(0)).runs()));
        // Text before a block child becomes its own paragraph and the table follows as a separate
        // block, three blocks in all.
        assertEquals("Stats:", text(((Block.Paragraph) blocks.get(1)).runs()));
        assertTrue(blocks.get(2) instanceof Block.Table);
        assertEquals(3, blocks.size());
    }

    @Test
    void infoboxTakesTitleFirstRealImageAndValuedRows() {
        Block.Infobox box = (Block.Infobox) transform("<aside class=\"portable-infobox\"><h2 class=\"pi-title\">Hyperion</h2>"
                + "<img src=\"https://img/coin.png\" width=\"16\"><img src=\"https://img/a.png/revision/latest\" width=\"120\">"
                + "<div class=\"pi-data\"><h3 class=\"pi-data-label\">Rarity</h3><div class=\"pi-data-value\">Legendary</div></div>"
                + "<div class=\"pi-data\"><h3 class=\"pi-data-label\">Notes</h3></div></aside>").getFirst();
        assertEquals("Hyperion", box.title());
        // The 16-wide image is passed over for the 120-wide one, whose URL is rewritten to ask for
        // width 320 with format=original.
        assertEquals("https://img/a.png/revision/latest/scale-to-width-down/320?format=original", box.imageUrl());
        // A data row with no value is left out.
        assertEquals(1, box.rows().size());
        assertEquals("Rarity", box.rows().getFirst().label());
        assertEquals("Legendary", text(box.rows().getFirst().value()));
    }

    @Test
    void thumbsAndFiguresBecomeCaptionedImages() {
        List<Block> blocks = transform("<div class=\"thumb\"><img src=\"https://img/t.png\" width=\"220\" height=\"124\">"
                + "<div class=\"thumbcaption\">In use</div></div>"
                + "<figure><img src=\"https://img/f.png\" alt=\"Alt\"><figcaption>Figure caption</figcaption></figure>"
                + "<p><img src=\"data:image/png;base64,AA\"></p>");
        // Each image keeps its width and height, 0 when absent, and takes its caption from
        // thumbcaption or figcaption; the data: image gives no block.
        assertEquals(List.of(new Block.Image("https://img/t.png?format=original", "In use", 220, 124),
                new Block.Image("https://img/f.png?format=original", "Figure caption", 0, 0)), blocks);
    }
}
