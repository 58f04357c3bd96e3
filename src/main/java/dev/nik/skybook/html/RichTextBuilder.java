package dev.nik.skybook.html;

import dev.nik.skybook.html.block.LinkTarget;
import dev.nik.skybook.html.block.StyledRun;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;

/**
 * Turns an inline subtree into styled runs. Handles nested formatting such as
 * {@code <b><u>text</u></b>}, {@code <strong>}/{@code <em>} mixes, and colour
 * {@code <span style="color:#ABCDEF">}, all inherited down the tree and collapsed into runs carrying
 * the effective style. Operates on a single inline subtree chosen by the caller.
 */
public final class RichTextBuilder {
    /**
     * The lookbehind keeps background-color and border-color from matching. Only six-digit hex is
     * recognised, so #abc is ignored.
     */
    private static final Pattern CSS_HEX_COLOR =
            Pattern.compile("(?<![\\w-])color\\s*:\\s*#([0-9a-fA-F]{6})");
    private static final Pattern WHITESPACE = Pattern.compile("\\s+");

    private RichTextBuilder() {
    }

    /** Inherited style state pushed down the DOM. */
    private record Ctx(boolean bold, boolean italic, boolean underline, boolean strike,
                       int color, LinkTarget link) {
        static final Ctx ROOT = new Ctx(false, false, false, false, 0, null);
    }

    public static List<StyledRun> runs(Element element) {
        List<StyledRun> out = new ArrayList<>();
        for (Node child : element.childNodes()) walk(child, Ctx.ROOT, out);
        return mergeAdjacent(out);
    }

    private static void walk(Node node, Ctx ctx, List<StyledRun> out) {
        if (node instanceof TextNode text) {
            // HTML whitespace semantics: collapse runs of whitespace (incl. layout newlines) to one
            // space.
            String collapsed = WHITESPACE.matcher(text.getWholeText()).replaceAll(" ");
            // A lone space is dropped at the start of the output or after a space or line break.
            // This keeps collapsed whitespace from stacking across element boundaries.
            if (!collapsed.isEmpty() && !(collapsed.equals(" ") && endsWithSpaceOrBreak(out))) {
                out.add(new StyledRun(collapsed, ctx.bold, ctx.italic, ctx.underline, ctx.strike,
                        ctx.color, ctx.link));
            }
            return;
        }
        // Comments and other non-element nodes contribute nothing.
        if (!(node instanceof Element el)) return;

        Ctx next = ctx;
        switch (el.tagName()) {
            // Each tag sets only its own flag; every other style is inherited from the enclosing
            // context.
            case "b", "strong" -> next = new Ctx(true, ctx.italic, ctx.underline, ctx.strike, ctx.color, ctx.link);
            case "i", "em" -> next = new Ctx(ctx.bold, true, ctx.underline, ctx.strike, ctx.color, ctx.link);
            case "u", "ins" -> next = new Ctx(ctx.bold, ctx.italic, true, ctx.strike, ctx.color, ctx.link);
            case "s", "del", "strike" -> next = new Ctx(ctx.bold, ctx.italic, ctx.underline, true, ctx.color, ctx.link);
            case "br" -> { out.add(StyledRun.LINE_BREAK); return; }
            case "img" -> { return; } // images are surfaced as block-level Images
            case "a" -> {
                LinkTarget link = parseLink(el);
                if (link != null) {
                    next = new Ctx(ctx.bold, ctx.italic, ctx.underline, ctx.strike, ctx.color, link);
                }
            }
            default -> { // span/font/div and unknowns: pick up inline colour styling
                int color = parseColor(el.attr("style"));
                // A colour of 0 means none, so an unstyled span keeps its parent's colour.
                if (color != 0) next = new Ctx(ctx.bold, ctx.italic, ctx.underline, ctx.strike, color, ctx.link);
            }
        }
        for (Node child : el.childNodes()) walk(child, next, out);
    }

    private static boolean endsWithSpaceOrBreak(List<StyledRun> out) {
        if (out.isEmpty()) return true;
        StyledRun last = out.getLast();
        return last.isLineBreak() || last.text().endsWith(" ");
    }

    /** Maps an anchor element to a link target, or {@code null} to leave it unlinked. */
    static LinkTarget parseLink(Element a) {
        String href = a.attr("href");
        if (href.isEmpty()) return null;
        // Red-link status only affects internal links.
        boolean red = a.hasClass("new") || href.contains("redlink=1");

        // "#Drops" becomes Anchor("Drops").
        if (href.startsWith("#")) return new LinkTarget.Anchor(href.substring(1));

        if (href.startsWith("/wiki/")) {
            String piece = href.substring("/wiki/".length());
            String anchor = "";
            int hash = piece.indexOf('#');
            if (hash >= 0) {
                anchor = piece.substring(hash + 1);
                piece = piece.substring(0, hash);
            }
            // Split after the fragment, so a "?" inside the anchor part is not touched.
            int query = piece.indexOf('?'); // e.g. ?action=edit&redlink=1 on a red link
            if (query >= 0) piece = piece.substring(0, query);
            String title = urlPieceToTitle(piece);
            // These namespaces open as external pages, keeping the still-encoded piece in the URL.
            if (title.startsWith("Special:") || title.startsWith("File:") || title.startsWith("Category:")) {
                return new LinkTarget.External("https://hypixel-skyblock.fandom.com/wiki/" + piece);
            }
            return new LinkTarget.Internal(title, anchor, red);
        }
        if (href.startsWith("http://") || href.startsWith("https://") || href.startsWith("//")) {
            // Protocol-relative links get https.
            return new LinkTarget.External(href.startsWith("//") ? "https:" + href : href);
        }
        // Other schemes and relative paths outside /wiki/ stay unlinked.
        return null;
    }

    /** MediaWiki URL piece → page title: percent-decoded (a literal {@code +} is kept), underscores → spaces. */
    public static String urlPieceToTitle(String piece) {
        String decoded;
        try {
            // URLDecoder turns '+' into a space, so it is escaped first: "A+B_C%27s" gives "A+B
            // C's". Malformed escapes fall back to the raw piece.
            decoded = URLDecoder.decode(piece.replace("+", "%2B"), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            decoded = piece;
        }
        return decoded.replace('_', ' ').trim();
    }

    /** {@code #RRGGBB} → {@code 0xFFRRGGBB}; {@code 0} when no hex color is present. */
    static int parseColor(String style) {
        if (style == null || style.isEmpty()) return 0;
        Matcher m = CSS_HEX_COLOR.matcher(style);
        if (!m.find()) return 0;
        // "#1a2b3c" gives 0xFF1A2B3C. Opaque alpha keeps even black non-zero, so it is not
        // mistaken for "no colour".
        return 0xFF000000 | Integer.parseInt(m.group(1), 16);
    }

    private static List<StyledRun> mergeAdjacent(List<StyledRun> runs) {
        List<StyledRun> merged = new ArrayList<>(runs.size());
        for (StyledRun run : runs) {
            // Line breaks are never merged into or across.
            if (!merged.isEmpty() && !run.isLineBreak() && !merged.getLast().isLineBreak()) {
                StyledRun last = merged.getLast();
                if (last.bold() == run.bold() && last.italic() == run.italic()
                        && last.underline() == run.underline() && last.strikethrough() == run.strikethrough()
                        && last.color() == run.color() && last.link() == run.link()) {
                    merged.set(merged.size() - 1, new StyledRun(last.text() + run.text(),
                            last.bold(), last.italic(), last.underline(), last.strikethrough(),
                            last.color(), last.link()));
                    continue;
                }
            }
            merged.add(run);
        }
        return merged;
    }
}
