/*
 * Sends a brand or topic subscription request through YoucanClient and turns the reply into true
 * or false. The reply is trimmed and parsed as XML into BaseContentHandler, and that object's
 * isSuccess() decides the result. The two methods differ only in which client call they make.
 */
package viva.reader.util;

import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.BaseContentHandler;
import viva.reader.net.YoucanClient;

public class SubscribeHelper {
	public final static String TYPE_SUBSCRIBE = "0";
	public final static String TYPE_UNSUBSCRIBE = "1";

	public boolean subscribeBrand(String brand_id, String type) {
		boolean isSuccess = false;
		String result = null;
		try {
			// A null reply makes trim() throw, and that exception is caught. Result then stays
			// null and the method returns false without parsing. A failed parse also returns
			// false.
			result = YoucanClient.orderMagazine(brand_id, type).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != null) {
			try {
				BaseContentHandler content = CommonUtils.parseXml(result, BaseContentHandler.class);
				if (content != null) {
					isSuccess = content.isSuccess();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
	/**
	 * 订阅topic
	 * @param topic_id	订阅的topic的id
	 * @param type 		操作类型(0:订阅 1:取消订阅)
	 * @return
	 */
	public boolean subscribeTopic(String topic_id, String type) {
		boolean isSuccess = false;
		String result = null;
		try {
			result = YoucanClient.subscribeTopic(topic_id, type).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (result != null) {
			try {
				BaseContentHandler content = CommonUtils.parseXml(result, BaseContentHandler.class);
				if (content != null) {
					isSuccess = content.isSuccess();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}
}
