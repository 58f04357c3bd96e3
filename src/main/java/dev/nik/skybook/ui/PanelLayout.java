/*
 * Turns a list of Blocks into a flat list of draw ops, clickable link regions, a table of link
 * targets, heading anchor offsets and a total height, all in a column at least 60 wide. build
 * makes one instance and runs it once. run passes each block to emit, which dispatches on the
 * block type. Like every layout helper, emit takes the current y and returns the y after the block
 * plus its spacing. All text goes through wrapInto, which measures words with the font and records
 * link regions; tables wrap cells into scratch lists and shift them into place.
 */
package dev.nik.skybook.ui;

import dev.nik.skybook.html.block.Block;
import dev.nik.skybook.html.block.LinkTarget;
import dev.nik.skybook.html.block.StyledRun;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_327;
import net.minecraft.class_5348;

/**
 * Lays {@link Block}s out into drawable {@link Op}s for a fixed content width.
 * Coordinates are local to a (0,0)-origin column of {@code width}.
 *
 * <p>Text wrapping measures actual font widths word by word.
 */
final class PanelLayout {

    /** A draw command; {@code linkIdx} is an index into {@link #linkTargets}, or -1. */
    sealed interface Op {
        record Text(int x, int y, class_2561 text, int color, int linkIdx) implements Op {}

        record Fill(int x, int y, int w, int h, int color) implements Op {}

        record Img(int x, int y, int w, int h, String url, String caption) implements Op {}
    }

    /** A clickable/hoverable rectangle over linked text. */
    record LinkRegion(int x, int y, int w, int h, int linkIdx) {}

    /**
     * List order matters: layoutInfobox inserts its background at an earlier index so that it
     * precedes the box content.
     */
    final List<Op> ops = new ArrayList<>();
    final List<LinkRegion> links = new ArrayList<>();
    final List<LinkTarget> linkTargets = new ArrayList<>();
    /**
     * Maps a heading anchor id to the y of that heading after its top spacing; putIfAbsent keeps
     * the first heading when ids repeat.
     */
    final Map<String, Integer> anchors = new HashMap<>();
    int height;

    private final class_327 font;
    private final int width;
    private final int lineH;
    private final Map<String, int[]> imageAspectOverride;
    /**
     * Keyed by identity, so one LinkTarget object reused across runs gets one index, while equal
     * but distinct objects each get their own.
     */
    private final Map<LinkTarget, Integer> linkIndex = new IdentityHashMap<>();

    private PanelLayout(class_327 font, int width, Map<String, int[]> imageAspectOverride) {
        this.font = font;
        this.width = width;
        // Every wrapped line advances y by lineH, which is font.field_2000 plus 2.
        this.lineH = font.field_2000 + 2;
        this.imageAspectOverride = imageAspectOverride;
    }

    static PanelLayout build(
            List<Block> blocks, int width, class_327 font, Map<String, int[]> imageAspectOverride) {
        // A width below 60 is raised to 60; for example, 40 lays out as 60.
        PanelLayout layout = new PanelLayout(font, Math.max(60, width), imageAspectOverride);
        layout.run(blocks);
        return layout;
    }

    private void run(List<Block> blocks) {
        int y = 0;
        boolean first = true;
        for (Block block : blocks) {
            try {
                // If emit throws, y keeps its value from before the block, so the next block
                // starts where the failed one began; ops the block added before throwing remain in
                // the lists.
                y = emit(block, y, first);
            } catch (RuntimeException ignored) {
                // A block that fails to lay out is skipped.
            }
            // first is cleared even when a block fails, so only the very first block skips the
            // heading top spacing.
            first = false;
        }
        height = y + 4;
    }

