/*
 * Sends HTTP GETs for the wiki code on the SkyBookExecutors.NET pool and returns futures of the
 * decoded body. getApi first claims a time slot from a shared gate, so API calls start at least
 * one second apart across all threads; getBytes skips the gate. Both go through getWithRetry,
 * which sends a gzip-accepting request, decompresses the reply in readBody, and retries once after
 * a pause on server, throttling or I/O failures. Failures reach callers as an exceptionally
 * completed future.
 */
package dev.nik.skybook.wiki.http;

import dev.nik.skybook.util.SkyBookExecutors;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.concurrent.CompletableFuture;
import java.util.zip.GZIPInputStream;

/**
 * Shared HTTP client + request serializer.
 *
 * <p>All API calls are funneled through {@link #API_GATE} with a ~1s minimum interval.
 * Raw byte fetches are not throttled.
 */
public final class WikiHttp {
    /**
     * One client serves every request. NORMAL follows redirects except from HTTPS to HTTP, and
     * connecting gives up after 10 seconds.
     */
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .followRedirects(HttpClient.Redirect.NORMAL)
            .connectTimeout(Duration.ofSeconds(10))
            .build();

    /** Minimum milliseconds between API requests. */
    private static final long API_MIN_INTERVAL_MS = 1000;

    /**
     * Lock guarding nextApiSlotMillis, the earliest time the next API request may start; every
     * caller on the NET threads shares it.
     */
    private static final Object API_GATE = new Object();
    private static long nextApiSlotMillis = 0;

    private WikiHttp() {}

    /** Rate-limited API fetch, returns UTF-8 body. Use for {@code api.php}. */
    public static CompletableFuture<String> getApi(String url) {
        return CompletableFuture.supplyAsync(() -> {
            // The slot is claimed once per call, before any retry, so the backoff sleeps inside
            // getWithRetry do not pass through the gate again.
            awaitApiSlot();
            try {
                // One retry allows two attempts in total.
                return new String(getWithRetry(url, 1), StandardCharsets.UTF_8);
            } catch (IOException | InterruptedException e) {
                // Checked failures are wrapped so supplyAsync can complete the future
                // exceptionally.
                throw new RuntimeException(e);
            }
        }, SkyBookExecutors.NET);
    }

    /** Unthrottled HTTP fetch, returns raw (decoded) bytes. */
    public static CompletableFuture<byte[]> getBytes(String url) {
        return CompletableFuture.supplyAsync(() -> {
            try {
                return getWithRetry(url, 1);
            } catch (IOException | InterruptedException e) {
                throw new RuntimeException(e);
            }
        }, SkyBookExecutors.NET);
    }

    /**
     * Only status 200 counts as success. Any other status, including other 2xx codes, throws
     * WikiHttpException when it is not retryable or the retries are spent.
     */
    private static byte[] getWithRetry(String url, int retries) throws IOException, InterruptedException {
        for (int attempt = 0; ; attempt++) {
            try {
                HttpRequest request = HttpRequest.newBuilder(URI.create(url))
                        .header("User-Agent", "SkyBook/0.1.0 (Minecraft mod; +https://mod-project.example)")
                        .header("Accept-Encoding", "gzip")
                        .timeout(Duration.ofSeconds(20))
                        .GET()
                        .build();
                HttpResponse<InputStream> response = CLIENT.send(request, HttpResponse.BodyHandlers.ofInputStream());
                int status = response.statusCode();
                // The body is read, and its stream closed, before the status is judged, even when
                // the body will be thrown away.
                byte[] body = readBody(response);
                if (status == 200) return body;
                // Back off + retry on 403, 429 and 5xx responses.
                if ((status == 403 || status == 429 || status >= 500) && attempt < retries) {
                    // Backoff grows linearly: 1500 ms after the first failure and 3000 ms after
                    // the second. With retries set to 1, only the first pause ever happens.
                    Thread.sleep(1500L * (attempt + 1));
                    continue;
                }
                throw new WikiHttpException(status, url);
            } catch (IOException e) {
                // Connection and read errors retry on the same schedule; the last one is rethrown
                // unchanged.
                if (attempt >= retries) throw e;
                Thread.sleep(1500L * (attempt + 1));
            }
        }
    }

    /** At most one API request per {@link #API_MIN_INTERVAL_MS}ms. */
    private static void awaitApiSlot() {
        long wait;
        // The slot is reserved under the lock and the sleep happens outside it, so callers queue
        // without holding the lock. With a free gate, calls at 0, 10 and 20 ms wait 0, 990 and
        // 1980 ms, leaving the next slot at 3000.
        synchronized (API_GATE) {
            long now = System.currentTimeMillis();
            wait = Math.max(0, nextApiSlotMillis - now);
            nextApiSlotMillis = Math.max(now, nextApiSlotMillis) + API_MIN_INTERVAL_MS;
        }
        if (wait > 0) {
            try {
                Thread.sleep(wait);
            } catch (InterruptedException e) {
                // An interrupt cuts the wait short but restores the flag, and the request still
                // goes ahead.
                Thread.currentThread().interrupt();
            }
        }
    }

    private static byte[] readBody(HttpResponse<InputStream> response) throws IOException {
        // The request asked for gzip and java.net.http does not decompress on its own, so the body
        // is unwrapped here when the server says it used gzip.
        boolean gzip = response.headers().firstValue("Content-Encoding")
                .map(enc -> enc.toLowerCase().contains("gzip"))
                .orElse(false);
        try (InputStream raw = response.body();
             InputStream in = gzip ? new GZIPInputStream(raw) : raw) {
            // 64 KiB is only the starting capacity; the buffer grows to fit larger bodies.
            ByteArrayOutputStream out = new ByteArrayOutputStream(64 * 1024);
            in.transferTo(out);
            return out.toByteArray();
        }
    }
}
