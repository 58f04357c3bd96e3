package dev.nik.skybook.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.class_310;

/** Thread pools for the two distinct kinds of background work we do. */
public final class SkyBookExecutors {
    /** I/O-bound: HTTP fetches. Small pool. */
    public static final ExecutorService NET = Executors.newFixedThreadPool(2, daemon("SkyBook-Net"));

    /** CPU-bound work on a single thread. */
    public static final ExecutorService CPU = Executors.newSingleThreadExecutor(daemon("SkyBook-Cpu"));

    private SkyBookExecutors() {}

    /** Hand a task off to Minecraft's main client thread. Use for ALL Minecraft state mutation. */
    public static void onMainThread(Runnable task) {
        class_310.method_1551().execute(task);
    }

    private static ThreadFactory daemon(String name) {
        // The counter is per factory, so each pool numbers its own threads from 1, for example
        // SkyBook-Net-1 and SkyBook-Net-2.
        AtomicInteger n = new AtomicInteger(1);
        return r -> {
            Thread t = new Thread(r, name + "-" + n.getAndIncrement());
            // These threads are never joined, so any task still running at exit is dropped.
            t.setDaemon(true); // don't keep the JVM alive on shutdown
            return t;
        };
    }
}
