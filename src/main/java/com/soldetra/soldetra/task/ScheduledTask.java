package com.soldetra.soldetra.task;

/**
 * 表示一定期执行的工作，提供一个工作接口
 */
public abstract class ScheduledTask {

    final String TAG = getClass().getName();
	
	/**
	 * 此函数是否到时机执行，非线程安全
	 * @param currentTime 当前的tick计数
	 * @return 是否需要执行 
	 */
	public abstract boolean isDue(int currentTime);
	
	/**
	 * 执行任务，非线程安全
	 */
	public abstract void execute();
}
