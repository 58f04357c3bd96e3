/*
 * Talks to the wiki's MediaWiki API to load rendered pages and to turn loose user text into
 * article titles. fetch tries the on-disk ArticleCache first; on a miss it sends a parse request
 * through WikiHttp's rate-limited getApi, builds a WikiPage from the JSON and caches it.
 * resolveTitle chains up to three lookups (exact title, opensearch, then full-text search) and
 * stops at the first that yields a title. Every request passes through the same API gate, so each
 * fallback level adds at least one throttled round trip.
 */
package dev.nik.skybook.wiki.fandom;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.nik.skybook.SkyBookClient;
import dev.nik.skybook.wiki.PageNotFoundException;
import dev.nik.skybook.wiki.WikiBackend;
import dev.nik.skybook.wiki.WikiPage;
import dev.nik.skybook.wiki.cache.ArticleCache;
import dev.nik.skybook.wiki.http.WikiHttp;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import org.jsoup.Jsoup;

/**
 * Fandom implementation of {@link WikiBackend}.
 *
 * <p>Uses the MediaWiki API at {@code /api.php}.
 */
public final class FandomBackend implements WikiBackend {
    /**
     * Single shared instance; the private constructor keeps it the only one.
     */
    public static final FandomBackend INSTANCE = new FandomBackend();

    private static final String HOST = "hypixel-skyblock.fandom.com";
    /**
     * The skybook.wikiApi system property replaces the whole endpoint URL and is read once at
     * class load. The human-facing WIKI_BASE links stay on HOST whatever this holds.
     */
    private static final String API = System.getProperty("skybook.wikiApi", "https://" + HOST + "/api.php");
    private static final String WIKI_BASE = "https://" + HOST + "/wiki/";

    private FandomBackend() {}

    /**
     * Completes at once with a fresh cached page when there is one. Otherwise the future completes
     * with the parsed page, or exceptionally: with PageNotFoundException for missing or invalid
     * titles, and with a RuntimeException for other API errors or unexpected JSON.
     */
    @Override
    public CompletableFuture<WikiPage> fetch(String title) {
        // Hit the cache first (ArticleCache returns Optional.empty() for misses).
        Optional<WikiPage> cached = ArticleCache.get(title);
        if (cached.isPresent()) return CompletableFuture.completedFuture(cached.get());

        // Asks the parse action for rendered HTML, revision id and display title, with %7C as the
        // encoded '|' list separator. redirects=1 makes a redirect title return its target page,
        // and the two disable flags drop edit links and the limit report from the HTML.
        String url = API
                + "?action=parse"
                + "&prop=text%7Crevid%7Cdisplaytitle"
                + "&format=json"
                + "&formatversion=2"
                + "&redirects=1"
                + "&disableeditsection=1"
                + "&disablelimitreport=1"
                + "&page=" + encode(title);

        return WikiHttp.getApi(url).thenApply(body -> {
            JsonObject root = JsonParser.parseString(body).getAsJsonObject();
            // MediaWiki reports failures as an error object inside a normal response body, so the
            // HTTP status alone does not reveal them. A missing code is reported as '?'.
            if (root.has("error")) {
                String code = root.getAsJsonObject("error").has("code")
                        ? root.getAsJsonObject("error").get("code").getAsString() : "?";
                // missingtitle / invalidtitle are the common "no such page" responses.
                if ("missingtitle".equals(code) || "invalidtitle".equals(code)) throw new PageNotFoundException(title);
                throw new RuntimeException("Wiki API error: " + code);
            }

            JsonObject parse = root.getAsJsonObject("parse");
            // This is the canonical title after redirects. It, not the requested title, keys the
            // cache entry and builds the source URL.
            String canonicalTitle = parse.get("title").getAsString();
            String displayTitle = parse.has("displaytitle")
                    ? Jsoup.parse(parse.get("displaytitle").getAsString()).text() // strip any HTML inside
                    : canonicalTitle;
            // A page without a revid gets 0 instead of failing.
            long revid = parse.has("revid") ? parse.get("revid").getAsLong() : 0L;
            String html = parse.get("text").getAsString();
            // Spaces become underscores, so the title 'Some Page' yields .../wiki/Some_Page; no
            // other characters are encoded.
            String sourceUrl = WIKI_BASE + canonicalTitle.replace(' ', '_');

            WikiPage page = new WikiPage(canonicalTitle, displayTitle, revid, html, sourceUrl);
            // put swallows its own write errors, so a disk problem does not fail the fetch.
            ArticleCache.put(page);
            return page;
        });
    }

