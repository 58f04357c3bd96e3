/*
 * Unchecked error for a page the wiki says doesn't exist.
 */
package dev.nik.skybook.wiki;

public class PageNotFoundException extends RuntimeException {
    public PageNotFoundException(String title) { super("No wiki page: " + title); }
}
