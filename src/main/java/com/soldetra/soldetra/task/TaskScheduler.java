/*
 * Runs NetworkStateTask and then ServerPingTask on one background thread after each 1000 ms sleep,
 * passing a tick counter that starts at -10. The constructor builds the list and the thread, and
 * start launches the thread if it is not alive. stop sets a volatile flag that is checked after
 * each sleep and before each task, so shutdown can take up to one tick.
 */
package com.soldetra.soldetra.task;

import com.soldetra.soldetra.server.LogUploader;
import com.soldetra.soldetra.ui.MyApplication;

import java.util.ArrayList;

public class TaskScheduler {

    final String TAG = getClass().getName();
	
	final int initialTick = -10; //第一次工作不准备立刻响应
	final int tickMillis = 1000; //每1秒为一个tick
	
	ArrayList<ScheduledTask> tasks = new ArrayList<ScheduledTask>();
	
	Thread thread = null;
	volatile boolean stopped = false;
	
	public TaskScheduler() {
		initTasks();
		createThread();
	}
	
	public synchronized void start() {
		if(!thread.isAlive()) {
			thread.start();
		}
	}
	
	public void stop() {
		stopped = true;
	}
	
	private void initTasks() {
		tasks.clear();
		tasks.add(new NetworkStateTask());
        tasks.add(new ServerPingTask());
	}
	
	private void createThread() {
		thread = new Thread(new Runnable() {
			public void run() {
				int currentTick = initialTick;
				
				while(!stopped) {
					try {
						Thread.sleep(tickMillis);
						if(stopped) {
							return;
						}
						
						runTasks(currentTick++);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	
	private void runTasks(int currentTick) {
		int size = tasks.size();
		for(int i=0; i<size; i++) {
			try {
				if(stopped) {
					return;
				}
				
				if(tasks.get(i).isDue(currentTick)) {
					tasks.get(i).execute();
				}
			} catch (Exception e) {
                // A failing task is logged, and the remaining tasks in the same tick still run.
                LogUploader.logInfo(MyApplication.getAppContext(), TAG, "work", e.getMessage());
			}
		}
	}
}
