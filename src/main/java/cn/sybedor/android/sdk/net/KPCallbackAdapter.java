/*
 * Forwards each KPCallback event to an optional inner callback and drops it when none is set, and
 * exposes a ProgressListener built around this adapter.
 */
package cn.sybedor.android.sdk.net;

import cn.sybedor.client.http.ProgressListener;

/**
 * 回调适配器，将回调转发给KPCallback
 *
 */
public class KPCallbackAdapter implements KPCallback {
	
	private ProgressListener progressListener;
	
	private KPCallback callback;
	
	public KPCallbackAdapter(){
		// Both constructors pass through here, so the progress listener is set even without a
		// callback.
		progressListener = new ProgressCallbackListener(this);
	}
	
	public KPCallbackAdapter(KPCallback callback){
		this();
		this.callback = callback;
	}
	
	public ProgressListener getProgressListener() {
		return this.progressListener;
	}

	public void onFail(int code, KPException e, String authToken) {
		if(callback!=null){
			callback.onFail(code, e, authToken);
		}

	}

	public boolean onProgress(long totalSize, long progress) {
		// With no inner callback, progress always answers true.
		return callback!=null?callback.onProgress(totalSize, progress):true;
	}

	public void onSuccess(Object result) {
		if(callback!=null){
			callback.onSuccess(result);
		}
	}

}
