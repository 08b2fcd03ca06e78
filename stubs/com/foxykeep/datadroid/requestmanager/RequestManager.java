/* Stand-in for DataDroid's RequestManager (of the fork the app was built against: its error callbacks take
 * no arguments). execute(Request, RequestListener) runs the request's operation on the worker pool of the
 * given RequestService subclass and calls the listener back on the main looper. The work runs in-process
 * through an instance of the service class (see RequestService for why it is not started with
 * startService). */
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.foxykeep.datadroid.service.RequestService;

public abstract class RequestManager {
	/** Gets the outcome of a request. All calls arrive on the main thread. */
	public interface RequestListener {
		/** The request finished; data is the Bundle the operation returned (may be null). */
		void onRequestFinished(Request request, Bundle data);

		/** A connection error (the server could not be reached). */
		void onRequestConnectionError();

		/** A data error (the operation failed or threw). */
		void onRequestDataError();

		/** A custom error (the operation threw CustomRequestException). */
		void onRequestCustomError();
	}

	private final Context context;
	private final RequestService worker;

	protected RequestManager(Context context, Class<? extends RequestService> serviceClass) {
		Context app = context.getApplicationContext();
		this.context = app != null ? app : context;
		try {
			worker = serviceClass.newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
		}
	}

	/** Executes the request; listener (may be null) is called on the main thread. */
	public final void execute(Request request, RequestListener listener) {
		worker.execute(context, request, listener == null ? null : new Receiver(request, listener), null);
	}

	/** Gets the outcome on the worker thread and posts it to the listener on the main looper. */
	private static final class Receiver extends ResultReceiver {
		private final Handler main = new Handler(Looper.getMainLooper());
		private final Request request;
		private final RequestListener listener;

		Receiver(Request request, RequestListener listener) {
			super(null);
			this.request = request;
			this.listener = listener;
		}

		@Override
		protected void onReceiveResult(final int code, final Bundle data) {
			main.post(new Runnable() {
				@Override
				public void run() {
					deliver(code, data);
				}
			});
		}

		void deliver(int code, Bundle data) {
			switch (code) {
			case RequestService.FINISHED:
				listener.onRequestFinished(request, data);
				break;
			case RequestService.CONNECTION_ERROR:
				listener.onRequestConnectionError();
				break;
			case RequestService.CUSTOM_ERROR:
				listener.onRequestCustomError();
				break;
			default:
				listener.onRequestDataError();
			}
		}
	}
}
