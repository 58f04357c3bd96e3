/*
 * Keeps back and forward stacks of page references, each trimmed from its oldest end once it holds
 * more than 32 entries. Popping an empty ArrayDeque throws NoSuchElementException, so callers
 * check canBack or canForward first.
 */
package dev.nik.skybook.ui;

import java.util.ArrayDeque;
import java.util.Deque;

/**
 * Back / forward stacks of {@link PageRef}s, capped at {@link #CAP} entries each.
 */
public final class PageHistory {
    public record PageRef(String title, int scrollY) {}

    private static final int CAP = 32;
    private final Deque<PageRef> back = new ArrayDeque<>();
    private final Deque<PageRef> forward = new ArrayDeque<>();

    public void pushBack(PageRef ref) {
        // push puts the newest entry at the head, so removeLast drops the oldest.
        back.push(ref);
        while (back.size() > CAP) back.removeLast();
    }

    public void pushForward(PageRef ref) {
        forward.push(ref);
        while (forward.size() > CAP) forward.removeLast();
    }

    public PageRef popBack() {
        return back.pop();
    }

    public PageRef popForward() {
        return forward.pop();
    }

    public void clearForward() {
        forward.clear();
    }

    public void clear() {
        back.clear();
        forward.clear();
    }

    public boolean canBack() {
        return !back.isEmpty();
    }

    public boolean canForward() {
        return !forward.isEmpty();
    }
}
