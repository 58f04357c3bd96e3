package dev.nik.skybook.html;

import dev.nik.skybook.html.block.Block;
import dev.nik.skybook.html.block.StyledRun;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;

/**
 * Transforms MediaWiki parser output HTML into the {@link Block} model the reader traverses.
 *
 * <p>The transform strips boilerplate, turns inline content into styled runs via
 * {@link RichTextBuilder}, hoists thumbnails to image blocks (source DOM order = reading order), and
 * rewrites the PortableInfobox widget into structured rows. An element whose transform throws
 * degrades to its flat {@link Element#text() text}, so a single odd element never aborts a page.
 */
public final class DocTransformer {
    private static final int BODY_IMAGE_WIDTH = 640;
    private static final int INFOBOX_IMAGE_WIDTH = 320;

    /** Boilerplate elements removed before the content is transformed. */
    private static final String JUNK_SELECTOR = String.join(", ",
            ".navbox", ".toc", "#toc", ".mw-editsection", "p.mw-empty-elt", "style", "script",
            ".printfooter", ".catlinks", ".reference", ".mw-references-wrap");

    private DocTransformer() {
    }

    public static List<Block> transform(String parseHtml) {
        Document doc = Jsoup.parse(parseHtml);
        // Pages without the parser-output wrapper fall back to the whole body. Jsoup always
        // creates a body, so content is never null.
        Element content = doc.selectFirst("div.mw-parser-output");
        if (content == null) content = doc.body();
        // Junk is stripped before transforming, so no boilerplate can leak out through the
        // fallback-to-text path in emit.
        content.select(JUNK_SELECTOR).remove();
        removeComments(content);

        List<Block> out = new ArrayList<>();
        emitChildren(content, out);
        return out;
    }

    private static void emitChildren(Element parent, List<Block> out) {
        // With no direct text, only element children matter and whitespace-only text nodes between
        // them are dropped.
        if (parent.ownText().isBlank()) {
            for (Element child : parent.children()) emit(child, out);
            return;
        }
        // Bare text beside inline elements (a hatnote): each stretch between blocks is a paragraph.
        Element inline = new Element("p");
        for (Node node : parent.childNodes()) {
            if (!(node instanceof Element child) || !child.isBlock()) {
                // Cloned because appendChild would move the node out of parent while childNodes is
                // being iterated.
                inline.appendChild(node.clone());
                continue;
            }
            // A block child flushes the pending inline paragraph first, keeping source order. An
            // empty pending paragraph yields nothing, because the "p" case drops it.
            emit(inline, out);
            inline = new Element("p");
            emit(child, out);
        }
        emit(inline, out);
    }

    private static void emit(Element el, List<Block> out) {
        try {
            emitUnsafe(el, out);
        } catch (RuntimeException e) {
            // Containment boundary: drop to flat text rather than fail the whole page.
            try {
                String text = el.text();
                if (!text.isBlank()) out.add(new Block.PlainText(text));
            } catch (RuntimeException ignored) {
                // nothing salvageable from this element
            }
        }
    }

    private static void emitUnsafe(Element el, List<Block> out) {
        switch (el.tagName()) {
            case "h1", "h2", "h3", "h4", "h5", "h6" -> {
                // "h3" gives 3: the digit after 'h'.
                int level = el.tagName().charAt(1) - '0';
                // MediaWiki wraps the heading text in span.mw-headline (id = the section anchor);
                // fall back to the heading element itself.
                Element headline = el.selectFirst("span.mw-headline");
                String text = headline != null ? headline.text() : el.text();
                // Prefers the headline's id, then the heading's own id. If neither has one,
                // jsoup's attr gives an empty string.
                String anchor = (headline != null && headline.hasAttr("id"))
                        ? headline.attr("id") : el.attr("id");
                if (!text.isBlank()) out.add(new Block.Heading(level, text, anchor));
            }
            case "p" -> {
                List<StyledRun> runs = RichTextBuilder.runs(el);
                if (hasVisibleText(runs)) {
                    out.add(new Block.Paragraph(runs));
                } else {
                    // A paragraph without text may still wrap an image; recover it.
                    Element img = el.selectFirst("img");
                    // A null caption makes emitImage fall back to the img's alt text.
                    if (img != null) emitImage(img, null, out);
                }
            }
            case "ul", "ol" -> {
                List<List<StyledRun>> items = new ArrayList<>();
                collectListItems(el, items, 0);
                if (!items.isEmpty()) out.add(new Block.ListBlock(el.tagName().equals("ol"), items));
            }
            case "table" -> emitTable(el, out);
            case "aside" -> {
                if (el.hasClass("portable-infobox")) emitInfobox(el, out);
                else emitChildren(el, out); // unknown widget: descend so content is not lost
            }
            case "figure" -> {
                Element img = el.selectFirst("img");
                Element caption = el.selectFirst("figcaption");
                if (img != null) emitImage(img, caption != null ? caption.text() : null, out);
            }
            case "hr" -> out.add(new Block.Rule());
            case "blockquote", "dl" -> {
                List<StyledRun> runs = RichTextBuilder.runs(el);
                if (hasVisibleText(runs)) out.add(new Block.Quote(runs));
            }
            // Non-thumbnail containers are transparent: their children are emitted as if they sat
            // at this level.
            case "div", "section", "center", "main", "span" -> {
                // Thumbnails come wrapped in "thumb" / "image-thumbnail" containers.
                if (el.hasClass("thumb") || el.hasClass("image-thumbnail")) {
                    Element img = el.selectFirst("img");
                    Element caption = el.selectFirst(".thumbcaption, figcaption");
                    if (img != null) {
                        emitImage(img, caption != null ? caption.text() : null, out);
                        return;
                    }
                }
                emitChildren(el, out);
            }
            default -> {
                String text = el.text(); // unknown block-ish element: keep its text
                if (!text.isBlank()) out.add(new Block.PlainText(text));
            }
        }
    }

