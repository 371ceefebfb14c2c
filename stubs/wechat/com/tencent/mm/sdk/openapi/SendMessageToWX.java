// Stand-in for the WeChat SDK: the share request WxShare fills in.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {
	public static class Req {
		public String transaction;
		public WXMediaMessage message;
		public int scene;

		@Override
		public String toString() {
			return "Req{transaction=" + transaction + ", scene=" + scene + ", message=" + message + "}";
		}
	}
}
