/*
 * Turns a block list into a cached layout of draw ops, link regions and anchor offsets through
 * PanelLayout.build, then draws that layout each frame shifted up by scrollY. render must run
 * before the other input methods can work fully. It records lastRect, rebuilds the layout when
 * needed, applies any pending scroll or anchor after a rebuild, and refreshes hoveredLink.
 * mouseClicked, mouseDragged, mouseReleased, scrollBy and scrollToAnchor change the scroll and
 * drag state that render reads. renderImage can queue a rebuild for the next frame when a loaded
 * image's height disagrees with its laid-out box.
 */
package dev.nik.skybook.ui;

import dev.nik.skybook.html.block.Block;
import dev.nik.skybook.html.block.LinkTarget;
import dev.nik.skybook.ui.image.ImageManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.class_10799;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;

import org.jetbrains.annotations.Nullable;

/**
 * Scrollable reader pane: lays the document blocks out into cached draw ops
 * (rebuilt when the width changes or an image's real aspect ratio corrects
 * its placeholder size), renders them clipped to its rect, and reserves the
 * right edge for a proportional scrollbar that can be dragged or clicked.
 */
public final class ReaderPanel {

    /**
     * Inset on all four sides of the content; a rect 200 wide gives a layout width of 200 - 16 - 5
     * = 179.
     */
    public static final int PAD = 8;
    private static final int SCROLLBAR_W = 5;

    private List<Block> blocks = List.of();
    @Nullable private PanelLayout layout;
    /**
     * Kept with a null layout so the next render always rebuilds.
     */
    private int layoutWidth = -1;

    private int scrollY = 0;
    /**
     * A value of -1 means nothing pending; it is applied only right after a rebuild, because
     * before that contentHeight is just the padding and clampScroll would cut the value to 0.
     */
    private int pendingScroll = -1;
    @Nullable private String pendingAnchor;

    /**
     * Set by renderImage while drawing and used on the following render, so the current frame
     * finishes with the old layout.
     */
    private boolean relayoutQueued;
    /** Images whose intrinsic ratio differs from the placeholder: forced aspect. */
    private final Map<String, int[]> imageAspectOverride = new HashMap<>();

    /**
     * Index into layout.linkTargets, or -1; recomputed at the start of every render.
     */
    private int hoveredLink = -1;
    private boolean draggingThumb;
    /**
     * Pointer distance below the thumb top when the drag began, so the thumb keeps its position
     * under the pointer instead of jumping.
     */
    private int dragGrabOffset;
    /**
     * Rect from the latest render, used by mouseDragged and scrollBy because those calls receive
     * no rect.
     */
    @Nullable private Rect lastRect;

    /**
     * A null or empty anchor counts as none; restoreScroll 0 still counts as pending and scrolls
     * to the top.
     */
    public void setDocument(List<Block> blocks, @Nullable String anchor, int restoreScroll) {
        this.blocks = blocks;
        this.layout = null;
        this.layoutWidth = -1;
        this.scrollY = 0;
        this.pendingScroll = restoreScroll;
        this.pendingAnchor = anchor != null && !anchor.isEmpty() ? anchor : null;
        this.hoveredLink = -1;
        this.draggingThumb = false;
    }

    public void clear() {
        setDocument(List.of(), null, 0);
    }

    public int scrollY() {
        return scrollY;
    }

