/*
 * Runs background tasks on one shared cached pool, which creates threads as needed and reuses idle
 * ones.
 */
package net.cybelia.guess.movie.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 后台线程池
 */
public class ThreadPoolUtils {

    private static final ExecutorService mExecutor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        mExecutor.execute(runnable);
    }
}
