/*
 * Runs tasks on one shared cached thread pool, which reuses idle threads and creates new ones
 * without limit when all are busy.
 */
package app.raldelin.io.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadExecutor {
    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public static void doBackground(Runnable runnable) {
        executor.execute(runnable);
    }
}