    public void render(class_332 g, Rect rect, int mouseX, int mouseY) {
        class_327 font = class_310.method_1551().field_1772;
        this.lastRect = rect;
        int contentW = rect.w() - PAD * 2 - SCROLLBAR_W;
        // The stored scroll is applied before the anchor, so an anchor found in the layout wins
        // when both are given; an unknown anchor is dropped.
        if (layout == null || layoutWidth != contentW || relayoutQueued) {
            layout = PanelLayout.build(blocks, contentW, font, imageAspectOverride);
            layoutWidth = contentW;
            relayoutQueued = false;
            if (pendingScroll >= 0) {
                scrollY = pendingScroll;
                pendingScroll = -1;
            }
            if (pendingAnchor != null) {
                Integer anchorY = layout.anchors.get(pendingAnchor);
                if (anchorY != null) scrollY = anchorY;
                pendingAnchor = null;
            }
            clampScroll(rect);
        }
        // Computed before drawing so link colours and underlines match the current pointer.
        hoveredLink = findLink(rect, mouseX, mouseY);
        g.method_44379(rect.x(), rect.y(), rect.right(), rect.bottom());
        int ox = rect.x() + PAD;
        int oy = rect.y() + PAD - scrollY;
        // A 16-pixel margin beyond the rect keeps ops that are partly visible; everything further
        // out is skipped.
        int viewTop = rect.y() - 16;
        int viewBottom = rect.bottom() + 16;
        for (PanelLayout.Op op : layout.ops) {
            switch (op) {
                case PanelLayout.Op.Text t -> {
                    int yy = oy + t.y();
                    if (yy > viewBottom || yy + font.field_2000 < viewTop) continue;
                    int color = t.linkIdx() >= 0 && t.linkIdx() == hoveredLink ? PanelTheme.LINK_HOVER : t.color();
                    g.method_51439(font, t.text(), ox + t.x(), yy, color, false);
                }
                case PanelLayout.Op.Fill f -> {
                    int yy = oy + f.y();
                    if (yy > viewBottom || yy + f.h() < viewTop) continue;
                    FlatDraw.fill(g, ox + f.x(), yy, f.w(), f.h(), f.color());
                }
                case PanelLayout.Op.Img m -> {
                    int yy = oy + m.y();
                    if (yy > viewBottom || yy + m.h() < viewTop) continue;
                    renderImage(g, font, m, ox + m.x(), yy);
                }
            }
        }
        // Every region of the hovered link is underlined, one pixel high just below its text line,
        // so a link wrapped across lines gets a line under each piece.
        if (hoveredLink >= 0) {
            for (PanelLayout.LinkRegion region : layout.links) {
                if (region.linkIdx() != hoveredLink) continue;
                int yy = oy + region.y();
                // Only the region's top is tested against the view bounds.
                if (yy > viewBottom || yy < viewTop) continue;
                FlatDraw.fill(g, ox + region.x(), yy + font.field_2000, region.w(), 1, PanelTheme.LINK_HOVER);
            }
        }
        // Clipping ends here, so the scrollbar is drawn unclipped on top of the content.
        g.method_44380();
        renderScrollbar(g, rect, mouseX, mouseY);
    }

    private void renderImage(class_332 g, class_327 font, PanelLayout.Op.Img op, int x, int y) {
        ImageManager.Entry entry = ImageManager.get(op.url());
        switch (entry.state) {
            case READY -> {
                // First display at a non-placeholder ratio: correct the height
                // ONCE (forced & memoized) so subsequent frames can't jitter.
                int actualH = (int) Math.round((double) op.w() * entry.height / Math.max(1, entry.width));
                if (Math.abs(actualH - op.h()) > 2 && !imageAspectOverride.containsKey(op.url())) {
                    imageAspectOverride.put(op.url(), new int[] {entry.width, entry.height});
                    relayoutQueued = true;
                }
                // Blit the whole texture stretched into the op's box.
                g.method_25302(class_10799.field_56883, entry.textureId, x, y, 0.0F, 0.0F, op.w(), op.h(),
                    entry.width, entry.height, entry.width, entry.height);
                FlatDraw.border1(g, x, y, op.w(), op.h(), PanelTheme.BORDER_SOFT);
            }
            case LOADING -> {
                // Placeholder box with a centred ellipsis, drawn at the full laid-out size.
                FlatDraw.panel(g, x, y, op.w(), op.h(), PanelTheme.IMAGE_PLACEHOLDER_BG, PanelTheme.BORDER_SOFT);
                class_2561 msg = class_2561.method_43470("\u2026");
                g.method_51439(font, msg, x + (op.w() - font.method_27525(msg)) / 2,
                    y + (op.h() - font.field_2000) / 2, PanelTheme.TEXT_DIM, false);
            }
            case FAILED -> {
                // The failure box is capped at 24 pixels high and shows the caption, or a default
                // text when the caption is null or blank.
                FlatDraw.panel(g, x, y, op.w(), Math.min(op.h(), 24),
                    PanelTheme.IMAGE_PLACEHOLDER_BG, PanelTheme.BORDER_SOFT);
                String alt = op.caption() == null || op.caption().isBlank() ? "image unavailable" : op.caption();
                class_2561 msg = class_2561.method_43470(alt);
                g.method_51439(font, msg, x + 4, y + 8, PanelTheme.TEXT_DIM, false);
            }
        }
    }

    private void renderScrollbar(class_332 g, Rect rect, int mouseX, int mouseY) {
        int trackX = rect.right() - SCROLLBAR_W;
        FlatDraw.fill(g, trackX, rect.y(), SCROLLBAR_W, rect.h(), PanelTheme.SCROLL_TRACK);
        Rect thumb = thumbRect(rect);
        if (thumb == null) return;
        // The hover colour stays while dragging even if the pointer leaves the thumb.
        boolean hover = draggingThumb || thumb.contains(mouseX, mouseY);
        FlatDraw.fill(g, thumb.x(), thumb.y(), thumb.w(), thumb.h(),
                hover ? PanelTheme.SCROLL_THUMB_HOVER : PanelTheme.SCROLL_THUMB);
    }

