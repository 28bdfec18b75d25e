/*
 * Keeps one process-wide cached thread pool behind an eagerly created singleton, so SDK background
 * work shares threads that are made on demand and reused when idle.
 */
package com.meta.android.mpg.mix.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's shared background executor.
 */
public final class ThreadPool {

    private static final ThreadPool INSTANCE = new ThreadPool();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ThreadPool() {
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
