/*
 * Downloads, caches and mounts the item repository zip so that item and constant JSON can be read
 * from it off the client thread. ensureReady runs initialize once on the network executor: it
 * makes the config directory, refreshZip conditionally re-downloads the zip through a temporary
 * file, and mount opens it as a zip filesystem whose first top-level directory becomes repoRoot.
 * readItem and readConstant resolve paths under repoRoot and return empty when nothing is mounted
 * or a file is absent or unparseable. zipFs and repoRoot are the shared state, and unmount clears
 * both before closing the old filesystem.
 */
package dev.nik.skybook.repo;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.nik.skybook.SkyBookClient;
import dev.nik.skybook.util.SkyBookExecutors;

import java.io.IOException;
import java.io.Reader;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Manages the local NotEnoughUpdates item repository: downloads the master zip with ETag
 * conditional refresh into {@code config/skybook/}, mounts it as a {@link FileSystem}, and feeds
 * {@link NeuItemLookup}.
 *
 * <p>Everything here runs off the client thread. Failure is never fatal: callers fall back to
 * plain wiki search when the repo can't be obtained.
 */
public final class NeuRepoManager {

    /**
     * The system property, when set, replaces the default download address.
     */
    private static final String ZIP_URL = System.getProperty("skybook.neuRepoZip",
            "https://github.com/NotEnoughUpdates/NotEnoughUpdates-REPO/archive/refs/heads/master.zip");

