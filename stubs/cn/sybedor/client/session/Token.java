// Replaces part of the missing cn.sybedor.client library: a key/secret pair (OAuth consumer or token).
package cn.sybedor.client.session;

public class Token {
	public String key;
	public String secret;

	public Token(String key, String secret) {
		this.key = key;
		this.secret = secret;
	}
}