    private int emit(Block block, int y, boolean first) {
        switch (block) {
            case Block.Heading h -> {
                // Levels 1 and 2 get 10 units above them and deeper levels get 8, except on the
                // first block.
                y += first ? 0 : (h.level() <= 2 ? 10 : 8);
                if (h.anchorId() != null && !h.anchorId().isEmpty()) {
                    anchors.putIfAbsent(h.anchorId(), y);
                }
                int color = h.level() <= 2
                        ? PanelTheme.HEADING
                        : (h.level() == 3 ? PanelTheme.TEXT : PanelTheme.TEXT_DIM);
                StyledRun run = new StyledRun(h.text(), true, false, false, false, 0, null);
                y = wrapInto(ops, links, List.of(run), 0, y, width, color);
                if (h.level() <= 2) {
                    // Levels 1 and 2 get a one-unit divider just below their last line, plus 6
                    // units of spacing.
                    ops.add(new Op.Fill(0, y + 1, width, 1, PanelTheme.BORDER));
                    y += 6;
                } else {
                    y += 2;
                }
            }
            case Block.Paragraph p -> {
                y = wrapInto(ops, links, p.runs(), 0, y, width, PanelTheme.TEXT) + 5;
            }
            case Block.ListBlock list -> {
                // For ordered lists, n numbers items from 1. Each marker is drawn at x 4 on the
                // item's first line, and item text wraps from x 20.
                int n = 1;
                for (List<StyledRun> item : list.items()) {
                    String bullet = list.ordered() ? (n++) + "." : "\u2022";
                    ops.add(new Op.Text(4, y, class_2561.method_43470(bullet), PanelTheme.TEXT_DIM, -1));
                    y = wrapInto(ops, links, item, 20, y, width, PanelTheme.TEXT) + 2;
                }
                y += 3;
            }
            case Block.Quote q -> {
                int start = y;
                y = wrapInto(ops, links, q.runs(), 12, y, width, PanelTheme.TEXT_DIM);
                // The bar is at least lineH tall. One wrapped line gives y - start = lineH, so
                // max(lineH, lineH - 1) = lineH; three lines give 3 * lineH - 1; an empty quote
                // still gets lineH.
                ops.add(new Op.Fill(4, start, 2, Math.max(lineH, y - start - 1), PanelTheme.BORDER));
                y += 5;
            }
            case Block.Rule r -> {
                ops.add(new Op.Fill(0, y + 4, width, 1, PanelTheme.BORDER_SOFT));
                y += 10;
            }
            case Block.PlainText t -> {
                y = wrapInto(ops, links, List.of(StyledRun.plain(t.text())), 0, y, width, PanelTheme.TEXT_DIM) + 5;
            }
            case Block.Image img -> y = layoutImage(img, y, width, true);
            case Block.Table table -> y = layoutTable(table, y);
            case Block.Infobox box -> y = layoutInfobox(box, y);
        }
        return y;
    }

    private int layoutImage(Block.Image img, int y, int availWidth, boolean withCaption) {
        // With no size given, the image is 240 by 240 * 9 / 16 = 135.
        int intrinsicW = img.width() > 0 ? img.width() : 240;
        int intrinsicH = img.height() > 0 ? img.height() : intrinsicW * 9 / 16;
        int[] override = imageAspectOverride.get(img.url());
        // The override is read as index 0 for width and index 1 for height, matching intrinsicH /
        // intrinsicW.
        double aspect = override != null
                ? (double) override[1] / override[0]
                : (double) intrinsicH / intrinsicW;
        // Example: availWidth 300 with the defaults gives drawW = min(292, 240) = 240, drawH =
        // round(240 * 0.5625) = 135, and x = (300 - 240) / 2 = 30.
        int drawW = Math.min(availWidth - 8, Math.max(32, intrinsicW));
        int drawH = Math.max(16, (int) Math.round(drawW * aspect));
        int x = Math.max(0, (availWidth - drawW) / 2);
        ops.add(new Op.Img(x, y, drawW, drawH, img.url(), img.caption()));
        y += drawH + 2;
        if (withCaption && img.caption() != null && !img.caption().isBlank()) {
            StyledRun cap = new StyledRun(img.caption(), false, true, false, false, 0, null);
            // The caption wraps from the image's left edge out to the full available width.
            y = wrapInto(ops, links, List.of(cap), Math.max(0, x), y, availWidth, PanelTheme.TEXT_DIM);
        }
        return y + 6;
    }

