// Replaces part of the missing cn.sybedor.client library: the server refused the token (HTTP 401).
package cn.sybedor.client.exception;

public class SybedorAuthExpiredException extends Exception {
	public SybedorAuthExpiredException(String msg) {
		super(msg);
	}
}
