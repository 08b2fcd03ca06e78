/*
 * Callback a caller implements to get the success result, a failure with code and exception, and
 * progress that may stop the transfer.
 */
package cn.sybedor.android.sdk.net;

/**
 * Result of an asynchronous KPOpenAPI call; called on the worker thread.
 */
public interface KPCallback {
	void onSuccess(Object result);

	/** info is the readable error text. */
	void onFail(int code, KPException e, String info);

	/** @return true to go on, false to stop the transfer */
	boolean onProgress(long count, long total);
}
