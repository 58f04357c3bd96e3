package dev.nik.skybook.wiki;

/** A fully-resolved wiki page. */
public record WikiPage(
        String title,
        /** Display title form ({@code {{DISPLAYTITLE}}} or prettified). */
        String displayTitle,
        long revid,
        /** Raw rendered article HTML before normalization. */
        String html,
        /** Canonical human-readable source URL. */
        String sourceUrl
) {}
