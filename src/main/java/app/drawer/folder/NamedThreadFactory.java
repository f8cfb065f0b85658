/*
 * Each factory keeps its own counter, so its first thread gets the number 1. The threads are
 * daemons, so searches still running do not keep the process from exiting.
 */
package app.drawer.folder;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Names the Sesame search threads, e.g. "sesame-search-1".
 */
public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger count = new AtomicInteger();

    @Override
    public Thread newThread(Runnable r) {
        Thread thread = new Thread(r, "sesame-search-" + count.incrementAndGet());
        thread.setDaemon(true);
        return thread;
    }
}