    private static final HttpClient HTTP = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(20))
            .build();

    /**
     * repoRoot null means no repo is mounted; both fields are volatile so lookup threads see what
     * the network thread mounted.
     */
    private static volatile FileSystem zipFs;
    private static volatile Path repoRoot; // top-level directory inside the zip (holds items/, constants/, ...)

    /**
     * Guarded by the synchronized ensureReady and never reset, so a false result is not retried in
     * this process.
     */
    private static CompletableFuture<Boolean> ready;

    private NeuRepoManager() {}

    /** Kicks off repo init (once) and returns whether the repo is available for lookups. */
    public static synchronized CompletableFuture<Boolean> ensureReady() {
        if (ready == null) {
            // exceptionally turns any thrown failure into false, so callers get a completed false
            // rather than a failed future.
            ready = CompletableFuture.supplyAsync(NeuRepoManager::initialize, SkyBookExecutors.NET)
                    .exceptionally(e -> {
                        SkyBookClient.LOGGER.error("[SkyBook] NEU repo init failed", e);
                        return false;
                    });
        }
        return ready;
    }

    /** Reads one item JSON from the mounted repo, or empty if absent/unreadable. */
    public static Optional<JsonObject> readItem(String neuId) {
        // Read the volatile field once so an unmount between the null check and the resolve cannot
        // cause a null dereference.
        Path root = repoRoot;
        if (root == null) {
            return Optional.empty();
        }
        // For example, neuId "FOO" resolves to <root>/items/FOO.json.
        Path file = root.resolve("items").resolve(neuId + ".json");
        if (!Files.exists(file)) {
            return Optional.empty();
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            // getAsJsonObject throws when the top-level value is not an object; that
            // RuntimeException is caught and yields empty.
            return Optional.of(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            SkyBookClient.LOGGER.warn("[SkyBook] failed reading NEU item {}", neuId, e);
            return Optional.empty();
        }
    }

    /** Reads a JSON file from the repo's constants directory, or empty. */
    public static Optional<JsonObject> readConstant(String name) {
        Path root = repoRoot;
        if (root == null) {
            return Optional.empty();
        }
        Path file = root.resolve("constants").resolve(name + ".json");
        if (!Files.exists(file)) {
            return Optional.empty();
        }
        try (Reader reader = Files.newBufferedReader(file)) {
            return Optional.of(JsonParser.parseReader(reader).getAsJsonObject());
        } catch (IOException | RuntimeException e) {
            // Unlike readItem, failures here are not logged.
            return Optional.empty();
        }
    }

    private static boolean initialize() {
        try {
            Path dir = FabricLoader.getInstance().getConfigDir().resolve("skybook");
            Files.createDirectories(dir);
            Path zip = dir.resolve("neu-repo.zip");
            Path etagFile = dir.resolve("neu-repo.etag");

            // Refreshing before the existence check means a failed download still leaves any
            // earlier zip to be mounted.
            refreshZip(zip, etagFile);
            if (!Files.exists(zip)) {
                SkyBookClient.LOGGER.warn("[SkyBook] NEU repo unavailable (no local copy, download failed)");
                return false;
            }
            mount(zip);
            // mount either sets repoRoot or throws, so this returns true on the normal path.
            return repoRoot != null;
        } catch (Exception e) {
            SkyBookClient.LOGGER.error("[SkyBook] NEU repo init failed", e);
            // The result is whatever repoRoot holds when the exception was caught.
            return repoRoot != null; // still usable if an older copy is mounted
        }
    }

    /** Conditional GET of the master zip; on any failure the existing copy stays in place. */
    private static void refreshZip(Path zip, Path etagFile) {
        try {
            HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(ZIP_URL))
                    .header("User-Agent", "SkyBook/0.1.0 (Minecraft mod; +https://mod-homepage.example)")
                    .timeout(Duration.ofMinutes(3));
            // The ETag is sent only when both files exist; otherwise the request is unconditional
            // and a 200 replaces the zip.
            if (Files.exists(zip) && Files.exists(etagFile)) {
                request.header("If-None-Match", Files.readString(etagFile).trim());
            }
            SkyBookClient.LOGGER.info("[SkyBook] checking NEU item repo for updates...");
            // The body goes to neu-repo.zip.tmp, so an interrupted or rejected download never
            // overwrites the current zip.
            Path tmp = zip.resolveSibling(zip.getFileName() + ".tmp");
            HttpResponse<Path> response = HTTP.send(request.build(), HttpResponse.BodyHandlers.ofFile(tmp));
            // 304 means the stored ETag still matches, so the temporary file is discarded.
            if (response.statusCode() == 304) {
                Files.deleteIfExists(tmp);
                SkyBookClient.LOGGER.info("[SkyBook] NEU repo is up to date");
                return;
            }
            if (response.statusCode() != 200) {
                Files.deleteIfExists(tmp);
                SkyBookClient.LOGGER.warn("[SkyBook] NEU repo download got HTTP {} — keeping existing copy", response.statusCode());
                return;
            }
            unmount(); // release the file handle before replacing the zip
            Files.move(tmp, zip, StandardCopyOption.REPLACE_EXISTING);
            // A failed ETag write is ignored; the new zip is already in place.
            response.headers().firstValue("ETag").ifPresent(etag -> {
                try {
                    Files.writeString(etagFile, etag);
                } catch (IOException ignored) {
                }
            });
            SkyBookClient.LOGGER.info("[SkyBook] NEU repo downloaded ({} KB)", Files.size(zip) / 1024);
        } catch (IOException | InterruptedException e) {
            SkyBookClient.LOGGER.warn("[SkyBook] NEU repo refresh failed ({}) — using existing copy if any", e.toString());
        }
    }

    private static void mount(Path zip) throws IOException {
        // Closes any previously mounted filesystem before opening the new one.
        unmount();
        FileSystem fs = FileSystems.newFileSystem(zip);
        try (Stream<Path> roots = Files.list(fs.getPath("/"))) {
            // The first directory listed at the zip root is taken as the repo root.
            Path root = roots.filter(Files::isDirectory).findFirst().orElse(null);
            if (root == null) {
                // Closing here avoids keeping an open filesystem whose fields were never set.
                fs.close();
                throw new IOException("NEU repo zip has no root directory");
            }
            zipFs = fs;
            repoRoot = root;
            SkyBookClient.LOGGER.info("[SkyBook] NEU repo mounted: {}", root);
        }
    }

    private static void unmount() {
        // Fields are cleared before closing, so later readers see null and return empty instead of
        // using a closed filesystem.
        FileSystem fs = zipFs;
        zipFs = null;
        repoRoot = null;
        if (fs != null) {
            try {
                fs.close();
            } catch (IOException ignored) {
            }
        }
    }
}
