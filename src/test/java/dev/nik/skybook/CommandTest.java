package dev.nik.skybook;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** {@code /skybook <text>} in chat opens the SkyBook screen with the reader on the search result. */
class CommandTest {

    @Test
    void theCommandOpensTheReaderOnASearch(@TempDir Path gameDir) throws Exception {
        Player p = new Player(gameDir);
        assertTrue(p.run("chat /skybook aspect of").contains("ran /skybook aspect of"));
        // The screen opens on a later main-thread tick, not while the chat command runs.
        p.run("tick");
        assertTrue(p.frame().startsWith("8,6 SkyBook\n"));
        p.until("Instant Transmission");
        // The reader stays open while its screen is.
        p.run("tick 20");
        assertTrue(p.frame().contains("Instant Transmission"));

        // A query with no match ends on the not-found line, with the query quoted.
        p.run("chat /skybook zzqx nothing");
        p.until("No wiki page found for \"zzqx nothing\"");
    }
}
