// Replaces part of the missing cn.sybedor.client library: a network failure.
package cn.sybedor.client.exception;

import java.io.IOException;

public class SybedorIOException extends IOException {
	public SybedorIOException(Throwable cause) {
		super(cause);
	}
}
