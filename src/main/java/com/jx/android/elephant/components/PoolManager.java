/*
 * Two shared executors created when the class loads: a fixed pool for general tasks and a cached
 * pool for IO, both naming their threads through PoolThreadFactory. executeTask and executeIO
 * ignore null and otherwise hand the runnable to their pool.
 */
package com.jx.android.elephant.components;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 线程池：executeTask 用于一般后台任务，executeIO 用于读写文件等 IO 任务。
 * 线程为守护线程，不会阻止进程退出
 */
public class PoolManager {

    /**
     * Thread count is the processor count but never below 2, so a single-core device still gets
     * two threads; tasks beyond that wait in the fixed pool's unbounded queue.
     */
    private static final ExecutorService TASK_POOL = Executors.newFixedThreadPool(
            Math.max(2, Runtime.getRuntime().availableProcessors()), new PoolThreadFactory("pool-task-"));
    /**
     * The cached pool starts a new thread whenever none is idle and reuses idle ones, so a
     * blocking IO task never waits behind another.
     */
    private static final ExecutorService IO_POOL = Executors.newCachedThreadPool(new PoolThreadFactory("pool-io-"));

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

    private static class PoolThreadFactory implements ThreadFactory {
        private final String mPrefix;
        private final AtomicInteger mCount = new AtomicInteger();

        PoolThreadFactory(String prefix) {
            mPrefix = prefix;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Each factory has its own counter starting at 1, giving names such as pool-task-1,
            // pool-task-2 and pool-io-1.
            Thread thread = new Thread(r, mPrefix + mCount.incrementAndGet());
            thread.setDaemon(true);
            return thread;
        }
    }
}
