/*
 * A thread pool whose submit methods wrap work in PriorityTask, so that a PriorityBlockingQueue
 * can order the waiting tasks. PriorityBlockingQueue needs Comparable elements, and the newTaskFor
 * overrides supply them. execute() with a plain Runnable skips these overrides, so such a Runnable
 * must itself be Comparable once it has to wait in the queue.
 */
package com.jx.android.elephant.live.helper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class PriorityThreadPoolExecutors extends ThreadPoolExecutor {

	public PriorityThreadPoolExecutors(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
	}

	public PriorityThreadPoolExecutors(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory);
	}

	public PriorityThreadPoolExecutors(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, handler);
	}

	public PriorityThreadPoolExecutors(int corePoolSize, int maximumPoolSize, long keepAliveTime, TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory, RejectedExecutionHandler handler) {
		super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory, handler);
	}

	/**
	 * Submitted callables and runnables reach the queue only through these wrappers, and their
	 * comparison then delegates to the wrapped object.
	 */
	@Override
	protected <T> RunnableFuture<T> newTaskFor(Callable<T> callable) {

		return new PriorityTask<T>(callable);
	}

	@Override
	protected <T> RunnableFuture<T> newTaskFor(Runnable runnable, T value) {
		return new PriorityTask<T>(runnable, value);
	}


	public static ExecutorService newFixedThreadPool(int nThreads) {
		// Core and maximum size are equal and the queue is unbounded, so at most nThreads workers
		// run and every extra task waits in priority order. A task that arrives while fewer than
		// nThreads workers exist starts at once, with no ordering.
		return new PriorityThreadPoolExecutors(nThreads, nThreads,
				0L, TimeUnit.MILLISECONDS,
				new PriorityBlockingQueue<Runnable>());
	}

}
