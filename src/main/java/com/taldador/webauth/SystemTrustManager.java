/*
 * Validates server certificate chains by handing them to the platform's default X.509 trust
 * manager, which is looked up once when the object is built. The socket factory passes this
 * manager into its TLS context, so every https connection made through that factory is checked
 * here.
 */
package com.taldador.webauth;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * 使用系统默认的信任库校验服务器证书。
 */
final class SystemTrustManager implements X509TrustManager {
	final SystemTrustSocketFactory factory;
	private final X509TrustManager systemManager;

	/**
	 * Throws if the default algorithm is unavailable or the default trust store cannot be read.
	 */
	SystemTrustManager(SystemTrustSocketFactory factory) throws NoSuchAlgorithmException, KeyStoreException {
		this.factory = factory;
		// A null KeyStore makes the factory load the system's default trust store.
		TrustManagerFactory managerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		managerFactory.init((KeyStore) null);
		// Stays null if the factory offers no X.509 manager.
		X509TrustManager found = null;
		// Keeps the first X509TrustManager that the factory returns.
		for (TrustManager manager : managerFactory.getTrustManagers()) {
			if (manager instanceof X509TrustManager) {
				found = (X509TrustManager) manager;
				break;
			}
		}
		this.systemManager = found;
	}

	public final void checkClientTrusted(
			X509Certificate[] chain,
			String authType) {
	}

	public final void checkServerTrusted(
			X509Certificate[] chain,
			String authType) throws CertificateException {
		// Without a system manager, every server chain is rejected.
		if (systemManager == null) {
			throw new CertificateException("No system trust manager available");
		}
		// Any rejection by the default manager propagates as its CertificateException and fails
		// the handshake.
		systemManager.checkServerTrusted(chain, authType);
	}

	public final X509Certificate[] getAcceptedIssuers() {
		return null;
	}
}
