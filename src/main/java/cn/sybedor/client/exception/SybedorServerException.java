/*
 * Checked exception that holds an error status and its text; the message joins the two, so code
 * 404 with "file not exist" reads "404 file not exist".
 */
package cn.sybedor.client.exception;

/** An error answer of the server. */
public class SybedorServerException extends Exception {
	/** The server's error text (the "msg" field), e.g. "file not exist". */
	public String msg;
	/** The HTTP status. */
	public int code;

	public SybedorServerException(int code, String msg) {
		super(code + " " + msg);
		this.code = code;
		this.msg = msg;
	}
}
