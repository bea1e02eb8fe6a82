package com.jx.android.elephant.components;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 线程池：executeTask 用于一般后台任务，executeIO 用于读写文件等 IO 任务
 */
public class PoolManager {

    private static final ExecutorService TASK_POOL = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()));
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool();

    public static void executeTask(Runnable task) {
        if (task != null) {
            TASK_POOL.execute(task);
        }
    }

    public static void executeIO(Runnable task) {
        if (task != null) {
            IO_POOL.execute(task);
        }
    }
}
