// Stand-in for the Box SDK's OAuth data message (com.box.boxjavalibv2.authorization.OAuthDataMessage):
// carries the token of a finished sign-in.
package com.box.boxjavalibv2.authorization;

import com.box.boxjavalibv2.dao.BoxOAuthToken;
import com.box.boxjavalibv2.interfaces.IAuthFlowMessage;

public final class OAuthDataMessage implements IAuthFlowMessage {
	private final BoxOAuthToken token;

	public OAuthDataMessage(BoxOAuthToken token) {
		this.token = token;
	}

	/** The token. */
	public BoxOAuthToken getData() {
		return token;
	}
}
