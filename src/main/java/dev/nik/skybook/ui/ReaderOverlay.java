/*
 * Keeps one static reader session for wiki pages and draws it as a panel over whatever screen is
 * passed to render, recording the hit rectangles of each drawn control so the input handlers can
 * test clicks against the last frame. Navigation runs on a generation counter: beginNavigation,
 * back and forward each increment it and pass the new value to OpenWikiAction.load, and showPage
 * and showError drop any result whose generation no longer matches. History, scroll position and
 * the document live in the shared PageHistory and ReaderPanel instances, which close clears. A URL
 * chosen from a link or the footer is only parked in pendingExternalUrl, and browse runs only
 * after the confirm strip's Open button is clicked.
 */
package dev.nik.skybook.ui;

import dev.nik.skybook.SkyBookClient;
import dev.nik.skybook.html.block.Block;
import dev.nik.skybook.html.block.LinkTarget;
import dev.nik.skybook.input.OpenWikiAction;
import dev.nik.skybook.input.ScreenHooks;
import dev.nik.skybook.resolve.ResolverChain;
import dev.nik.skybook.skyblock.SkyBlockItemId;
import dev.nik.skybook.util.SkyBookExecutors;
import dev.nik.skybook.wiki.WikiPage;
import dev.nik.skybook.wiki.fandom.FandomBackend;

import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_11908;
import net.minecraft.class_11909;
import net.minecraft.class_156;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5481;

import org.jetbrains.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/**
 * In-app wiki reader drawn over the current screen. While open it consumes the
 * input handed to it, and it closes itself once no screen has been shown for a few ticks.
 */
public final class ReaderOverlay {

    /**
     * Title bar and footer heights in pixels are subtracted from the panel height to get the
     * content rect; that arithmetic appears in both render and handleMouseClick, so both must
     * change together.
     */
    private static final int TITLE_BAR_H = 18;
    private static final int FOOTER_H = 14;
    /**
     * Side length of the square header buttons: back sits 4 px in, forward 2 px after it, close 4
     * px from the right edge.
     */
    private static final int BTN = 13;

    // ==== session state ====

    private enum State { CLOSED, LOADING, READY, ERROR }

    /**
     * Current view; CLOSED makes render draw nothing and every input handler return false so the
     * event passes on.
     */
    private static State state = State.CLOSED;
    /**
     * Incremented on every navigation and on close; a fetch callback carrying an older value is
     * ignored.
     */
    private static int generation = 0;
    /**
     * Title shown in the header and the loading message; set by beginNavigation, back and forward.
     */
    private static String loadingName = "";
    private static String errorMessage = "";
    /** Non-null => the ERROR view offers a Retry that re-navigates to this title. */
    @Nullable private static String errorRetryTitle;
    /**
     * Last successfully shown page; it is kept while a later navigation is loading or has failed,
     * so the footer link still points at it until close.
     */
    @Nullable private static WikiPage page;
    /**
     * Non-null shows the confirm strip and makes the next click either open this URL or dismiss
     * it.
     */
    @Nullable private static String pendingExternalUrl;
    /**
     * Counts consecutive screenless ticks and is reset to zero whenever a screen is present.
     */
    private static int ticksWithoutScreen = 0;

    private static final ReaderPanel panel = new ReaderPanel();
    private static final PageHistory history = new PageHistory();

    // ==== hit rects from the last render ====

    @Nullable private static Rect panelRect;
    /**
     * Rebuilt during render, so click tests use the layout of the most recent frame; a null value
     * means that control was not drawn.
     */
    @Nullable private static Rect backBtn, fwdBtn, closeBtn, footerLink, retryBtn;
    @Nullable private static Rect confirmOpenBtn, confirmCancelBtn;

    private ReaderOverlay() {}

    // ==== lifecycle ====

    public static boolean isOpen() {
        return state != State.CLOSED;
    }

    /** Panel rect for click exclusion, or null when closed. */
    @Nullable
    public static Rect panelRectForExclusion() {
        // panelRect keeps its last value after close, so the state check is what hides it.
        return state == State.CLOSED ? null : panelRect;
    }

    /**
     * Start a navigation: bump the generation (stale async results bail), optionally
     * snapshot the outgoing page into history, show LOADING. Returns the generation the
     * caller must pass to the fetch callbacks.
     */
    public static synchronized int beginNavigation(String displayName, boolean pushHistory) {
        // Only a fully shown page is recorded, so leaving a LOADING or ERROR view adds nothing to
        // history; a new branch discards the forward stack.
        if (pushHistory && state == State.READY && page != null) {
            history.pushBack(new PageHistory.PageRef(page.title(), panel.scrollY()));
            history.clearForward();
        }
        state = State.LOADING;
        loadingName = displayName;
        // A pending confirm strip is dropped so it cannot open a URL belonging to the page being
        // left.
        pendingExternalUrl = null;
        // Example: generation 4 becomes 5 and 5 is returned; a late result tagged 4 is then
        // rejected by showPage and showError.
        return ++generation;
    }

