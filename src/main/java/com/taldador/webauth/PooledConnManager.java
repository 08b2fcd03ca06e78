/*
 * Thread-safe pooled connection manager that makes sure the idle-connection reaper thread is
 * running before each connection request.
 */
package com.taldador.webauth;

import org.apache.http.conn.ClientConnectionRequest;
import org.apache.http.conn.routing.HttpRoute;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.HttpParams;

final class PooledConnManager extends ThreadSafeClientConnManager {
	public PooledConnManager(HttpParams params, SchemeRegistry schreg) {
		super(params, schreg);
	}
	
	@Override	
	public final ClientConnectionRequest requestConnection(HttpRoute route, Object state) {
		// 请求连接时确保空闲连接回收线程已启动
		IdleConnectionReaper.ensureStarted(this);
		// The check runs on every request because the reaper exits when the pool empties, so the
		// next request has to start it again.
		return super.requestConnection(route, state);
	}
	
}
