/*
 * Plain Thread subclass that background jobs extend instead of Thread.
 */
package com.dravolio.mujuren.job.base;

/**
 * @category 后台执行的基础线程
 *
 */
public class JobBaseThread extends Thread {

	public JobBaseThread() {
		super();
	}
	
	public JobBaseThread(Runnable runnable) {
		super(runnable);
	}
}
