/* Stand-in for DataDroid's operation (obfuscated as com.foxykeep.datadroid.service.d): does the work of
 * one request on a worker thread and returns the result Bundle. */
package com.foxykeep.datadroid.service;

import android.content.Context;
import android.os.Bundle;

import com.foxykeep.datadroid.a.b;
import com.foxykeep.datadroid.requestmanager.Request;

public interface d {
	Bundle a(Context context, Request request) throws b;
}