    private int layoutTable(Block.Table table, int y) {
        // The column count is the longest row's size; shorter rows leave their trailing cells
        // empty. A table with no cells returns y unchanged, with no spacing.
        int cols = table.rows().stream().mapToInt(List::size).max().orElse(0);
        if (cols == 0) return y;
        int pad = 3;
        // Example: width 300 with 3 columns gives colW = (300 - 4) / 3 = 98 and totalW = 294 + 4 =
        // 298. With 12 columns, colW is raised to 28 and totalW is capped at 300.
        int colW = Math.max(28, (width - (cols + 1)) / cols);
        int totalW = Math.min(width, colW * cols + cols + 1);
        int top = y;
        y += 1;
        boolean header = table.firstRowHeader();
        for (int r = 0; r < table.rows().size(); r++) {
            List<List<StyledRun>> row = table.rows().get(r);
            // Pre-wrap cells so the row height fits the tallest one.
            List<List<Op>> cellOps = new ArrayList<>();
            List<List<LinkRegion>> cellLinks = new ArrayList<>();
            // A row is never shorter than one line plus padding above and below.
            int rowH = lineH + pad * 2;
            for (int c = 0; c < row.size() && c < cols; c++) {
                List<Op> tOps = new ArrayList<>();
                List<LinkRegion> tLinks = new ArrayList<>();
                // Cells wrap at origin (0,0) with a right edge of colW minus both pads, and are
                // translated afterwards.
                int end = wrapInto(tOps, tLinks, row.get(c), 0, 0, colW - pad * 2, PanelTheme.TEXT);
                cellOps.add(tOps);
                cellLinks.add(tLinks);
                rowH = Math.max(rowH, end + pad * 2);
            }
            // The header background is added before the row's cell ops, so it sits beneath them.
            if (r == 0 && header) {
                ops.add(new Op.Fill(0, y, totalW, rowH, PanelTheme.BG_TITLE));
            }
            for (int c = 0; c < cellOps.size(); c++) {
                // The offset 1 skips the left border, c * (colW + 1) skips each earlier column and
                // its divider, and pad insets the text.
                int dx = 1 + c * (colW + 1) + pad;
                int dy = y + pad;
                for (Op op : cellOps.get(c)) ops.add(translate(op, dx, dy));
                for (LinkRegion lr : cellLinks.get(c)) {
                    links.add(new LinkRegion(lr.x() + dx, lr.y() + dy, lr.w(), lr.h(), lr.linkIdx()));
                }
            }
            y += rowH;
            ops.add(new Op.Fill(0, y, totalW, 1, PanelTheme.BORDER_SOFT));
            y += 1;
        }
        // Column dividers + top border.
        for (int c = 0; c <= cols; c++) {
            // Divider x is clamped to totalW - 1, so dividers past a capped width collapse onto
            // the right edge.
            int gx = Math.min(totalW - 1, c * (colW + 1));
            ops.add(new Op.Fill(gx, top, 1, y - top, PanelTheme.BORDER_SOFT));
        }
        ops.add(new Op.Fill(0, top, totalW, 1, PanelTheme.BORDER_SOFT));
        return y + 6;
    }

