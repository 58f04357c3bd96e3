/*
 * Stores fetched wiki pages on disk and reads them back while they are under a day old, so repeat
 * lookups skip the network. put writes every WikiPage field plus the current time as
 * gzip-compressed JSON. get reads the same fields back and returns empty for a missing, expired or
 * unreadable file. Both find the file through fileFor, which hashes the lowercased title, so a get
 * only finds a put whose title lowercases to the same string.
 */
package dev.nik.skybook.wiki.cache;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.nik.skybook.SkyBookClient;
import dev.nik.skybook.wiki.WikiPage;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * On-disk parsed-page cache. One gzip'd JSON file per article under
 * {@code config/skybook/wiki-cache/<sha1>.json.gz} carrying the normalized page plus a
 * {@code fetchedAt} timestamp. Entries older than {@link #TTL_MILLIS} are treated as missing.
 */
public final class ArticleCache {
    /** 24h freshness. */
    private static final long TTL_MILLIS = 24L * 60 * 60 * 1000;

    private ArticleCache() {}

    /**
     * Returns the cached page for a title, or empty. It never throws for a bad entry and never
     * deletes stale files, which stay until put overwrites them.
     */
    public static Optional<WikiPage> get(String title) {
        Path file = fileFor(title);
        if (!Files.exists(file)) return Optional.empty();
        try (InputStream in = Files.newInputStream(file);
             Reader reader = new InputStreamReader(new GZIPInputStream(in), StandardCharsets.UTF_8)) {
            JsonObject obj = JsonParser.parseReader(reader).getAsJsonObject();
            long fetchedAt = obj.get("fetchedAt").getAsLong();
            // Age is measured from the stored write time. With a TTL of 86,400,000 ms, an entry
            // written at 1,000 is still served at 86,401,000 and treated as missing one
            // millisecond later.
            if (System.currentTimeMillis() - fetchedAt > TTL_MILLIS) return Optional.empty();
            return Optional.of(new WikiPage(
                    obj.get("title").getAsString(),
                    obj.get("displayTitle").getAsString(),
                    obj.get("revid").getAsLong(),
                    obj.get("html").getAsString(),
                    obj.get("sourceUrl").getAsString()));
        } catch (IOException | RuntimeException e) {
            // Truncated gzip, malformed JSON and missing or mistyped fields all land here, so a
            // corrupt file becomes a cache miss instead of failing the caller.
            SkyBookClient.LOGGER.warn("[SkyBook] bad cache entry for '{}' — ignoring", title);
            return Optional.empty();
        }
    }

    public static void put(WikiPage page) {
        Path file = fileFor(page.title());
        try {
            // Creates the cache directory on the first write; the call does nothing when the
            // directory already exists.
            Files.createDirectories(file.getParent());
            JsonObject obj = new JsonObject();
            obj.addProperty("title", page.title());
            obj.addProperty("displayTitle", page.displayTitle());
            obj.addProperty("revid", page.revid());
            obj.addProperty("html", page.html());
            obj.addProperty("sourceUrl", page.sourceUrl());
            // get compares this write time against the TTL.
            obj.addProperty("fetchedAt", System.currentTimeMillis());
            try (Writer writer = new OutputStreamWriter(
                    new GZIPOutputStream(Files.newOutputStream(file)), StandardCharsets.UTF_8)) {
                writer.write(obj.toString());
            }
        } catch (IOException e) {
            // Write failures are logged and swallowed, so the caller still gets its page when
            // caching fails.
            SkyBookClient.LOGGER.warn("[SkyBook] failed writing cache for '{}'", page.title(), e);
        }
    }

    private static Path fileFor(String title) {
        Path root = FabricLoader.getInstance().getConfigDir().resolve("skybook").resolve("wiki-cache");
        // Titles that differ only in letter case map to one file. The SHA-1 hex digest gives a
        // 40-character name whatever characters the title holds.
        return root.resolve(sha1(title.toLowerCase()) + ".json.gz");
    }

    private static String sha1(String s) {
        try {
            // Every Java platform must provide SHA-1, so the IllegalStateException path is not
            // expected to run.
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return HexFormat.of().formatHex(digest.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) { throw new IllegalStateException(e); }
    }
}