    /** Apply a successful fetch. {@code gen} must be the current generation. */
    public static synchronized void showPage(int gen, WikiPage newPage,
                                             List<Block> blocks,
                                             int restoreScroll, @Nullable String anchor) {
        // A stale or post-close result leaves page and panel untouched.
        if (gen != generation || state == State.CLOSED) return;
        page = newPage;
        // restoreScroll carries the saved offset from back or forward, while anchor comes from an
        // internal link.
        panel.setDocument(blocks, anchor, restoreScroll);
        state = State.READY;
    }

    /** Apply a failed fetch. {@code retryTitle} null => no Retry button. */
    public static synchronized void showError(int gen, String message,
                                              @Nullable String retryTitle) {
        if (gen != generation || state == State.CLOSED) return;
        errorMessage = message;
        // page is not cleared here, so the footer link keeps pointing at the previous page while
        // the error is shown.
        errorRetryTitle = retryTitle;
        state = State.ERROR;
    }

    /** Close the overlay and bump the generation (cancels any pending fetch). */
    public static synchronized void close() {
        state = State.CLOSED;
        generation++; // in-flight callbacks now bail at the generation check
        page = null;
        pendingExternalUrl = null;
        panel.clear();
        history.clear();
        // Also close our WikiScreen if it is the active screen.
        class_310 mc = class_310.method_1551();
        if (mc.field_1755 instanceof WikiScreen) {
            mc.method_1507(null);
        }
    }

    /** Navigate to a title, pushing the current page to history. */
    public static void navigateToTitle(String title, @Nullable String anchor) {
        // beginNavigation runs first so the generation is current before load can call back.
        int gen = beginNavigation(title, true);
        OpenWikiAction.load(title, gen, 0, anchor);
    }

    // ==== render + input ====

