/*
 * Connection-pool limit that allows up to 32 connections for every HTTP route.
 */
package cn.sybedor.android.kss.appmaster;

import org.apache.http.conn.params.ConnPerRoute;
import org.apache.http.conn.routing.HttpRoute;

final class MaxConnPerRoute implements ConnPerRoute {

    @Override
    public final int getMaxForRoute(HttpRoute httpRoute) {
        return 32;
    }
}
