/*
 * Starts one WikiServer for the class, points the mod at it and moves the game dir into a shared
 * temp folder; the tests then check fetching and caching, the exact, prefix and full-text title
 * fallback, and the NEU item-to-page mapping, all through the one static FandomBackend instance.
 */
package dev.nik.skybook.wiki;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dev.nik.skybook.repo.NeuItemLookup;
import dev.nik.skybook.repo.NeuRepoManager;
import dev.nik.skybook.repo.WikiTarget;
import dev.nik.skybook.wiki.fandom.FandomBackend;
import dev.nik.skybook.wiki.http.WikiHttp;
import dev.nik.skybook.wiki.http.WikiHttpException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.server.WikiServer;

/** Fetching, searching and the item → page mapping against the stand-in wiki and NEU servers. */
class WikiServerTest {
    /**
     * Static, so JUnit creates it once before startServer runs and all three tests share it.
     */
    @TempDir static Path gameDir;
    static int port;

    @BeforeAll
    static void startServer() throws Exception {
        WikiServer server = new WikiServer(Path.of("stubs"));
        // The port in use is returned here, and the 404 check builds its URL from it.
        port = server.start(0);
        server.pointTheModHere();
        // FabricLoader.getConfigDir reads this property, so the article cache and the NEU zip are
        // written under gameDir, as the repo test checks.
        System.setProperty("standin.gameDir", gameDir.toString());
    }

    private static Throwable failure(CompletableFuture<?> future) {
        // join wraps a failed future's exception in CompletionException, so this unwraps it; the
        // assertion fails if the future succeeded instead.
        return assertThrows(CompletionException.class, future::join).getCause();
    }

    @Test
    void fetchFollowsRedirectsCachesAndFails() {
        WikiPage page = FandomBackend.INSTANCE.fetch("AOTE").join();
        assertEquals("Aspect of the End", page.title());
        assertEquals("Aspect of the End", page.displayTitle());
        assertTrue(page.revid() > 0);
        assertTrue(page.html().contains("portable-infobox"));
        assertEquals("https://hypixel-skyblock.fandom.com/wiki/Aspect_of_the_End", page.sourceUrl());
        // The second fetch comes from the article cache, at once.
        CompletableFuture<WikiPage> again = FandomBackend.INSTANCE.fetch("Aspect of the End");
        // The first fetch used the alias AOTE, so this hit is reached by the resolved title.
        assertTrue(again.isDone());
        assertEquals(page, again.join());

        assertInstanceOf(PageNotFoundException.class, failure(FandomBackend.INSTANCE.fetch("Nothing Here")));
        // A bare api.php URL with no parameters gets HTTP 404, which WikiHttp reports as a
        // WikiHttpException carrying the status.
        WikiHttpException http = assertInstanceOf(WikiHttpException.class,
                failure(WikiHttp.getApi("http://127.0.0.1:" + port + "/w/api.php")));
        assertEquals(404, http.status());
    }

    @Test
    void resolveTriesExactThenPrefixThenFullText() {
        // tiger_Pet differs from Tiger Pet only in case and underscore, and it is still expected
        // to resolve.
        assertEquals(Optional.of("Tiger Pet"), FandomBackend.INSTANCE.resolveTitle("tiger_Pet").join());
        // Only a prefix of Aspect of the End.
        assertEquals(Optional.of("Aspect of the End"), FandomBackend.INSTANCE.resolveTitle("aspect of").join());
        // Neither an exact nor a prefix match, so only full-text search can give Hyperion.
        assertEquals(Optional.of("Hyperion"), FandomBackend.INSTANCE.resolveTitle("Heroic Hyperion").join());
        // No match completes with empty, not with a failed future.
        assertEquals(Optional.empty(), FandomBackend.INSTANCE.resolveTitle("Zzyzx Qwv").join());
    }

    @Test
    void theNeuRepoMapsItemsToPages() {
        assertTrue(NeuRepoManager.ensureReady().join());
        assertTrue(Files.isRegularFile(gameDir.resolve("config/skybook/neu-repo.zip")));
        WikiTarget tiger = NeuItemLookup.lookup("TIGER;4", "Tiger Pet").join().orElseThrow();
        assertEquals("Tiger_Pet", tiger.fandomTitle());
        assertEquals("https://wiki.hypixel.net/Tiger_Pet", tiger.officialUrl());
        // Hyperion resolves as a wiki title above, yet the repo lookup for HYPERION gives empty.
        assertEquals(Optional.empty(), NeuItemLookup.lookup("HYPERION", "Hyperion").join());
    }
}