    public static void render(class_437 screen, class_332 g, int mouseX, int mouseY) {
        if (state == State.CLOSED) return;
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;

        g.method_71048();
        FlatDraw.fill(g, 0, 0, screen.field_22789, screen.field_22790, PanelTheme.DIM_OVERLAY);

        // Recomputed each frame from the screen size, so a resize moves the panel and all hit
        // rects together.
        Rect p = computePanelRect(screen);
        panelRect = p;
        FlatDraw.panel(g, p.x(), p.y(), p.w(), p.h(), PanelTheme.BG, PanelTheme.BORDER);

        // Header
        FlatDraw.fill(g, p.x() + 1, p.y() + 1, p.w() - 2, TITLE_BAR_H - 1, PanelTheme.BG_TITLE);
        FlatDraw.fill(g, p.x() + 1, p.y() + TITLE_BAR_H, p.w() - 2, 1, PanelTheme.BORDER);
        int btnY = p.y() + 3;
        backBtn = new Rect(p.x() + 4, btnY, BTN, BTN);
        fwdBtn = new Rect(p.x() + 4 + BTN + 2, btnY, BTN, BTN);
        closeBtn = new Rect(p.right() - 4 - BTN, btnY, BTN, BTN);
        drawButton(g, font, backBtn, "<", history.canBack(), mouseX, mouseY);
        drawButton(g, font, fwdBtn, ">", history.canForward(), mouseX, mouseY);
        drawButton(g, font, closeBtn, "x", true, mouseX, mouseY);

        // ERROR and any other state show a fixed label.
        String title = switch (state) {
            case LOADING -> loadingName;
            case READY -> page != null ? page.displayTitle() : "";
            default -> "SkyBook";
        };
        int titleX = fwdBtn.right() + 6;
        // Width left between the forward and close buttons, with a 6 px margin on each side.
        int titleMaxW = closeBtn.x() - 6 - titleX;
        class_2561 titleComp = class_2561.method_43470(title).method_10862(class_2583.field_24360.method_10982(true));
        g.method_44379(titleX, p.y() + 1, titleX + titleMaxW, p.y() + TITLE_BAR_H);
        g.method_51439(font, titleComp, titleX, p.y() + 5, PanelTheme.TEXT, false);
        g.method_44380();

        // Content
        Rect content = new Rect(p.x() + 1, p.y() + TITLE_BAR_H + 1,
                p.w() - 2, p.h() - TITLE_BAR_H - FOOTER_H - 2);
        switch (state) {
            case LOADING -> {
                // Dot count cycles through 1, 2 and 3 every 350 units of method_658; for example
                // 1000 / 350 = 2 and 2 % 3 = 2, giving 3 dots.
                long dots = 1 + (class_156.method_658() / 350) % 3;
                drawCentered(g, font, "Loading \"" + loadingName + "\"" + ".".repeat((int) dots),
                        content, PanelTheme.TEXT_DIM);
                // Cleared outside ERROR so no stale retry rect survives into other views.
                retryBtn = null;
            }
            case READY -> {
                panel.render(g, content, mouseX, mouseY);
                retryBtn = null;
            }
            case ERROR -> {
                drawCentered(g, font, errorMessage, content, PanelTheme.ERROR);
                if (errorRetryTitle != null) {
                    class_2561 label = class_2561.method_43470("[ Retry ]");
                    int w = font.method_27525(label);
                    // Centred horizontally and placed 10 px below the middle of the content area,
                    // under the centred error text.
                    retryBtn = new Rect(content.x() + (content.w() - w) / 2,
                            content.y() + content.h() / 2 + 10, w, 12);
                    boolean hover = retryBtn.contains(mouseX, mouseY);
                    g.method_51439(font, label, retryBtn.x(), retryBtn.y(),
                            hover ? PanelTheme.LINK_HOVER : PanelTheme.LINK, false);
                } else {
                    retryBtn = null;
                }
            }
            default -> {}
        }

        // Footer
        int fy = p.bottom() - FOOTER_H;
        FlatDraw.fill(g, p.x() + 1, fy, p.w() - 2, FOOTER_H - 1, PanelTheme.BG_TITLE);
        FlatDraw.fill(g, p.x() + 1, fy - 1, p.w() - 2, 1, PanelTheme.BORDER);
        String attribution = FandomBackend.INSTANCE.host() + " — "
                + FandomBackend.INSTANCE.license();
        g.method_51439(font, class_2561.method_43470(attribution), p.x() + 6, fy + 3, PanelTheme.TEXT_DIM, false);
        // The footer link is drawn whenever a page is held, which includes LOADING or ERROR after
        // an earlier page was shown.
        if (page != null) {
            class_2561 open = class_2561.method_43470("Open in browser");
            int w = font.method_27525(open);
            int ox = p.right() - 6 - w;
            footerLink = new Rect(ox, fy + 3, w, font.field_2000);
            boolean hover = footerLink.contains(mouseX, mouseY);
            g.method_51439(font, open, footerLink.x(), footerLink.y(),
                    hover ? PanelTheme.LINK_HOVER : PanelTheme.LINK, false);
        } else {
            footerLink = null;
        }

        // Confirm strip shown before opening an external URL.
        if (pendingExternalUrl != null) {
            // The strip sits directly above the footer, covering the bottom 16 px of the content
            // area.
            int stripH = 16;
            int sy = fy - stripH;
            FlatDraw.panel(g, p.x() + 1, sy, p.w() - 2, stripH, PanelTheme.BG_INSET, PanelTheme.BORDER);
            // URLs longer than 52 characters are cut to 49 plus an ellipsis, so at most 52
            // characters are drawn.
            String shortUrl = pendingExternalUrl.length() > 52
                    ? pendingExternalUrl.substring(0, 49) + "…" : pendingExternalUrl;
            g.method_51439(font, class_2561.method_43470(shortUrl), p.x() + 6, sy + 4, PanelTheme.TEXT_DIM, false);
            class_2561 cancel = class_2561.method_43470("[Cancel]");
            class_2561 open = class_2561.method_43470("[Open]");
            int cw = font.method_27525(cancel);
            int ow = font.method_27525(open);
            confirmCancelBtn = new Rect(p.right() - 6 - cw, sy + 4, cw, font.field_2000);
            // Laid out right to left: Cancel flush with the right margin, Open 8 px to its left.
            confirmOpenBtn = new Rect(confirmCancelBtn.x() - 8 - ow, sy + 4, ow, font.field_2000);
            g.method_51439(font, open, confirmOpenBtn.x(), confirmOpenBtn.y(),
                    confirmOpenBtn.contains(mouseX, mouseY) ? PanelTheme.LINK_HOVER : PanelTheme.LINK, false);
            g.method_51439(font, cancel, confirmCancelBtn.x(), confirmCancelBtn.y(),
                    confirmCancelBtn.contains(mouseX, mouseY) ? PanelTheme.LINK_HOVER : PanelTheme.TEXT_DIM, false);
        } else {
            confirmOpenBtn = null;
            confirmCancelBtn = null;
        }
    }

