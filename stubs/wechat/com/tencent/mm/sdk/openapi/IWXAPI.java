// Stand-in for the WeChat SDK: the API handle WxShare registers and sends requests through.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {
	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);

	// Stand-in only: the last request the WeChat app received from this phone, or null.
	SendMessageToWX.Req getLastReq();
}
