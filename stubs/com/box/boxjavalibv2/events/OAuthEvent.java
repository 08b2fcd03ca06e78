// Stand-in for the Box SDK's OAuth events (com.box.boxjavalibv2.events.OAuthEvent).
package com.box.boxjavalibv2.events;

import com.box.boxjavalibv2.interfaces.IAuthEvent;

public enum OAuthEvent implements IAuthEvent {
	/** A sign-in produced a token. */
	OAUTH_CREATED
}