    private int layoutInfobox(Block.Infobox box, int y) {
        int top = y;
        // bgIndex is the position where the background fill is inserted later, ahead of every op
        // the box adds.
        int bgIndex = ops.size();
        int innerX = 7;
        // Content is inset 7 units on each side.
        int innerW = width - 14;
        y += 2;
        if (box.title() != null && !box.title().isBlank()) {
            int stripH = lineH + 6;
            ops.add(new Op.Fill(1, y, width - 2, stripH, PanelTheme.BG_TITLE));
            class_2561 title = class_2561.method_43470(box.title())
                    .method_10862(class_2583.field_24360.method_10982(true));
            int tw = font.method_27525(title);
            // The title is centered, but never starts left of innerX.
            ops.add(new Op.Text(Math.max(innerX, (width - tw) / 2), y + 4, title, PanelTheme.HEADING, -1));
            y += stripH + 4;
        } else {
            y += 4;
        }
        if (box.imageUrl() != null) {
            int[] override = imageAspectOverride.get(box.imageUrl());
            // The image is at most 128 wide and square unless an override supplies its aspect.
            int drawW = Math.min(innerW, 128);
            double aspect = override != null ? (double) override[1] / override[0] : 1.0;
            int drawH = Math.max(16, (int) Math.round(drawW * aspect));
            ops.add(new Op.Img((width - drawW) / 2, y, drawW, drawH, box.imageUrl(), ""));
            y += drawH + 5;
        }
        // Example: width 300 gives innerW 286 and 286 * 2 / 5 = 114, so labelW = 110. Labels wrap
        // from 7 to 113, and values from 117 to 293.
        int labelW = Math.min(110, innerW * 2 / 5);
        for (Block.InfoboxRow row : box.rows()) {
            if (row.label() != null && !row.label().isBlank()) {
                StyledRun label = new StyledRun(row.label(), false, false, false, false, 0, null);
                int labelEnd = wrapInto(ops, links, List.of(label), innerX, y, innerX + labelW - 4, PanelTheme.TEXT_DIM);
                int valueEnd = wrapInto(ops, links, row.value(), innerX + labelW, y, innerX + innerW, PanelTheme.TEXT);
                // Each row takes the taller of its label and its value.
                y = Math.max(labelEnd, valueEnd) + 3;
            } else {
                y = wrapInto(ops, links, row.value(), innerX, y, innerX + innerW, PanelTheme.TEXT) + 3;
            }
        }
        y += 2;
        int cardH = y - top;
        // Insert the card background before the box content; border goes on top.
        ops.add(bgIndex, new Op.Fill(0, top, width, cardH, PanelTheme.BG_INSET));
        // The four border lines are appended last, so they draw over the content and the
        // background.
        ops.add(new Op.Fill(0, top, width, 1, PanelTheme.BORDER));
        ops.add(new Op.Fill(0, top + cardH - 1, width, 1, PanelTheme.BORDER));
        ops.add(new Op.Fill(0, top + 1, 1, cardH - 2, PanelTheme.BORDER));
        ops.add(new Op.Fill(width - 1, top + 1, 1, cardH - 2, PanelTheme.BORDER));
        return y + 8;
    }

    /**
     * Word-wraps {@code runs} starting at {@code startY}; returns the y just
     * past the last line. Runs without any visible text add no trailing line.
     */
    private int wrapInto(
            List<Op> intoOps, List<LinkRegion> intoLinks,
            List<StyledRun> runs, int x0, int startY, int maxRight, int defaultColor) {
        int y = startY;
        int cursorX = x0;
        // lineHasText decides whether leading spaces are stripped and whether a word may move to
        // the next line.
        boolean lineHasText = false;

        for (StyledRun run : runs) {
            if (run.isLineBreak()) {
                // A break advances y even on an empty line, so consecutive breaks leave blank
                // lines.
                y += lineH;
                cursorX = x0;
                lineHasText = false;
                continue;
            }
            class_2583 style = styleOf(run);
            int linkIdx = run.link() != null ? indexLink(run.link()) : -1;
            int color = colorOf(run, defaultColor, linkIdx);

            // chunk gathers this run's words on the current line and is emitted as a single Text
            // op at chunkX.
            StringBuilder chunk = new StringBuilder();
            int chunkX = cursorX;
            String text = run.text();
            int i = 0;
            while (i < text.length()) {
                int space = text.indexOf(' ', i);
                // Each word keeps its trailing space, so "a b" yields "a " and "b", and the
                // space's width counts toward cursorX.
                String word = space < 0 ? text.substring(i) : text.substring(i, space + 1);
                i = space < 0 ? text.length() : space + 1;
                if (word.isEmpty()) continue;
                if (!lineHasText && chunk.isEmpty()) {
                    word = stripLeadingSpaces(word);
                    if (word.isEmpty()) continue;
                }
                int w = measure(word, style);
                // A line is broken only when it already has text. A too-wide first word instead
                // falls through to the force-split loop.
                if (cursorX + w > maxRight && lineHasText) {
                    flushChunk(intoOps, intoLinks, chunk, chunkX, y, style, color, linkIdx);
                    chunk.setLength(0);
                    y += lineH;
                    cursorX = x0;
                    chunkX = x0;
                    lineHasText = false;
                    word = stripLeadingSpaces(word);
                    if (word.isEmpty()) continue;
                    w = measure(word, style);
                }
                // A word wider than the remaining space gets force-split.
                while (cursorX + w > maxRight && word.length() > 1) {
                    int fit = fittingPrefix(word, style, maxRight - cursorX);
                    // If not even one character fits, the loop stops and the word is appended
                    // anyway, running past maxRight.
                    if (fit <= 0) break;
                    chunk.append(word, 0, fit);
                    flushChunk(intoOps, intoLinks, chunk, chunkX, y, style, color, linkIdx);
                    chunk.setLength(0);
                    y += lineH;
                    cursorX = x0;
                    chunkX = x0;
                    lineHasText = false;
                    word = word.substring(fit);
                    w = measure(word, style);
                }
                chunk.append(word);
                cursorX += w;
                lineHasText = true;
            }
            // Each run flushes separately, so one visual line can hold several Text ops with
            // different styles.
            flushChunk(intoOps, intoLinks, chunk, chunkX, y, style, color, linkIdx);
        }
        // Example: one line of text from startY 0 returns lineH. If the last run is a break, y has
        // already advanced, so no further line is added.
        return lineHasText ? y + lineH : y;
    }

