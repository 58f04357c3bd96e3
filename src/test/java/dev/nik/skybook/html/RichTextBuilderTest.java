/*
 * Tests how RichTextBuilder turns parsed HTML into styled runs and link targets, and how
 * WikiImageUrls rewrites image links. Runs are compared as whole records, so one case pins down
 * style flags, colour, whitespace and merging together.
 */
package dev.nik.skybook.html;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import dev.nik.skybook.html.block.LinkTarget;
import dev.nik.skybook.html.block.StyledRun;

import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.junit.jupiter.api.Test;

class RichTextBuilderTest {

    private static Element body(String html) {
        return Jsoup.parse(html).body();
    }

    private static LinkTarget link(String a) {
        return RichTextBuilder.parseLink(body(a).selectFirst("a"));
    }

    @Test
    void stylesNestColourAppliesWhitespaceCollapsesAndRunsMerge() {
        // Runs of equal style merge across tags: u and ins both underline, so "bold " and "under"
        // join, and the plain span leaves "ab" whole. #AB12CD gains full alpha as 0xFFAB12CD, and
        // the spaces and newline after A collapse to one space.
        assertEquals(List.of(
                new StyledRun("A ", false, false, false, false, 0, null),
                new StyledRun("bold under", true, false, true, false, 0, null),
                new StyledRun(" tail ", false, false, false, false, 0, null),
                new StyledRun("blue", false, true, false, true, 0xFFAB12CD, null),
                StyledRun.LINE_BREAK,
                new StyledRun("ab", false, false, false, false, 0, null)),
                RichTextBuilder.runs(body("A  \n <b><u>bold </u><ins>under</ins></b> tail "
                        + "<span style=\"color: #AB12CD\"><i><s>blue</s></i></span><br>a<span>b</span>")));
    }

    @Test
    void eachKindOfLinkMapsToItsTarget() {
        // A fragment after # becomes the section, and class "new" sets the third field to true.
        assertEquals(new LinkTarget.Internal("Sharpness", "Levels", false), link("<a href=\"/wiki/Sharpness#Levels\">x</a>"));
        assertEquals(new LinkTarget.Internal("Void Sepulture", "", true), link("<a class=\"new\" href=\"/wiki/Void_Sepulture\">x</a>"));
        assertEquals(new LinkTarget.Anchor("Stats"), link("<a href=\"#Stats\">x</a>"));
        // Special, File and Category titles are not opened in the reader; each becomes a full
        // fandom URL.
        for (String special : new String[] {"Special:Random", "File:A.png", "Category:Swords"}) {
            assertEquals(new LinkTarget.External("https://hypixel-skyblock.fandom.com/wiki/" + special),
                    link("<a href=\"/wiki/" + special + "\">x</a>"));
        }
        // A protocol-relative href gains https, and an anchor with no href gives null.
        assertEquals(new LinkTarget.External("https://hypixel.net/x"), link("<a href=\"//hypixel.net/x\">x</a>"));
        assertNull(link("<a name=\"top\">x</a>"));
        // Underscores become spaces and percent escapes decode, but + stays a plus sign.
        assertEquals("Tiger Pet's C++", RichTextBuilder.urlPieceToTitle("Tiger_Pet%27s_C++"));
    }

    @Test
    void imageUrlsAskForTheWidthWithFormatOriginal() {
        String base = "https://static.example/images/a/ab/Tiger.png/revision/latest";
        // An existing scale-to-width-down width is replaced, and format=original is appended after
        // the other query parameters.
        assertEquals(base + "/scale-to-width-down/640?cb=1&format=original",
                WikiImageUrls.rewrite(base + "/scale-to-width-down/120?cb=1", 640));
        // A revision/latest URL with no width gets one added, and its format=webp is replaced.
        assertEquals(base + "/scale-to-width-down/320?format=original", WikiImageUrls.rewrite(base + "?format=webp", 320));
        // A URL not in the revision/latest form gets no width segment, only https and
        // format=original.
        assertEquals("https://img.example/x.png?format=original", WikiImageUrls.rewrite("//img.example/x.png", 320));
    }
}
