/*
 * Drives the reader through link clicks, history via the arrow buttons, mouse buttons 3 and 4 and
 * Backspace, section and anchor links, external links with their confirm prompt, a failed fetch
 * with Retry, scrollbar drags, and each way the reader closes. One player is shared across the
 * tests, and before each test the command reopens the Aspect of the End page. Method-name order
 * makes the Tiger Pet page get its first fetch while the server is stopped.
 */
package dev.nik.skybook;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

/** Links, history, external links, Retry, scrolling and the ways the reader closes. */
@TestMethodOrder(MethodOrderer.MethodName.class) // Retry needs a page no earlier test has cached
class NavigationTest {
    @TempDir static Path gameDir;
    static Player p;

    @BeforeAll
    static void start() throws Exception {
        p = new Player(gameDir);
    }

    @BeforeEach
    void openTheReader() {
        // The command replaces whatever page is showing, so every test starts at the top of the
        // same page.
        p.run("chat /skybook Aspect of the End");
        p.until("Instant Transmission");
    }

    /** Scrolls the wheel down until the text is well inside the reader. */
    private static void scrollTo(String text) {
        // Gives up after 30 half-notches; the following clickOn then fails with "no ... on screen"
        // if the text never appeared.
        for (int i = 0; i < 30 && !p.frame().contains(text); i++) p.run("scroll -0.5");
        p.run("scroll -0.5");
    }

    @Test
    void linksAndHistory() {
        // A left click on a link puts the current page on the back history before loading the new
        // one.
        p.clickOn("Hyperion", 0);
        p.until("Wither Impact");
        p.clickOn("<", 0);
        p.until("Instant Transmission");
        // Mouse button 4 goes forward and button 3 goes back, as the later click 3 shows;
        // Backspace also goes back.
        p.run("click 4");
        p.until("Wither Impact");
        p.run("key backspace");
        p.until("Instant Transmission");
        p.clickOn(">", 0);
        p.until("Wither Impact");
        p.run("key backspace");
        p.until("Instant Transmission");

        // A /wiki/Page#Section link lands on the section; back returns to the page at its scroll.
        scrollTo("Sharpness levels");
        // Rarity sits near the page top, so its absence proves the page has scrolled.
        assertFalse(p.frame().contains("Rarity"));
        p.clickOn("Sharpness levels", 0);
        String levels = p.until("Damage bonus");
        assertTrue(levels.contains("Levels"));
        // The Sharpness page's opening text being out of view proves the reader landed on the
        // Levels heading.
        assertFalse(levels.contains("sword enchantment"));
        p.run("click 3");
        String back = p.until("Sharpness levels");
        // Back restores the earlier scroll offset rather than the top of the page.
        assertFalse(back.contains("Rarity"));

        // A #section link scrolls to that heading, at the top of the reader.
        scrollTo("Stats section");
        p.clickOn("Stats section", 0);
        // Frame lines read "x,y text", so Stats at y 54 is the heading brought to the reader's top
        // line.
        assertTrue(p.frame().contains("\n137,54 Stats\n"));
    }

    @Test
    void externalLinksAskFirstAndRetryReloads() {
        PrintStream console = System.out;
        ByteArrayOutputStream opened = new ByteArrayOutputStream();
        // Opening a link prints a line to standard out, so output is captured to see the request;
        // finally restores the console.
        System.setOut(new PrintStream(opened, true));
        try {
            scrollTo("Hypixel forums");
            p.clickOn("Hypixel forums", 0);
            // The first click only shows the URL with Open and Cancel, and Cancel dismisses the
            // prompt.
            assertTrue(p.frame().contains("https://hypixel.net/forums/skyblock/"));
            p.clickOn("[Cancel]", 0);
            assertFalse(p.frame().contains("[Open]"));
            p.clickOn("Open in browser", 0);
            // The page's own Open in browser goes through the same prompt, which shortens a long
            // URL with an ellipsis.
            assertTrue(p.frame().contains("https://hypixel-skyblock.fandom.com/wiki/Aspect_o…"));
            p.clickOn("[Open]", 0);
            // The open happens off the calling thread, so the test waits up to 5 s for the printed
            // line.
            for (int i = 0; i < 50 && opened.size() == 0; i++) p.run("wait 100");
            assertEquals("[browser] open https://hypixel-skyblock.fandom.com/wiki/Aspect_of_the_End\n", opened.toString());
        } finally {
            System.setOut(console);
        }

        scrollTo("Tiger Pet");
        // With the server down, the fetch fails and the reader offers Retry; after a restart,
        // Retry loads the same link.
        p.run("server stop");
        p.clickOn("Tiger Pet", 0);
        p.until("[ Retry ]");
        p.run("server start");
        p.clickOn("[ Retry ]", 0);
        p.until("Merciless Swipe");
    }

    @Test
    void theScrollbarDrags() {
        // The first drag takes the thumb at x 508 toward the bottom of the track, and the second
        // brings it back toward the top.
        p.run("move 508 60", "drag 330");
        String bottom = p.frame();
        assertTrue(bottom.contains("first swords with an ability"));
        assertFalse(bottom.contains("Instant Transmission"));
        p.run("move 508 310", "drag 40");
        assertTrue(p.frame().contains("Instant Transmission"));
    }

    @Test
    void theReaderCloses() {
        p.run("key escape");
        // When nothing is open, the whole frame text is "no screen".
        assertEquals("no screen\n", p.frame());
        openTheReader();
        p.clickOn("x", 0);
        assertEquals("no screen\n", p.frame());
        openTheReader();
        // A left click at 20,20 falls outside the panel and closes the reader.
        p.run("move 20 20", "click 0");
        assertEquals("no screen\n", p.frame());

        // Over a chest: with no screen for more than 5 ticks the reader closes.
        p.run("open", "give 0 " + Player.AOTE, "give 1 " + Player.TIGER, "hover 0", "click 2");
        p.until("Instant Transmission");
        // Six ticks without a screen pass the five-tick limit, so reopening the chest shows no
        // reader.
        p.run("close", "tick 6", "open");
        assertFalse(p.frame().contains("Instant Transmission"));
        // A middle click outside the panel on another item opens that item.
        p.run("click 2");
        p.until("Instant Transmission");
        p.run("hover 1", "click 2");
        p.until("Merciless Swipe");
    }
}
