/*
 * Holder for a key and a secret, stored exactly as given, nulls included.
 */
package cn.sybedor.client.session;

/** A key/secret pair (OAuth consumer or token). */
public class Token {
	public String key;
	public String secret;

	public Token(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
