package dev.nik.skybook.repo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import dev.nik.skybook.util.SkyBookExecutors;

import java.util.Map;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Maps a SkyBlock internal item id to its wiki page via NEU item JSON files. The minecraft.wiki
 * URL in the item {@code "info"} array carries the page title, which is reused as the Fandom
 * title.
 */
public final class NeuItemLookup {

    /**
     * URLs are matched by prefix only; the first match of each kind wins.
     */
    private static final String MCWIKI_PREFIX = "https://hypixelskyblock.minecraft.wiki";
    private static final String OFFICIAL_PREFIX = "https://wiki.hypixel.net";

    /**
     * Misses are stored too (as empty), and no entry is ever removed here, so a miss is not
     * retried.
     */
    private static final Map<String, Optional<WikiTarget>> CACHE = new ConcurrentHashMap<>();

    private NeuItemLookup() {}

    /**
     * Resolve {@code neuId} to a wiki target. Missing items or an unavailable repo yield
     * {@link Optional#empty()}, which callers treat as “fall back to search”. Results are memoized
     * per id, including misses.
     */
    public static CompletableFuture<Optional<WikiTarget>> lookup(String neuId, String fallbackDisplayName) {
        // Two concurrent lookups of the same uncached id may both read the repo; the later put
        // overwrites with an equal result.
        Optional<WikiTarget> cached = CACHE.get(neuId);
        if (cached != null) {
            return CompletableFuture.completedFuture(cached);
        }
        // Runs on the NET pool because reading the item does file I/O inside the mounted zip.
        return NeuRepoManager.ensureReady().thenApplyAsync(repoOk -> {
            // A failed repo init also caches an empty result for this id.
            Optional<WikiTarget> result = repoOk ? fromRepo(neuId, fallbackDisplayName) : Optional.empty();
            CACHE.put(neuId, result);
            return result;
        }, SkyBookExecutors.NET);
    }

    private static Optional<WikiTarget> fromRepo(String neuId, String fallbackDisplayName) {
        Optional<JsonObject> itemOpt = NeuRepoManager.readItem(neuId);
        if (itemOpt.isEmpty()) {
            return Optional.empty();
        }
        JsonObject item = itemOpt.get();
        String displayName = fallbackDisplayName;
        if (item.has("displayname")) {
            String fromRepo = item.get("displayname").getAsString()
                    .replaceAll("§.", "").trim();
            if (!fromRepo.isEmpty()) {
                displayName = fromRepo;
            }
        }

        String mcwikiUrl = null;
        String officialUrl = null;
        if (item.has("info") && item.get("info").isJsonArray()) {
            JsonArray info = item.getAsJsonArray("info");
            for (JsonElement element : info) {
                if (!element.isJsonPrimitive()) {
                    continue;
                }
                String url = element.getAsString();
                if (url.startsWith(MCWIKI_PREFIX) && mcwikiUrl == null) {
                    mcwikiUrl = url;
                } else if (url.startsWith(OFFICIAL_PREFIX) && officialUrl == null) {
                    officialUrl = url;
                }
            }
        }

        // Only the minecraft.wiki URL yields a title; an item with just an official URL falls back
        // to search.
        if (mcwikiUrl == null) {
            return Optional.empty();
        }
        int pathStart = mcwikiUrl.indexOf("/w/");
        if (pathStart < 0) {
            return Optional.empty();
        }
        // Everything after "/w/", e.g. ".../w/Foo_Bar" -> "Foo_Bar", kept with underscores and
        // escapes and reused as the Fandom title.
        String title = mcwikiUrl.substring(pathStart + 3);
        if (title.isEmpty()) {
            return Optional.empty();
        }
        return Optional.of(new WikiTarget(title, WikiTarget.FANDOM_BASE + title, officialUrl, displayName));
    }
}
