package dev.nik.skybook.ui.image;

import dev.nik.skybook.SkyBookClient;
import dev.nik.skybook.util.SkyBookExecutors;
import dev.nik.skybook.wiki.http.WikiHttp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Comparator;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1011;
import net.minecraft.class_1043;
import net.minecraft.class_2960;
import net.minecraft.class_310;

/**
 * The two-tier image pipeline behind every {@code Op.Img} texture quad: a
 * disk tier at {@code config/skybook/image-cache/<sha1(url)>.bin} under a
 * memory tier of registered textures bounded by a byte budget with
 * least-recently-used eviction.
 *
 * <p>{@link #get} is called from the render loop and never blocks; the
 * decoded image hops through {@link SkyBookExecutors#onMainThread} to be
 * registered as a texture.
 */
public final class ImageManager {

    /** Memory budget for decoded textures (decoded bytes, not file bytes). */
    private static final long BYTE_BUDGET = 48L * 1024 * 1024;

    /** Decoded-dimension safety cap. */
    private static final int MAX_DIMENSION = 4096;

    public enum State { LOADING, READY, FAILED }

    public static final class Entry {
        /**
         * Written from the loader and main-thread callbacks, read by the render loop.
         */
        public volatile State state = State.LOADING;
        /** Registered texture id (READY only). */
        public class_2960 textureId;
        /** Pixel size of the decoded image (READY only). */
        public int width, height;

        long bytes;
        long lastUse;
        class_1043 texture;
    }

    private static final Map<String, Entry> ENTRIES = new ConcurrentHashMap<>();

    private ImageManager() {
    }

    /**
     * The entry for {@code url}, starting the load on first sight (disk
     * cache first, network last). Never blocks; call every frame.
     */
    public static Entry get(String url) {
        // The mapping function only schedules async work, so it returns quickly and loads each url
        // once. FAILED entries stay mapped and are not retried; evicted urls reload on the next
        // get.
        Entry entry = ENTRIES.computeIfAbsent(url, u -> {
            Entry fresh = new Entry();
            load(u, fresh);
            return fresh;
        });
        entry.lastUse = System.nanoTime();
        return entry;
    }

    private static void load(String url, Entry entry) {
        fetchBytes(url)
                .thenApply(bytes -> {
                    try {
                        class_1011 image = class_1011.method_4309(new ByteArrayInputStream(bytes));
                        // Images over 4096 px on either side are rejected. The decoded image is
                        // closed before throwing so it does not leak.
                        if (image.method_4307() > MAX_DIMENSION || image.method_4323() > MAX_DIMENSION) {
                            image.close();
                            throw new IOException("image too large");
                        }
                        return image;
                    } catch (IOException e) {
                        // Wrapping the checked exception lets it reach exceptionally, which marks
                        // the entry FAILED.
                        throw new RuntimeException(e);
                    }
                })
                .thenAccept(image -> SkyBookExecutors.onMainThread(() -> {
                    try {
                        class_1043 texture = new class_1043(() -> "skybook image " + url, image);
                        // The same url always maps to the same texture id.
                        class_2960 id = class_2960.method_60655("skybook", "img/" + sha1(url));
                        class_310.method_1551().method_1531().method_4616(id, texture);
                        entry.texture = texture;
                        entry.textureId = id;
                        entry.width = image.method_4307();
                        entry.height = image.method_4323();
                        // Estimated at 4 bytes per pixel: 1024x1024 counts 4 MiB, so the 48 MiB
                        // budget holds about twelve.
                        entry.bytes = (long) image.method_4307() * image.method_4323() * 4L;
                        entry.state = State.READY;
                        // Runs after this entry is READY, so its bytes count toward the total.
                        evictIfOverBudget();
                    } catch (RuntimeException e) {
                        // Upload failed: treat as a failed image rather than crash the screen.
                        SkyBookClient.LOGGER.warn("[SkyBook] texture upload failed for {}", url, e);
                        image.close();
                        entry.state = State.FAILED;
                    }
                }))
                .exceptionally(e -> {
                    entry.state = State.FAILED;
                    return null;
                });
    }

    /** Disk tier first; otherwise fetch from the network and prime the disk cache. */
    private static CompletableFuture<byte[]> fetchBytes(String url) {
        return CompletableFuture.supplyAsync(() -> {
            Path cached = cacheFile(url);
            // An unreadable cache file yields null and falls through to the network.
            if (Files.exists(cached)) {
                try {
                    return Files.readAllBytes(cached);
                } catch (IOException e) {
                    return null;
                }
            }
            return null;
        }, SkyBookExecutors.NET).thenCompose(cachedBytes -> {
            if (cachedBytes != null) {
                return CompletableFuture.completedFuture(cachedBytes);
            }
            return WikiHttp.getBytes(url).thenApply(fetched -> {
                try {
                    Path file = cacheFile(url);
                    Files.createDirectories(file.getParent());
                    Files.write(file, fetched);
                } catch (IOException ignored) {
                    // Cache is best-effort: a failed write just refetches later.
                }
                return fetched;
            });
        });
    }

    /** Drops LRU READY entries until under budget (unregistering their textures). */
    private static void evictIfOverBudget() {
        long total = ENTRIES.values().stream()
                .filter(e -> e.state == State.READY)
                .mapToLong(e -> e.bytes)
                .sum();
        while (total > BYTE_BUDGET) {
            Map.Entry<String, Entry> oldest = ENTRIES.entrySet().stream()
                    .filter(e -> e.getValue().state == State.READY)
                    .min(Comparator.comparingLong(e -> e.getValue().lastUse))
                    .orElse(null);
            if (oldest == null) break;
            Entry victim = oldest.getValue();
            // Once removed, the next get for this url reloads it, from disk if cached.
            ENTRIES.remove(oldest.getKey());
            total -= victim.bytes;
            if (victim.textureId != null) {
                class_310.method_1551().method_1531().method_4615(victim.textureId);
            }
        }
    }

    private static Path cacheFile(String url) {
        return FabricLoader.getInstance().getConfigDir()
                .resolve("skybook").resolve("image-cache")
                .resolve(sha1(url) + ".bin");
    }

    /**
     * Used for both the cache file name and the texture path, so any characters in a url never
     * reach either.
     */
    private static String sha1(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            return HexFormat.of().formatHex(digest.digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            // Java platforms are required to provide SHA-1, so this is not expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
