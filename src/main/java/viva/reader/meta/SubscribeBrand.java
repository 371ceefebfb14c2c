package viva.reader.meta;

public class SubscribeBrand {
	public String brandId;//产品包ID
	public String brandName ;//产品包名称
	
	/**
	 * Defaults to false, so a brand never set reads as not subscribed.
	 */
	public boolean isSubscribe; // 是否已订阅
	
	public String channelId;//频道ID(用于进入频道)
	public String channelName; //频道Name
}
