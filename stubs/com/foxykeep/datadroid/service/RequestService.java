/* Stand-in for DataDroid's multi-threaded RequestService (of the fork the app was built against).
 * Subclasses map a request type to an operation (getOperationForType) and size the worker pool
 * (getMaximumNumberOfThreads), which all instances of the subclass share; the outcome goes back through
 * a ResultReceiver (RequestManager's posts to the main looper). RequestManager drives it in-process, so
 * requests run without the service being started (Robolectric never creates services started with
 * startService, and Android 8+ refuses background starts from timer tasks). Started as a real service
 * with the extras EXTRA_REQUEST and EXTRA_RECEIVER it does the same work. */
package com.foxykeep.datadroid.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;
import android.os.ResultReceiver;
import android.util.Log;

import com.foxykeep.datadroid.exception.CustomRequestException;
import com.foxykeep.datadroid.requestmanager.Request;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class RequestService extends Service {
	/** Does the work of one request on a worker thread and returns the result Bundle. */
	public interface Operation {
		Bundle execute(Context context, Request request) throws CustomRequestException;
	}

	public static final String EXTRA_REQUEST = "com.foxykeep.datadroid.extra.request";
	public static final String EXTRA_RECEIVER = "com.foxykeep.datadroid.extra.receiver";
	/** Result codes sent to the ResultReceiver. */
	public static final int FINISHED = 0, CONNECTION_ERROR = 1, DATA_ERROR = 2, CUSTOM_ERROR = 3;

	private static final Map<Class<?>, ExecutorService> pools = new HashMap<Class<?>, ExecutorService>();
	private final AtomicInteger running = new AtomicInteger();
	private volatile int lastStartId;

	/** The operation for a request type (null when unknown). */
	public abstract Operation getOperationForType(int requestType);

	/** Maximum number of worker threads. */
	protected int getMaximumNumberOfThreads() {
		return 1;
	}

	/** Builds the result of a request whose operation threw the custom exception. */
	protected Bundle onCustomRequestException(Request request, CustomRequestException exception) {
		return null;
	}

	private ExecutorService pool() {
		synchronized (pools) {
			ExecutorService pool = pools.get(getClass());
			if (pool == null) {
				final String name = getClass().getSimpleName();
				pool = Executors.newFixedThreadPool(Math.max(1, getMaximumNumberOfThreads()), new ThreadFactory() {
					private int n;

					@Override
					public synchronized Thread newThread(Runnable r) {
						Thread t = new Thread(r, name + "-" + (++n));
						t.setDaemon(true);
						return t;
					}
				});
				pools.put(getClass(), pool);
			}
			return pool;
		}
	}

	/** Runs the request's operation on a worker thread, sends the outcome to receiver, then runs done. */
	public final void execute(final Context context, final Request request, final ResultReceiver receiver,
			final Runnable done) {
		pool().execute(new Runnable() {
			@Override
			public void run() {
				int code = FINISHED;
				Bundle data = null;
				try {
					Operation operation = getOperationForType(request.getRequestType());
					if (operation == null)
						throw new IllegalArgumentException("no operation for request type " + request.getRequestType());
					data = operation.execute(context, request);
				} catch (CustomRequestException e) {
					code = CUSTOM_ERROR;
					data = onCustomRequestException(request, e);
				} catch (Throwable t) {
					code = DATA_ERROR;
					for (Throwable c = t; c != null; c = c.getCause())
						if (c instanceof IOException)
							code = CONNECTION_ERROR;
					Log.w("RequestService", request + " failed", t);
				}
				try {
					if (receiver != null)
						receiver.send(code, data);
				} finally {
					if (done != null)
						done.run();
				}
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		lastStartId = startId;
		Request request = intent == null ? null : (Request) intent.getParcelableExtra(EXTRA_REQUEST);
		if (request == null) {
			if (running.get() == 0)
				stopSelf(startId);
			return START_NOT_STICKY;
		}
		running.incrementAndGet();
		execute(getApplicationContext(), request, (ResultReceiver) intent.getParcelableExtra(EXTRA_RECEIVER),
				new Runnable() {
					@Override
					public void run() {
						if (running.decrementAndGet() == 0)
							stopSelf(lastStartId);
					}
				});
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
