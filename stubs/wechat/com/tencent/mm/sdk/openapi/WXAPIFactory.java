// Stand-in for the WeChat SDK: makes an API handle that acts as an installed WeChat app; registering and sending succeed and the last request is kept.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new StandInApi(appId);
	}

	private static class StandInApi implements IWXAPI {
		private String mAppId;
		private boolean mRegistered;
		private SendMessageToWX.Req mLastReq;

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

		public synchronized boolean sendReq(SendMessageToWX.Req req) {
			if (!mRegistered || req == null || req.message == null) {
				return false;
			}
			mLastReq = req;
			return true;
		}

		public synchronized SendMessageToWX.Req getLastReq() {
			return mLastReq;
		}
	}
}
