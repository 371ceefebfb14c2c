/*
 * Plain record with an id, name, description, url and an int type (TYPE_TOPIC 1, TYPE_BRAND 2).
 */
package viva.reader.meta;

public class SubscribeItem {
	public static final int TYPE_TOPIC = 1;
	public static final int TYPE_BRAND = 2;
	public String id = "";
	public String name = "";
	public String description;
	public String url;
	public int type; // 类别 1--进入频道， 2--进入定制包说明页
}
