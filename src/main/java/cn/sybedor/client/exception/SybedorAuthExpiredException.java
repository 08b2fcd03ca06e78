/*
 * Checked exception that carries the server's message when a request is refused for its token.
 */
package cn.sybedor.client.exception;

/** The server refused the token (HTTP 401). */
public class SybedorAuthExpiredException extends Exception {
	public SybedorAuthExpiredException(String msg) {
		super(msg);
	}
}
