/*
 * Counts tasks announced but not finished: a runner adds its whole list before it starts and calls
 * done once per task.
 */
package com.zenrilor.note.core;

/**
 * Transfer bookkeeping of one CloudSyncManager: how many queued SyncTasks have not finished yet,
 * and the lock that makes its TaskRunners take turns.
 */
final class TaskQueue {
	final Object runLock = new Object();
	private int pending = 0;

	/** CloudSyncManager hands itself in twice; the queue keeps no reference to it. */
	TaskQueue(CloudSyncManager owner, CloudSyncManager manager) {
	}

	final synchronized void add(int count) {
		pending += count;
	}

	final synchronized void done() {
		// The count never goes below zero, so an extra done leaves it at 0.
		if (pending > 0)
			pending--;
	}

	final synchronized int pendingCount() {
		return pending;
	}
}