    private static void drawButton(class_332 g, class_327 font, Rect r, String label, boolean enabled,
                                   int mx, int my) {
        // A disabled button never shows hover, matching the click handling that also checks
        // canBack and canForward.
        boolean hover = enabled && r.contains(mx, my);
        FlatDraw.panel(g, r.x(), r.y(), r.w(), r.h(),
                hover ? PanelTheme.BUTTON_BG_HOVER : PanelTheme.BUTTON_BG, PanelTheme.BORDER);
        class_2561 comp = class_2561.method_43470(label);
        int w = font.method_27525(comp);
        g.method_51439(font, comp, r.x() + (r.w() - w) / 2 + 1, r.y() + 3,
                enabled ? PanelTheme.BUTTON_TEXT : PanelTheme.BUTTON_TEXT_DISABLED, false);
    }

    private static void drawCentered(class_332 g, class_327 font, String text, Rect area, int color) {
        List<class_5481> lines = font.method_1728(class_2561.method_43470(text),
                Math.max(60, area.w() - 40));
        // Each line takes font height plus 2; example: 3 lines at height 9 take 33 px, so drawing
        // starts 16 px above the middle.
        int y = area.y() + area.h() / 2 - lines.size() * (font.field_2000 + 2) / 2;
        for (class_5481 seq : lines) {
            int w = font.method_30880(seq);
            g.method_51430(font, seq, area.x() + (area.w() - w) / 2, y, color, false);
            y += font.field_2000 + 2;
        }
    }

    private static Rect computePanelRect(class_437 screen) {
        // Width is 60% of the screen clamped to 320..560, then capped to leave 4 px per side.
        // Example: width 1000 gives 600, clamped to 560; width 300 gives 180, raised to 320, then
        // capped to 292.
        int w = Math.max(320, Math.min(560, screen.field_22789 * 60 / 100));
        w = Math.min(w, screen.field_22789 - 8);
        // Height is 85% of the screen; both axes are centred.
        int h = screen.field_22790 * 85 / 100;
        return new Rect((screen.field_22789 - w) / 2, (screen.field_22790 - h) / 2, w, h);
    }

    // ==== input (all return true while open) ====

    public static boolean handleMouseClick(class_437 screen, class_11909 event) {
        if (state == State.CLOSED) return false;
        double mx = event.comp_4798(), my = event.comp_4799();

        // Mouse side buttons navigate before any other test, even while the confirm strip is up or
        // the pointer is outside the panel.
        if (event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_4) { back(); return true; }   // mouse back button
        if (event.method_74245() == GLFW.GLFW_MOUSE_BUTTON_5) { forward(); return true; } // mouse forward button

        // While a URL awaits confirmation the strip captures the whole click, wherever it lands.
        if (pendingExternalUrl != null) {
            if (confirmOpenBtn != null && confirmOpenBtn.contains(mx, my)) {
                browse(pendingExternalUrl);
            }
            // Cancel or stray click both dismiss the strip.
            pendingExternalUrl = null;
            return true;
        }

        Rect p = panelRect;
        // Before the first render there is no layout, but the click is still consumed.
        if (p == null) return true;
        if (!p.contains(mx, my)) {
            // Click outside: an open-click on an item opens that item; anything else closes.
            if (ScreenHooks.matchesOpen(event)) {
                // The click position is resolved to an item under the pointer; only an item with
                // an id from SkyBlockItemId opens a new page, any other outside click closes the
                // reader.
                Optional<class_1799> stack = ResolverChain.resolve(screen, mx, my);
                Optional<String> neuId = stack.flatMap(SkyBlockItemId::neuIdOf);
                if (neuId.isPresent()) {
                    OpenWikiAction.openFromItem(neuId.get(), stack.get());
                    return true;
                }
            }
            close();
            return true;
        }

        // Back and forward also require history, so a click on a disabled button falls through and
        // is swallowed.
        if (closeBtn != null && closeBtn.contains(mx, my)) { close(); return true; }
        if (backBtn != null && backBtn.contains(mx, my) && history.canBack()) {
            back();
            return true;
        }
        if (fwdBtn != null && fwdBtn.contains(mx, my) && history.canForward()) {
            forward();
            return true;
        }
        if (footerLink != null && footerLink.contains(mx, my) && page != null) {
            // The footer link does not open anything itself; it only arms the confirm strip with
            // the page's source URL.
            pendingExternalUrl = page.sourceUrl();
            return true;
        }
        if (state == State.ERROR && retryBtn != null && retryBtn.contains(mx, my)
                && errorRetryTitle != null) {
            // Retry passes pushHistory false and reloads from scroll 0 with no anchor.
            int gen = beginNavigation(errorRetryTitle, false);
            OpenWikiAction.load(errorRetryTitle, gen, 0, null);
            return true;
        }

        if (state == State.READY) {
            // Must stay identical to the content rect built in render, or link hits will be
            // offset.
            Rect content = new Rect(p.x() + 1, p.y() + TITLE_BAR_H + 1,
                    p.w() - 2, p.h() - TITLE_BAR_H - FOOTER_H - 2);
            LinkTarget link = panel.mouseClicked(content, mx, my);
            // Clicks on non-link content return null and are still consumed.
            if (link != null) onLinkClicked(link);
        }
        return true;
    }

