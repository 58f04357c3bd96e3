/*
 * Gives six kinds of item into chest slots and middle-clicks each one while it is hovered,
 * checking what opens. The items are a plain id, a pet, an enchanted book, a starred name resolved
 * by search, an item with no SkyBlock data that passes the click on, and an unknown id that ends
 * in a not-found message. The test also checks that the infobox image gets drawn, and that a
 * rebound open key works like the middle click.
 */
package dev.nik.skybook;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Hover a SkyBlock item in the chest and press the open key: the reader shows its wiki page. */
class ItemToWikiTest {

    @Test
    void eachKindOfItemOpensItsPage(@TempDir Path gameDir) throws Exception {
        Player p = new Player(gameDir);
        // Slot numbers match the hover numbers used below; slot 4 has no data object, and slot 5
        // has an id with no wiki page.
        p.run("give 0 " + Player.AOTE, "give 1 " + Player.TIGER, "give 2 " + Player.BOOK,
                "give 3 {\"name\": \"§6Heroic Hyperion §d✪✪✪✪✪\", \"data\": {\"id\": \"HYPERION\"}}",
                "give 4 {\"name\": \"Stone\"}",
                "give 5 {\"name\": \"§aMystery Widget\", \"data\": {\"id\": \"MYSTERY_WIDGET\"}}");

        // "kept from the screen" means the reader consumed the click, so the chest never saw it;
        // Loading shows before the fetch completes.
        assertTrue(p.run("hover 0", "click 2").contains("click 2: kept from the screen"));
        assertTrue(p.frame().contains("Loading \"Aspect of the End\""));
        p.until("Rarity");
        String page = p.readDown();
        for (String part : new String[] {"Rarity", "RARE", "Sword", "Crafted from", "Eyes drop from Zealots",
                "Bought from", "Instant Transmission in use", "Stat", "Mana cost"}) {
            assertTrue(page.contains(part), part);
        }
        // Its images load and are drawn: the infobox picture's colour is on screen.
        p.run("scroll 20");
        // Images load in the background, so the frame is polled up to 50 times, 100 ms apart, for
        // that exact ARGB pixel.
        for (int i = 0; i < 50 && !hasColour(p, 0xFF3C46A0); i++) p.run("wait 100");
        assertTrue(hasColour(p, 0xFF3C46A0));

        p.run("key escape", "hover 1", "click 2");
        p.until("Merciless Swipe");
        p.run("key escape", "hover 2", "click 2");
        p.until("sword enchantment");
        // No minecraft.wiki URL in NEU: a search by the cleaned display name finds the page.
        p.run("key escape", "hover 3", "click 2");
        p.until("Wither Impact");
        p.run("key escape");

        // An item with no SkyBlock data lets the click through to the screen and starts no fetch.
        assertTrue(p.run("hover 4", "click 2").contains("click 2: went to the screen"));
        assertFalse(p.frame().contains("Loading"));
        p.run("hover 5", "click 2");
        p.until("No wiki page found for \"Mystery Widget\"");

        // After binding h, that key opens the hovered item just as the middle click did.
        p.run("key escape", "bind h", "hover 0");
        assertTrue(p.run("key h").contains("kept from the screen"));
        p.until("Rarity");
    }

    /**
     * Renders a frame first so the frame image is current, then scans every pixel for an exact
     * ARGB match.
     */
    private static boolean hasColour(Player p, int argb) {
        p.frame();
        int[] pixels = p.game.frame.image.getRGB(0, 0, p.game.frame.image.getWidth(), p.game.frame.image.getHeight(),
                null, 0, p.game.frame.image.getWidth());
        return Arrays.stream(pixels).anyMatch(px -> px == argb);
    }
}
