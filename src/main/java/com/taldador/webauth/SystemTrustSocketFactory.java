/*
 * An Apache HTTP client SSL socket factory whose sockets come from its own TLS context, so server
 * chains are checked against the system's default trust store. Attachment registers it for https
 * on port 443.
 */
package com.taldador.webauth;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

final class SystemTrustSocketFactory extends SSLSocketFactory {
	/**
	 * Created before the constructor body runs; getInstance can throw NoSuchAlgorithmException,
	 * which the constructor declares.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");
	
	public SystemTrustSocketFactory(KeyStore keyStore) throws KeyManagementException, KeyStoreException, NoSuchAlgorithmException, UnrecoverableKeyException {
		super(keyStore);
		// Server chains are checked by SystemTrustManager. Null key managers and a null random source
		// leave the provider defaults.
		this.sslContext.init(null, new TrustManager[] { new SystemTrustManager(this) }, null);
	}
	
	@Override
	public final Socket createSocket() throws IOException {
		// Sockets come from sslContext rather than the superclass context, so SystemTrustManager
		// applies to them.
		return this.sslContext.getSocketFactory().createSocket();
	}
	
	@Override
	public final Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
		// Layers TLS over a socket that is already connected, for the given host and port; with
		// autoClose, closing the TLS socket also closes that socket.
		return this.sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
	}
	
}