    /**
     * Flattens nested lists depth-first into one item list: each item comes before its nested
     * items. A depth-2 item is prefixed with six spaces and "– ".
     */
    private static void collectListItems(Element list, List<List<StyledRun>> items, int depth) {
        for (Element li : list.select("> li")) {
            Element copy = li.clone();
            // Works on a clone so the nested lists stay in li for the recursive pass below.
            copy.select("ul, ol").remove(); // nested lists become their own items, not their parent's runs
            List<StyledRun> runs = RichTextBuilder.runs(copy);
            // An item with no visible text is dropped, but its nested lists are still collected.
            if (hasVisibleText(runs)) {
                if (depth > 0) {
                    List<StyledRun> indented = new ArrayList<>(runs.size() + 1);
                    indented.add(StyledRun.plain("   ".repeat(depth) + "– "));
                    indented.addAll(runs);
                    runs = indented;
                }
                items.add(runs);
            }
            for (Element nested : li.select("> ul, > ol")) collectListItems(nested, items, depth + 1);
        }
    }

    private static void emitTable(Element table, List<Block> out) {
        List<List<List<StyledRun>>> rows = new ArrayList<>();
        boolean firstRowHeader = false;
        boolean firstRow = true;
        // Only direct rows are taken, so rows of a table nested inside a cell are not pulled in.
        for (Element tr : table.select("> tr, > thead > tr, > tbody > tr, > tfoot > tr")) {
            List<List<StyledRun>> cells = new ArrayList<>();
            for (Element cell : tr.select("> th, > td")) cells.add(RichTextBuilder.runs(cell));
            // Rows without cells are skipped and do not count as the first row.
            if (cells.isEmpty()) continue;
            if (firstRow) {
                // The header flag comes from the first non-empty row containing any th cell.
                firstRowHeader = !tr.select("> th").isEmpty();
                firstRow = false;
            }
            rows.add(cells);
        }
        if (!rows.isEmpty()) out.add(new Block.Table(rows, firstRowHeader));
    }

    private static void emitInfobox(Element aside, List<Block> out) {
        Element titleEl = aside.selectFirst(".pi-title");
        String title = titleEl != null ? titleEl.text() : "";

        String imageUrl = null;
        Element image = aside.selectFirst("figure.pi-image img, .pi-image img");
        if (image == null) {
            // Fallback: pick the first real picture. Skip small icons (width below 32; a missing
            // width is accepted) and any image that rewrites to no URL.
            for (Element img : aside.select("img")) {
                int w = parseIntAttr(img, "width");
                // A width of 0 means the attribute was missing or not numeric and is accepted. For
                // example, 24 is skipped and 32 is kept.
                if (w != 0 && w < 32) continue;
                if (imageUrl(img, INFOBOX_IMAGE_WIDTH) == null) continue;
                image = img;
                break;
            }
        }
        if (image != null) imageUrl = imageUrl(image, INFOBOX_IMAGE_WIDTH);

        List<Block.InfoboxRow> rows = new ArrayList<>();
        for (Element data : aside.select(".pi-data")) {
            Element label = data.selectFirst(".pi-data-label");
            // Rows without a value element are skipped.
            Element value = data.selectFirst(".pi-data-value");
            if (value == null) continue;
            List<StyledRun> valueRuns = RichTextBuilder.runs(value);
            if (!hasVisibleText(valueRuns)) continue;
            rows.add(new Block.InfoboxRow(label != null ? label.text() : "", valueRuns));
        }
        // Emitted even with an empty title, no image and no rows.
        out.add(new Block.Infobox(title, imageUrl, rows));
    }

    private static void emitImage(Element img, String caption, List<Block> out) {
        String url = imageUrl(img, BODY_IMAGE_WIDTH);
        if (url == null) return; // image with no usable source
        int width = parseIntAttr(img, "width");
        int height = parseIntAttr(img, "height");
        // A non-blank caption wins over the alt attribute.
        String alt = (caption != null && !caption.isBlank()) ? caption : img.attr("alt");
        out.add(new Block.Image(url, alt == null ? "" : alt, width, height));
    }

    private static String imageUrl(Element img, int targetWidth) {
        // data-src takes precedence over src when both are present.
        String raw = img.hasAttr("data-src") ? img.attr("data-src") : img.attr("src");
        // Inline data: URIs cannot be rewritten to a sized URL, so they count as no image.
        if (raw == null || raw.isBlank() || raw.startsWith("data:")) return null;
        return WikiImageUrls.rewrite(raw, targetWidth);
    }

    /**
     * Returns 0 for a missing, empty or non-numeric value. "640px", for instance, gives 0.
     */
    private static int parseIntAttr(Element el, String attr) {
        try {
            return Integer.parseInt(el.attr(attr));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Line breaks and whitespace-only runs do not count as visible text.
     */
    private static boolean hasVisibleText(List<StyledRun> runs) {
        for (StyledRun run : runs) {
            if (!run.isLineBreak() && !run.text().isBlank()) return true;
        }
        return false;
    }

    private static void removeComments(Node node) {
        // Iterates backwards so removing a comment does not shift the indices still to be visited.
        for (int i = node.childNodeSize() - 1; i >= 0; i--) {
            Node child = node.childNode(i);
            if (child instanceof Comment) child.remove();
            else removeComments(child);
        }
    }
}
