package dev.nik.skybook.html;

/** Rewrites Fandom thumbnail URLs to request a pre-scaled width. */
public final class WikiImageUrls {
    private WikiImageUrls() {
    }

    /**
     * {@code .../revision/latest[/scale-to-width-down/N]...} is rewritten to the requested width.
     * The query param {@code format=original} is appended; an existing query is kept unless it
     * already contains a {@code format=} param, in which case it is dropped.
     */
    public static String rewrite(String rawUrl, int targetWidth) {
        if (rawUrl == null || rawUrl.isBlank()) return null;
        // Protocol-relative URLs get https.
        String url = rawUrl.startsWith("//") ? "https:" + rawUrl : rawUrl;

        String query = "";
        // The query is split off first so the marker search and width rewrite only touch the path.
        int q = url.indexOf('?');
        if (q >= 0) {
            query = url.substring(q + 1);
            url = url.substring(0, q);
        }

        final String marker = "/revision/latest";
        int rev = url.indexOf(marker);
        // URLs without the marker keep their path as is but still get the format parameter.
        if (rev >= 0) {
            int afterRev = rev + marker.length();
            String tail = url.substring(afterRev);
            // Any existing width digits are replaced.
            // ".../revision/latest/scale-to-width-down/180?cb=1" at 640 gives
            // ".../revision/latest/scale-to-width-down/640?cb=1&format=original".
            if (tail.startsWith("/scale-to-width-down/")) {
                int widthStart = "/scale-to-width-down/".length();
                int widthEnd = widthStart;
                while (widthEnd < tail.length() && Character.isDigit(tail.charAt(widthEnd))) widthEnd++;
                tail = tail.substring(widthEnd);
            }
            url = url.substring(0, afterRev) + "/scale-to-width-down/" + targetWidth + tail;
        }

        StringBuilder result = new StringBuilder(url).append('?');
        if (!query.isEmpty() && !query.contains("format=")) result.append(query).append('&');
        result.append("format=original");
        return result.toString();
    }
}
