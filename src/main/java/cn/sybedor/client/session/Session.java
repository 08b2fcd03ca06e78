/*
 * Holds a signed session's consumer pair, its access token pair (which starts empty) and the root
 * that requests work under.
 */
package cn.sybedor.client.session;

/** The state of a signed session. */
public class Session {
	public Token consumer;
	/** Empty until a token is set or obtained. */
	public Token token = new Token("", "");
	/** "app_folder" (the application's folder) or "sybedor" (the whole disk). */
	public String root = "app_folder";

	public Session(String consumerKey, String consumerSecret) {
		consumer = new Token(consumerKey, consumerSecret);
	}
}
