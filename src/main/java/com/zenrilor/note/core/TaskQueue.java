package com.zenrilor.note.core;

/**
 * Transfer bookkeeping of one CloudSyncManager: how many queued SyncTasks have not finished yet,
 * and the lock that makes its TaskRunners take turns.
 */
final class TaskQueue {
	final CloudSyncManager owner;
	final Object runLock = new Object();
	private int pending = 0;

	TaskQueue(CloudSyncManager owner, CloudSyncManager manager) {
		this.owner = owner;
	}

	final synchronized void add(int count) {
		pending += count;
	}

	final synchronized void done() {
		if (pending > 0)
			pending--;
	}

	final synchronized int pendingCount() {
		return pending;
	}
}
