/*
 * A FutureTask that can sit in a priority queue. It keeps the wrapped Callable or Runnable and
 * takes its order from that object.
 */
package com.jx.android.elephant.live.helper;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public class PriorityTask<V> extends FutureTask<V> implements Comparable<PriorityTask<V>>
{
	/**
	 * 存储的是FutureTask的属主，Runnable或者Callable
	 */
	private Object mObject;
	/**
	 * 存储的是该Task的优先级
	 */
	protected Integer mPriority;
	
	public PriorityTask(Callable<V> callable)
	{
		super(callable);
		mObject = callable;
	}
	
	public PriorityTask(Runnable runnable,V result)
	{
		super(runnable,result);
		mObject = runnable;
	}

	@Override
	public int compareTo(PriorityTask<V> another)
	{
		// Compares as 0 when both are the same task, or when the wrapped objects differ in class
		// or are not Comparable. When the other task is null, this task sorts before it.
		int ret = 0;
		//判断不是一个对象
		if(this != another)
		{
			if(another == null)
			{
				ret = -1;
			}
			else
			{
				if (mObject != null
						&& another.mObject != null
						&& mObject.getClass().equals(another.mObject.getClass())
								&& mObject instanceof Comparable)
				{
					ret = ((Comparable) mObject).compareTo(another.mObject);
				}
			}
		}
		return ret;
	}

}
