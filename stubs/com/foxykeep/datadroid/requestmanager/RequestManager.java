/* Stand-in for DataDroid's RequestManager (the obfuscated fork the app was built against). a(Request, c)
 * (= execute) runs the request's operation on the worker pool of the given RequestService subclass and
 * calls the listener back on the main looper. The work runs in-process through an instance of the service
 * class (see RequestService for why it is not started with startService). */
package com.foxykeep.datadroid.requestmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.foxykeep.datadroid.service.RequestService;

public abstract class RequestManager {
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
	public final void a(Request request, c listener) {
		worker.execute(context, request, listener == null ? null : new Receiver(request, listener), null);
	}

	/** Gets the outcome on the worker thread and posts it to the listener on the main looper. */
	private static final class Receiver extends ResultReceiver {
		private final Handler main = new Handler(Looper.getMainLooper());
		private final Request request;
		private final c listener;

		Receiver(Request request, c listener) {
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
				listener.a(request, data);
				break;
			case RequestService.CONNECTION_ERROR:
				listener.a();
				break;
			case RequestService.CUSTOM_ERROR:
				listener.c();
				break;
			default:
				listener.b();
			}
		}
	}
}
