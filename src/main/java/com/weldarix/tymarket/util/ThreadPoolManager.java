/*
 * Holds one process-wide fixed pool of five worker threads. getInstance creates it lazily under
 * the class lock, and excute queues work on it, where tasks beyond the five running ones wait
 * their turn.
 */
package com.weldarix.tymarket.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One shared pool of worker threads for the network and image work of the protocol service.
 */
public class ThreadPoolManager {
    private static final int POOL_SIZE = 5;

    private static ThreadPoolManager instance = null;

    private ExecutorService mExecutor;

    private ThreadPoolManager() {
        mExecutor = Executors.newFixedThreadPool(POOL_SIZE);
    }

    public static synchronized ThreadPoolManager getInstance() {
        if (instance == null) {
            instance = new ThreadPoolManager();
        }
        return instance;
    }

    /**
     * A null task is dropped here; ExecutorService.execute would throw NullPointerException for
     * it.
     */
    public void excute(Runnable runnable) {
        if (runnable != null) {
            mExecutor.execute(runnable);
        }
    }
}
