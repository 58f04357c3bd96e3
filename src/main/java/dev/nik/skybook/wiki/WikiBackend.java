package dev.nik.skybook.wiki;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Implemented once per source wiki we support. Downstream code works from normalized
 * {@link WikiPage}s.
 *
 * <p>Backend metadata advertises attribution/licensing.
 */
public interface WikiBackend {
    /** Fetch (or return cached) full page. */
    CompletableFuture<WikiPage> fetch(String title);

    /** Resolve a freetext guess to a canonical article title, or empty if nothing plausible exists. */
    CompletableFuture<Optional<String>> resolveTitle(String guess);

    /** Source hostname. */
    String host();

    /** e.g. "CC BY-SA 3.0". */
    String license();
}