    /**
     * Each level turns its own errors into empty, so a failure just moves on to the next level.
     * Later levels run only when earlier ones found nothing, and the result is empty only after
     * all three come back empty.
     */
    @Override
    public CompletableFuture<Optional<String>> resolveTitle(String guess) {
        // Level 1: exact/normalized lookup via the query API (redirects=1 follows redirects).
        // Level 2: opensearch autocomplete fallback.
        // Level 3: full-text search.
        return queryExact(guess)
                .thenCompose(exact -> exact.isPresent()
                        ? CompletableFuture.completedFuture(exact)
                        : openSearch(guess))
                .thenCompose(found -> found.isPresent()
                        ? CompletableFuture.completedFuture(found)
                        : fullTextSearch(guess));
    }

    /**
     * Asks the query API whether the text names a page, after MediaWiki's title normalization and
     * redirect following, and returns the title the API reports. Only the first returned page is
     * read.
     */
    private CompletableFuture<Optional<String>> queryExact(String guess) {
        String url = API
                + "?action=query"
                + "&format=json"
                + "&formatversion=2"
                + "&redirects=1"
                + "&titles=" + encode(guess);
        return WikiHttp.getApi(url).<Optional<String>>thenApply(body -> {
            try {
                JsonObject query = JsonParser.parseString(body).getAsJsonObject().getAsJsonObject("query");
                if (query == null || !query.has("pages")) return Optional.empty();
                JsonArray pages = query.getAsJsonArray("pages");
                if (pages.isEmpty()) return Optional.empty();
                JsonObject page = pages.get(0).getAsJsonObject();
                // A nonexistent or malformed title still appears in pages, flagged missing or
                // invalid, so these flags, not an empty list, signal no match.
                if (page.has("missing") && page.get("missing").getAsBoolean()) return Optional.empty();
                if (page.has("invalid") && page.get("invalid").getAsBoolean()) return Optional.empty();
                return Optional.of(page.get("title").getAsString());
            } catch (RuntimeException e) {
                return Optional.empty();
            }
        }).exceptionally(e -> Optional.empty());
    }

    /**
     * Opensearch answers with a JSON array whose element 1 is the list of suggested titles. The
     * first of up to three suggestions is taken.
     */
    private CompletableFuture<Optional<String>> openSearch(String guess) {
        String url = API
                + "?action=opensearch"
                + "&format=json"
                + "&limit=3"
                + "&search=" + encode(guess);
        return WikiHttp.getApi(url).<Optional<String>>thenApply(body -> {
            try {
                JsonArray root = JsonParser.parseString(body).getAsJsonArray();
                JsonArray titles = root.get(1).getAsJsonArray();
                if (titles.isEmpty()) return Optional.empty();
                return Optional.of(titles.get(0).getAsString());
            } catch (RuntimeException e) {
                return Optional.empty();
            }
        }).exceptionally(e -> Optional.empty());
    }

    /**
     * Level 3: full-text search via {@code list=search}. Catches queries where the user typed a
     * descriptor that isn't in the title. We take the top hit.
     */
    private CompletableFuture<Optional<String>> fullTextSearch(String guess) {
        String url = API
                + "?action=query"
                + "&format=json"
                + "&formatversion=2"
                + "&list=search"
                + "&srlimit=1"
                + "&srsearch=" + encode(guess);
        // A response without a search list, or any parse error, becomes empty inside the try.
        // Transport failures reach exceptionally, which logs a warning, unlike the other two
        // levels.
        return WikiHttp.getApi(url).<Optional<String>>thenApply(body -> {
            try {
                JsonArray results = JsonParser.parseString(body).getAsJsonObject()
                        .getAsJsonObject("query").getAsJsonArray("search");
                if (results.isEmpty()) return Optional.empty();
                return Optional.of(results.get(0).getAsJsonObject().get("title").getAsString());
            } catch (RuntimeException e) {
                return Optional.empty();
            }
        }).exceptionally(e -> {
            SkyBookClient.LOGGER.warn("[SkyBook] title search failed for '{}'", guess);
            return Optional.empty();
        });
    }

    /**
     * Host and license are fixed strings used for attribution.
     */
    @Override public String host() { return HOST; }
    @Override public String license() { return "CC BY-SA 3.0"; }

    /**
     * Form-encodes the value for a query string, so spaces become '+' and non-ASCII text is sent
     * as UTF-8 percent escapes.
     */
    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }
}
