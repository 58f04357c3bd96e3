/*
 * Lays out blocks at width 120 with a directly built font and checks the resulting text ops, link
 * regions and anchors, then PageHistory's limits. At this width a line holds 20 characters and is
 * 11 units tall, so the expected y values step by 11.
 */
package dev.nik.skybook.ui;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dev.nik.skybook.html.block.Block;
import dev.nik.skybook.html.block.LinkTarget;
import dev.nik.skybook.html.block.StyledRun;

import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;

import net.minecraft.class_327;

import org.junit.jupiter.api.Test;

class PanelLayoutTest {

    private static PanelLayout layout(Block... blocks) {
        return PanelLayout.build(List.of(blocks), 120, new class_327(), Map.of()); // 20 characters a line
    }

    private static List<String> lines(PanelLayout layout) {
        return layout.ops.stream().map(op -> op instanceof PanelLayout.Op.Text t
                ? t.y() + ":" + t.text().getString() : "").filter(s -> !s.isEmpty()).toList();
    }

    @Test
    void textWrapsAtTheWidthAndSplitsATooLongWord() {
        // "aaaa bbbb cccc ddddd " is 21 characters, so ddddd wraps to the next line; the 25 x's
        // fit on no line and split into 20 and 5.
        assertEquals(List.of("0:aaaa bbbb cccc ", "11:ddddd ", "22:xxxxxxxxxxxxxxxxxxxx", "33:xxxxx"),
                lines(layout(new Block.Paragraph(List.of(StyledRun.plain("aaaa bbbb cccc ddddd " + "x".repeat(25)))))));
    }

    @Test
    void anchorsSitAtTheirHeadingAndLinkRegionsCoverOnlyLinkedText() {
        LinkTarget target = new LinkTarget.Internal("Hyperion", "", false);
        PanelLayout layout = layout(
                new Block.Paragraph(List.of(StyledRun.plain("see "), new StyledRun("Hyperion", false, false, false, false, 0, target),
                        StyledRun.plain(" now"))),
                new Block.Heading(2, "Stats", "Stats"));
        // At 6 units a character, "see " puts the link at x 24 and "Hyperion" is 48 wide on one
        // 11-unit line; the surrounding plain text gets no region.
        assertEquals(List.of(new PanelLayout.LinkRegion(24, 0, 48, 11, 0)), layout.links);
        assertEquals(List.of(target), layout.linkTargets);
        assertEquals(List.of("0:see ", "0:Hyperion", "0: now", "26:Stats"), lines(layout));
        // The heading lands at 26, after the 11-unit paragraph line and 15 units of gap, and its
        // anchor records that same y.
        assertEquals(26, layout.anchors.get("Stats"));
    }

    @Test
    void historyKeepsThirtyTwoEachWay() {
        // After 40 pushes each way, only the newest 32 remain, B39 down to B8, so the 33rd pop
        // throws NoSuchElementException.
        PageHistory history = new PageHistory();
        for (int i = 0; i < 40; i++) {
            history.pushBack(new PageHistory.PageRef("B" + i, i));
            history.pushForward(new PageHistory.PageRef("F" + i, i));
        }
        for (int i = 39; i >= 8; i--) {
            assertEquals(new PageHistory.PageRef("B" + i, i), history.popBack());
            assertEquals(new PageHistory.PageRef("F" + i, i), history.popForward());
        }
        assertThrows(NoSuchElementException.class, history::popBack);
        assertThrows(NoSuchElementException.class, history::popForward);
    }
}
