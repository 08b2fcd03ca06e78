/*
 * Callbacks that a transfer reports to: its start, progress counts against a total, and its end;
 * the processing callback can ask the transfer to stop.
 */
package cn.sybedor.client.http;

/** Progress of a transfer. */
public interface ProgressListener {
	void started();

	void completed();

	/** Milliseconds between two processing calls. */
	int getUpdateInterval();

	/** @return true to go on, false to stop the transfer */
	boolean processing(long count, long total);
}