    public static boolean handleKeyPress(class_11908 event) {
        if (state == State.CLOSED) return false;
        // Escape dismisses the confirm strip first; only a second press closes the reader.
        if (event.comp_4795() == GLFW.GLFW_KEY_ESCAPE) {
            if (pendingExternalUrl != null) pendingExternalUrl = null;
            else close();
        } else if (event.comp_4795() == GLFW.GLFW_KEY_BACKSPACE) {
            back();
        }
        return true;
    }

    public static boolean handleScroll(class_437 screen, double mouseX, double mouseY, double horizontal,
                                       double vertical) {
        if (state == State.CLOSED) return false;
        // Scrolling outside READY is swallowed without effect.
        if (state == State.READY) panel.scrollBy(vertical);
        return true;
    }

    public static boolean handleMouseDrag(class_437 screen, class_11909 event,
                                          double dragX, double dragY) {
        if (state == State.CLOSED) return false;
        // Only the vertical position is passed, and drags that did not start on the scrollbar
        // thumb are ignored.
        if (panel.isDraggingThumb()) panel.mouseDragged(event.comp_4799());
        return true;
    }

    public static boolean handleMouseRelease(class_437 screen, class_11909 event) {
        if (state == State.CLOSED) return false;
        // Released in any open state so a thumb drag begun before a state change still ends.
        panel.mouseReleased();
        return true;
    }

    /** Client tick: close once no screen has been open for more than 5 ticks. */
    public static void tick() {
        if (state == State.CLOSED) return;
        if (class_310.method_1551().field_1755 == null) {
            // Example: the sixth consecutive tick with no screen closes the reader.
            if (++ticksWithoutScreen > 5) close();
        } else {
            ticksWithoutScreen = 0;
        }
    }

    // ==== navigation plumbing ====

    private static void onLinkClicked(LinkTarget link) {
        switch (link) {
            // An empty anchor becomes null so the new page opens without an anchor target.
            case LinkTarget.Internal i ->
                    navigateToTitle(i.title(), i.anchor().isEmpty() ? null : i.anchor());
            // Same-page anchors scroll the panel without a fetch or history entry.
            case LinkTarget.Anchor a -> panel.scrollToAnchor(a.anchor());
            case LinkTarget.External e -> pendingExternalUrl = e.url();
        }
    }

    private static synchronized void back() {
        // Does not use beginNavigation, because the current page goes onto the forward stack
        // instead of clearing it.
        if (!history.canBack() || state == State.CLOSED) return;
        if (state == State.READY && page != null) {
            history.pushForward(new PageHistory.PageRef(page.title(), panel.scrollY()));
        }
        PageHistory.PageRef ref = history.popBack();
        state = State.LOADING;
        loadingName = ref.title();
        int gen = ++generation;
        // The saved scroll from the history entry is passed so the page reopens where it was left.
        OpenWikiAction.load(ref.title(), gen, ref.scrollY(), null);
    }

    /**
     * Mirror of back: the current page goes onto the back stack and the forward entry is loaded.
     */
    private static synchronized void forward() {
        if (!history.canForward() || state == State.CLOSED) return;
        if (state == State.READY && page != null) {
            history.pushBack(new PageHistory.PageRef(page.title(), panel.scrollY()));
        }
        PageHistory.PageRef ref = history.popForward();
        state = State.LOADING;
        loadingName = ref.title();
        int gen = ++generation;
        OpenWikiAction.load(ref.title(), gen, ref.scrollY(), null);
    }

    private static void browse(String url) {
        SkyBookClient.LOGGER.info("[SkyBook] opening {}", url);
        // The launch runs on the NET executor so the click handler returns at once; a failure is
        // only logged.
        CompletableFuture.runAsync(() -> class_156.method_668().method_670(url), SkyBookExecutors.NET)
                .exceptionally(e -> {
                    SkyBookClient.LOGGER.error("[SkyBook] failed to open browser", e);
                    return null;
                });
    }
}
