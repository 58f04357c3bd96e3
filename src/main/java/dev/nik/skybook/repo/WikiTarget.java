package dev.nik.skybook.repo;

import org.jetbrains.annotations.Nullable;

/**
 * Where an item's wiki article lives: the Fandom title and URL, the optional Official wiki URL,
 * and the item's display name.
 */
public record WikiTarget(String fandomTitle, String fandomUrl, @Nullable String officialUrl, String displayName) {

    /**
     * fandomUrl is this base plus the raw title piece.
     */
    public static final String FANDOM_BASE = "https://hypixel-skyblock.fandom.com/wiki/";

    /** Page title with underscores replaced by spaces. */
    public String readableTitle() {
        // E.g. "Foo_Bar" -> "Foo Bar"; percent-escapes are left as they are.
        return fandomTitle.replace('_', ' ');
    }

    public @Nullable String officialUrl() {
        return officialUrl;
    }
}
