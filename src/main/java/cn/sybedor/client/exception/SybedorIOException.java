/*
 * Wraps a lower-level failure as an IOException and keeps it as the cause.
 */
package cn.sybedor.client.exception;

import java.io.IOException;

/** A network failure. */
public class SybedorIOException extends IOException {
	public SybedorIOException(Throwable cause) {
		super(cause);
	}
}
