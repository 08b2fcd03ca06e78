/*
 * Runs one shared background thread for a PooledConnManager. Every 30 seconds it closes expired
 * connections and those idle for more than 25 seconds, and it stops once the pool holds no
 * connections.
 */
package com.taldador.webauth;

import java.util.concurrent.TimeUnit;

/**
 * 定期关闭过期和空闲的连接，连接池为空时结束。
 */
class IdleConnectionReaper extends Thread {
	private final PooledConnManager connManager;
	private final int idleTimeoutSeconds;
	private final int intervalSeconds;
	private static IdleConnectionReaper instance = null;
	
	private IdleConnectionReaper(PooledConnManager cm) {
		this.connManager = cm;
		this.idleTimeoutSeconds = 25;
		this.intervalSeconds = 30;
	}
	
	/**
	 * 静态同步方法，如果原来的为空，则重新建立一个IdleConnectionReaper的线程，并启动这个线程。
	 * @param cm
	 */
	public synchronized static void ensureStarted(PooledConnManager cm) {
		if (instance == null) {
			instance = new IdleConnectionReaper(cm);
			instance.start();
		}
	}
	
	@Override
	public void run() {
		try {
			while (true) {
				synchronized (this) {
					wait(this.intervalSeconds * 1000);
				}
				this.connManager.closeExpiredConnections();
				this.connManager.closeIdleConnections(this.idleTimeoutSeconds, TimeUnit.SECONDS);
				// This takes the class lock, the same lock ensureStarted uses, so the empty check
				// and the clearing of instance happen as one step. A request arriving now either
				// finds the old thread still running or starts a fresh one.
				synchronized (IdleConnectionReaper.class) {
					if (this.connManager.getConnectionsInPool() == 0) {
						instance = null;
						return;
					}
				}
			}
		} catch (InterruptedException interrupted) {
			instance = null;
		}
	}
	
}