    private void flushChunk(
            List<Op> intoOps, List<LinkRegion> intoLinks,
            StringBuilder chunk, int x, int y, class_2583 style, int color, int linkIdx) {
        if (chunk.isEmpty()) return;
        String text = chunk.toString();
        // Whitespace-only chunks produce neither a Text op nor a link region.
        if (text.isBlank()) return;
        class_2561 comp = class_2561.method_43470(text).method_10862(style);
        intoOps.add(new Op.Text(x, y, comp, color, linkIdx));
        if (linkIdx >= 0) {
            // The link region excludes trailing spaces, so the hover area ends at the last visible
            // character.
            intoLinks.add(new LinkRegion(x, y, measure(text.stripTrailing(), style), lineH, linkIdx));
        }
    }

    /** Longest prefix of {@code word} whose width is at most {@code available} (binary search). */
    private int fittingPrefix(String word, class_2583 style, int available) {
        int lo = 1;
        // hi is length - 1, so a split always leaves at least one character for the next line.
        // best stays 0 when even one character exceeds available.
        int hi = word.length() - 1;
        int best = 0;
        while (lo <= hi) {
            int mid = (lo + hi) / 2;
            if (measure(word.substring(0, mid), style) <= available) {
                best = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return best;
    }

    private int measure(String text, class_2583 style) {
        return font.method_27525(class_5348.method_29431(text, style));
    }

    private static String stripLeadingSpaces(String s) {
        // Only ' ' characters are stripped; tabs and other whitespace stay.
        int i = 0;
        while (i < s.length() && s.charAt(i) == ' ') i++;
        return s.substring(i);
    }

    private static class_2583 styleOf(StyledRun run) {
        class_2583 style = class_2583.field_24360;
        if (run.bold()) style = style.method_10982(true);
        if (run.italic()) style = style.method_10978(true);
        if (run.underline()) style = style.method_30938(true);
        if (run.strikethrough()) style = style.method_36140(true);
        return style;
    }

    private int colorOf(StyledRun run, int defaultColor, int linkIdx) {
        if (linkIdx >= 0) {
            // Linked runs ignore run.color. Internal targets marked redLink use REDLINK, and every
            // other link uses LINK.
            return (run.link() instanceof LinkTarget.Internal i && i.redLink())
                    ? PanelTheme.REDLINK : PanelTheme.LINK;
        }
        // A run color of 0 means none was set, and defaultColor applies.
        return run.color() != 0 ? run.color() : defaultColor;
    }

    private int indexLink(LinkTarget target) {
        return linkIndex.computeIfAbsent(target, t -> {
            // Targets are appended in first-seen order, so each index equals the target's position
            // in linkTargets.
            linkTargets.add(t);
            return linkTargets.size() - 1;
        });
    }

    private static Op translate(Op op, int dx, int dy) {
        // Only x and y shift. The switch is exhaustive over the sealed Op, so adding an Op record
        // requires a case here.
        return switch (op) {
            case Op.Text t -> new Op.Text(t.x() + dx, t.y() + dy, t.text(), t.color(), t.linkIdx());
            case Op.Fill f -> new Op.Fill(f.x() + dx, f.y() + dy, f.w(), f.h(), f.color());
            case Op.Img m -> new Op.Img(m.x() + dx, m.y() + dy, m.w(), m.h(), m.url(), m.caption());
        };
    }

}
