package dev.nik.skybook.input;

import dev.nik.skybook.SkyBookClient;
import dev.nik.skybook.html.DocTransformer;
import dev.nik.skybook.html.RichTextBuilder;
import dev.nik.skybook.html.block.Block;
import dev.nik.skybook.repo.NeuItemLookup;
import dev.nik.skybook.skyblock.DisplayNameCleaner;
import dev.nik.skybook.ui.ReaderOverlay;
import dev.nik.skybook.util.SkyBookExecutors;
import dev.nik.skybook.wiki.PageNotFoundException;
import dev.nik.skybook.wiki.WikiPage;
import dev.nik.skybook.wiki.fandom.FandomBackend;
import dev.nik.skybook.wiki.http.WikiHttpException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;

import net.minecraft.class_1799;

import org.jetbrains.annotations.Nullable;

/**
 * The full “open the wiki for this item” pipeline: NEU lookup -> wiki fetch (+ search fallback)
 * -> block transform (on the CPU pool) -> show the reader (on the client thread). Every step is
 * tagged with the reader's navigation generation.
 */
public final class OpenWikiAction {

    /**
     * Static-only utility; never instantiated.
     */
    private OpenWikiAction() {}

    /**
     * Open the wiki for a SkyBlock item: clean its display name, map to a wiki page via the NEU
     * repo, and load it.
     */
    public static void openFromItem(String neuId, class_1799 stack) {
        // The cleaned name is the label passed to beginNavigation, and the search guess when NEU
        // has no mapping.
        String displayName = DisplayNameCleaner.clean(stack);
        // Every later step passes this generation on to the reader, never a fresh one.
        int gen = ReaderOverlay.beginNavigation(displayName, true);
        // This callback can run on any pool thread, so reader updates go through postError or
        // onMainThread.
        NeuItemLookup.lookup(neuId, displayName).whenComplete((target, error) -> {
            if (error != null) {
                SkyBookClient.LOGGER.error("[SkyBook] NEU lookup failed for {}", neuId, error);
                postError(gen, "Wiki lookup failed \u2014 see log", null);
                return;
            }
            if (target.isPresent()) {
                // The NEU title is a URL path piece and is converted to a title first; new pages
                // start at scroll 0 with no anchor.
                load(RichTextBuilder.urlPieceToTitle(target.get().fandomTitle()), gen, 0, null);
            } else {
                // No NEU mapping (or an unavailable repo): fall back to searching by display name.
                resolveThenLoad(displayName, gen);
            }
        });
    }

    /**
     * Open the wiki for a plain search text (no item context): search, then open the first result.
     */
    public static void openFromQuery(String query) {
        int gen = ReaderOverlay.beginNavigation(query, true);
        resolveThenLoad(query, gen);
    }

    /**
     * Resolve a free-text guess to an exact, existing page title via the search service, then load
     * it. Shows “no page found” when there is no match.
     */
    private static void resolveThenLoad(String guess, int gen) {
        FandomBackend.INSTANCE.resolveTitle(guess).whenComplete((resolved, error) -> {
            // A search error, a null result and an empty result all end in the same "no page
            // found" message; the search error is not logged.
            if (error == null && resolved != null && !resolved.isEmpty()) {
                load(resolved.get(), gen, 0, null);
                return;
            }
            postError(gen, "No wiki page found for \"" + guess + "\"", null);
        });
    }

    /** Fetch a page by title and show it. */
    public static void load(String title, int gen, int restoreScroll, @Nullable String anchor) {
        // Fetch on the backend's executor, then parse the HTML on the CPU pool, keeping it off the
        // client thread; the entry carries page and blocks together.
        FandomBackend.INSTANCE.fetch(title)
                .thenApplyAsync(page -> Map.entry(page, DocTransformer.transform(page.html())),
                        SkyBookExecutors.CPU)
                .whenComplete((result, error) -> {
                    if (error != null) {
                        // Async stages wrap failures, so the real cause must be dug out before the
                        // instanceof checks.
                        Throwable cause = unwrap(error);
                        if (cause instanceof PageNotFoundException) {
                            // A missing page gets no retry title; HTTP and other failures pass the
                            // title so the reader can retry.
                            postError(gen, "No wiki page: \"" + title + "\"", null);
                        } else if (cause instanceof WikiHttpException http) {
                            postError(gen,
                                    "Couldn't reach the wiki (HTTP " + http.status() + ")", title);
                        } else {
                            SkyBookClient.LOGGER.error("[SkyBook] failed loading '{}'", title, cause);
                            postError(gen, "Couldn't load the page \u2014 see log", title);
                        }
                        return;
                    }
                    WikiPage page = result.getKey();
                    List<Block> blocks = result.getValue();
                    // ReaderOverlay is only touched on the client thread.
                    SkyBookExecutors.onMainThread(
                            () -> ReaderOverlay.showPage(gen, page, blocks, restoreScroll, anchor));
                });
    }

    /**
     * Errors also hop to the client thread and carry the generation.
     */
    private static void postError(int gen, String message, @Nullable String retryTitle) {
        SkyBookExecutors.onMainThread(() -> ReaderOverlay.showError(gen, message, retryTitle));
    }

    /** Strips {@link CompletionException}/RuntimeException wrapping from async chains. */
    private static Throwable unwrap(Throwable t) {
        Throwable cur = t;
        // Also unwraps plain RuntimeException wrappers; stops at a null cause or a
        // self-referencing cause so it cannot loop forever.
        while ((cur instanceof CompletionException || cur instanceof RuntimeException)
                && cur.getCause() != null && cur.getCause() != cur) {
            cur = cur.getCause();
        }
        return cur;
    }
}