    /** The thumb rect, or {@code null} when the content fits (no scrollbar). */
    @Nullable
    private Rect thumbRect(Rect rect) {
        int contentH = contentHeight();
        int viewH = rect.h();
        if (contentH <= viewH) return null;
        int trackX = rect.right() - SCROLLBAR_W;
        // Thumb height is proportional with a 20-pixel floor: a view of 200 over content of 800
        // gives 50. With scrollY 300 and maxScroll 600, thumbY sits 300*150/600 = 75 below the
        // track top; the long cast keeps the product from overflowing.
        int thumbH = Math.max(20, viewH * viewH / contentH);
        int maxScroll = contentH - viewH;
        int thumbY = rect.y() + (int) ((long) scrollY * (viewH - thumbH) / Math.max(1, maxScroll));
        return new Rect(trackX, thumbY, SCROLLBAR_W, thumbH);
    }

    private int contentHeight() {
        // With no layout this is just the two paddings, 16.
        return (layout != null ? layout.height : 0) + PAD * 2;
    }

    private void clampScroll(Rect rect) {
        // Keeps scrollY in 0..contentHeight - viewHeight, and 0 when the content fits.
        int max = Math.max(0, contentHeight() - rect.h());
        scrollY = Math.max(0, Math.min(scrollY, max));
    }

    /** Hit-test by the cached link regions (doc coordinates). */
    private int findLink(Rect rect, double mouseX, double mouseY) {
        if (layout == null || !rect.contains(mouseX, mouseY)) return -1;
        // Converts the screen pointer to document coordinates by removing the pad offset and
        // adding the scroll.
        int lx = (int) mouseX - (rect.x() + PAD);
        int ly = (int) mouseY - (rect.y() + PAD) + scrollY;
        for (PanelLayout.LinkRegion region : layout.links) {
            // Bounds are half-open, and the first matching region wins.
            if (lx >= region.x() && lx < region.x() + region.w()
                && ly >= region.y() && ly < region.y() + region.h()) {
                return region.linkIdx();
            }
        }
        return -1;
    }

    /**
     * Click: the scrollbar (thumb-grab, or a track click that centres the
     * thumb there) or a content link.
     * Returns the {@link LinkTarget} to navigate to, or {@code null}.
     */
    @Nullable
    public LinkTarget mouseClicked(Rect rect, double mouseX, double mouseY) {
        Rect thumb = thumbRect(rect);
        // Hit order is thumb, then scrollbar track, then content links.
        if (thumb != null && thumb.contains(mouseX, mouseY)) {
            draggingThumb = true;
            dragGrabOffset = (int) mouseY - thumb.y();
            return null;
        }
        if (thumb != null && mouseX >= rect.right() - SCROLLBAR_W && rect.contains(mouseX, mouseY)) {
            // A grab offset of half the thumb height makes mouseDragged centre the thumb on the
            // click point.
            dragGrabOffset = thumb.h() / 2;
            draggingThumb = true;
            mouseDragged(mouseY);
            return null;
        }
        int idx = findLink(rect, mouseX, mouseY);
        // Indices beyond the target list are treated as no link.
        if (idx >= 0 && layout != null && idx < layout.linkTargets.size()) {
            return layout.linkTargets.get(idx);
        }
        return null;
    }

    public void mouseDragged(double mouseY) {
        if (!draggingThumb || lastRect == null) return;
        Rect rect = lastRect;
        int contentH = contentHeight();
        int viewH = rect.h();
        if (contentH <= viewH) return;
        // This must match the thumbRect formula. It is the inverse mapping: thumbTop 75 with
        // travel 150 and maxScroll 600 gives scrollY 300.
        int thumbH = Math.max(20, viewH * viewH / contentH);
        int travel = viewH - thumbH;
        // Travel is zero or less when the 20-pixel floor fills the whole track.
        if (travel <= 0) return;
        int thumbTop = (int) mouseY - dragGrabOffset - rect.y();
        thumbTop = Math.max(0, Math.min(thumbTop, travel));
        scrollY = (int) ((long) thumbTop * (contentH - viewH) / travel);
    }

    public void mouseReleased() {
        draggingThumb = false;
    }

    public boolean isDraggingThumb() {
        return draggingThumb;
    }

    public void scrollBy(double vertical) {
        // Each wheel unit moves 33 pixels, and positive values scroll up. Without a prior render
        // only the lower bound 0 is enforced.
        scrollY -= (int) (vertical * 33);
        if (lastRect != null) clampScroll(lastRect);
        else scrollY = Math.max(0, scrollY);
    }

    public void scrollToAnchor(String anchor) {
        // Before the first layout the anchor is deferred to render; once a layout exists, an
        // anchor not in it is ignored.
        if (layout == null) {
            pendingAnchor = anchor;
            return;
        }
        Integer y = layout.anchors.get(anchor);
        if (y != null) {
            scrollY = y;
            if (lastRect != null) clampScroll(lastRect);
        }
    }
}
