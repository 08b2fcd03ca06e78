// Stand-in for the Tencent QQ sign-in SDK (com.tencent.tauth, a vendor jar that cannot be had): the answer of an open API call.
package com.tencent.tauth.http;

public interface Callback {
	void onSuccess(String result);

	void onFail(String error);
}
