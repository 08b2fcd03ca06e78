/*
 * Fill tasks, onFinished and label before calling start, because start counts the list and run
 * uses the queue start fetched.
 */
package com.zenrilor.note.core;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Runs a list of SyncTasks one after another on its own thread, then posts onFinished to the UI
 * thread (it may touch views). Runners of one manager take turns, so their transfers never overlap.
 */
final class TaskRunner extends Thread {
	private final CloudSyncManager manager;
	private TaskQueue queue = null;

	List tasks = new ArrayList();
	Runnable onFinished = null;
	String label = "";

	TaskRunner(CloudSyncManager owner, CloudSyncManager manager) {
		this.manager = manager;
	}

	@Override
	public synchronized void start() {
		// Counting here, before the thread runs, makes pendingCount include these tasks as soon as
		// start returns, even while the thread still waits for runLock.
		queue = manager.getTaskQueue();
		queue.add(tasks.size());
		super.start();
	}

	@Override
	public void run() {
		setName("TaskRunner " + label);
		// The lock is held for the whole list, so a runner started later waits until every task
		// here has run.
		synchronized (queue.runLock) {
			for (Iterator iter = tasks.iterator(); iter.hasNext();) {
				SyncTask task = (SyncTask) iter.next();
				try {
					task.execute();
				} catch (Exception e) {
					Log.e("TaskRunner", label + ": " + e);
				} finally {
					// In finally so a task that throws still lowers the count by one.
					queue.done();
				}
			}
		}
		Log.d("TaskRunner done", label + " " + tasks.size());
		if (onFinished != null)
			new Handler(Looper.getMainLooper()).post(onFinished);
	}
}
