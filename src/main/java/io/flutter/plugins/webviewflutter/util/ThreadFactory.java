/*
 * Hands out one shared I/O thread pool; the nested holder class creates it on first use, and each
 * call returns the same executor.
 */
package io.flutter.plugins.webviewflutter.util;

import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class ThreadFactory {
    public static ThreadPoolExecutor createRefreshExecutor() {
        return IoThreadPool.ioExecutorService;
    }

    public static class IoThreadPool {
        /**
         * With zero core threads, tasks queue first; more threads, up to 20, start only when the
         * 20-slot queue is full, and once both are full the oldest queued task is dropped. Idle
         * threads exit after 60 seconds.
         */
        private static final ThreadPoolExecutor ioExecutorService = new ThreadPoolExecutor(0, 20, 60L, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(20), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
    }
}
