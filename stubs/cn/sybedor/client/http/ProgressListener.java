// Replaces part of the missing cn.sybedor.client library: progress of a transfer.
package cn.sybedor.client.http;

public interface ProgressListener {
	void started();

	void completed();

	/** Milliseconds between two processing calls. */
	int getUpdateInterval();

	/** @return true to go on, false to stop the transfer */
	boolean processing(long count, long total);
}
