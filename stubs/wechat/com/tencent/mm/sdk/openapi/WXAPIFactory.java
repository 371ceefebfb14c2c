// Stand-in for the WeChat SDK: makes an API handle that acts as an installed WeChat app; registering and sending succeed and the last request sent through any handle is kept, as the phone's WeChat app would receive it.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(appId);
	}

	private static SendMessageToWX.Req sLastReq;

	private static class StandInApi implements IWXAPI {
		private String mAppId;
		private boolean mRegistered;

		StandInApi(String appId) {
			mAppId = appId;
		}

		public boolean registerApp(String appId) {
			mAppId = appId;
			mRegistered = true;
			return true;
		}

		public boolean isWXAppInstalled() {
			return true;
		}

		public boolean sendReq(SendMessageToWX.Req req) {
			if (!mRegistered || req == null || req.message == null) {
				return false;
			}
			synchronized (WXAPIFactory.class) {
				sLastReq = req;
			}
			return true;
		}

		public SendMessageToWX.Req getLastReq() {
			synchronized (WXAPIFactory.class) {
				return sLastReq;
			}
		}
	}
}
