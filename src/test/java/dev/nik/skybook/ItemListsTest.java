/*
 * Checks that a middle click on an item shown in REI's list or favorites, or in JEI's list,
 * bookmarks or recipe view, opens that item's wiki page. It also checks that each integration
 * reports the reader panel as an exclusion zone while the reader is open, and reports nothing
 * after Escape. Both tests share one player started with the --rei and --jei flags, so each test
 * begins by resetting that shared state.
 */
package dev.nik.skybook;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Items under the cursor in REI's and JEI's lists open their pages; both keep clear of the reader. */
class ItemListsTest {
    @TempDir static Path gameDir;
    static Player p;

    @BeforeAll
    static void start() throws Exception {
        p = new Player(gameDir, "--rei", "--jei");
    }

    @BeforeEach
    void pointAtNoSlot() {
        // Escape closes any reader left open by the previous test, and moving to 300,10 puts the
        // pointer over no slot, so a later click resolves only the item set next.
        p.run("key escape", "open", "move 300 10");
        // Every view is cleared so that an item left by the other test can't be picked up.
        for (String view : new String[] {"rei list", "rei favorites", "jei list", "jei bookmarks", "jei recipes"}) {
            p.run(view + " none");
        }
    }

    @Test
    void rei() {
        p.run("rei list " + Player.AOTE, "click 2");
        p.until("Instant Transmission");
        // The zone is the reader panel, 384 by 306 at 128,27 in GUI units; rei's line comes first
        // in the output, hence startsWith.
        assertTrue(p.run("zones").startsWith("rei: [Rectangle[x=128, y=27, width=384, height=306]]\n"));
        p.run("key escape", "rei list none", "rei favorites " + Player.TIGER, "click 2");
        p.until("Merciless Swipe");
        p.run("key escape");
        assertTrue(p.run("zones").startsWith("rei: []\n"));
    }

    @Test
    void jei() {
        p.run("jei list " + Player.AOTE, "click 2");
        p.until("Instant Transmission");
        // JEI's line comes last, hence endsWith; it prints its own rectangle type but covers the
        // same panel as REI's.
        assertTrue(p.run("zones").endsWith("jei: [class_768[x=128, y=27, width=384, height=306]]\n"));
        p.run("key escape", "jei list none", "jei bookmarks " + Player.TIGER, "click 2");
        p.until("Merciless Swipe");
        p.run("key escape", "jei bookmarks none", "jei recipes " + Player.BOOK, "click 2");
        p.until("sword enchantment");
        p.run("key escape");
        assertTrue(p.run("zones").endsWith("jei: []\n"));
    }
}
