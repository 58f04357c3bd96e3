package dev.nik.skybook.wiki.http;

/** A non-200 answer that is not retried. */
public class WikiHttpException extends RuntimeException {
    /**
     * The status is kept on its own so callers can check it without parsing the message.
     */
    private final int status;

    public WikiHttpException(int status, String url) {
        super("HTTP " + status + " for " + url);
        this.status = status;
    }

    public int status() {
        return status;
    }
}
