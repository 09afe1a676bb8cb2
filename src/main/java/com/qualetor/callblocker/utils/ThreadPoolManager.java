/*
 * Shares one fixed pool of 10 threads through a lazily created singleton. The volatile field and
 * double-checked lock make concurrent first callers get the same instance. Extra tasks wait in the
 * pool's queue until a thread is free.
 */
package com.qualetor.callblocker.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThreadPoolManager {
    private static volatile ThreadPoolManager instance;
    public final ExecutorService executorService;

    private ThreadPoolManager() {
        executorService = Executors.newFixedThreadPool(10);
    }

    public static ThreadPoolManager getInstance() {
        if (instance == null) {
            synchronized (ThreadPoolManager.class) {
                if (instance == null) {
                    instance = new ThreadPoolManager();
                }
            }
        }
        return instance;
    }
}
