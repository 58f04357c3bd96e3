/*
 * Writes one page to ArticleCache and reads it back under a lowercase key, then rewrites its gzip
 * JSON file on disk to show that an entry fetched too long ago and a file that is not gzip both
 * read as missing, not as an error.
 */
package dev.nik.skybook.wiki.cache;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.nik.skybook.wiki.WikiPage;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Optional;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ArticleCacheTest {

    @Test
    void staleAndCorruptEntriesCountAsMissing(@TempDir Path gameDir) throws IOException {
        // Set before the first put, so the cache directory lands in this test's temp dir.
        System.setProperty("standin.gameDir", gameDir.toString());
        WikiPage page = new WikiPage("Tiger Pet", "Tiger Pet", 7, "<p>x</p>", "https://wiki/Tiger_Pet");
        ArticleCache.put(page);
        assertEquals(Optional.of(page), ArticleCache.get("tiger pet"));

        Path file;
        // Only one page was put, so the first file listed is its entry.
        try (var files = Files.list(gameDir.resolve("config/skybook/wiki-cache"))) {
            file = files.findFirst().orElseThrow();
        }
        JsonObject entry = JsonParser.parseReader(new InputStreamReader(
                new GZIPInputStream(Files.newInputStream(file)), StandardCharsets.UTF_8)).getAsJsonObject();
        // 25 hours back, which is 90,000,000 ms; the test expects an entry of that age to count as
        // stale.
        entry.addProperty("fetchedAt", System.currentTimeMillis() - 25L * 60 * 60 * 1000);
        ByteArrayOutputStream gz = new ByteArrayOutputStream();
        // Closing the writer writes the GZIP trailer, which has to happen before toByteArray reads
        // the bytes.
        try (Writer writer = new OutputStreamWriter(new GZIPOutputStream(gz), StandardCharsets.UTF_8)) {
            writer.write(entry.toString());
        }
        Files.write(file, gz.toByteArray());
        assertEquals(Optional.empty(), ArticleCache.get("Tiger Pet"));

        Files.writeString(file, "not gzip");
        assertEquals(Optional.empty(), ArticleCache.get("Tiger Pet"));
    }
}
