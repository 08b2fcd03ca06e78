/*
 * Caps pooled connections at six for every route, whatever the host, through Apache HttpClient's
 * ConnPerRoute hook.
 */
package com.taldador.webauth;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class MaxConnPerRoute implements ConnPerRoute {
	
	public final int getMaxForRoute(HttpRoute route) {
		return 6;
	}
	
}
