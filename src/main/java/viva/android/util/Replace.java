/*
 * Replaces the block between the first two <!--never delete--> markers in an HTML page with a
 * viewport meta tag. Its initial-scale is the device width divided by 480.
 */
package viva.android.util;

import viva.android.player.ZineException;

/**
 * 用于将html中的标签进行替换
 *
 */
public class Replace {
	/**
	 * 默认的js需要的模版大小
	 */
	public static final float TEMPLATE_WIDTH = 480;
	
	/**
	 * 根据不同设备的分辨率,来确定html的拉伸
	 * 该拉伸目前使用viewport来实现
	 * @param html
	 * @param device_width
	 * @return
	 * @throws ZineException 
	 */
	public static String replaceHTML(String html,int device_width) throws ZineException{
		if(html == null){
			throw new NullPointerException("html string == null");
		}
		// Float division keeps the fraction; for example, device_width 720 gives rate 1.5 and
		// initial-scale=1.5.
		float rate = (device_width / TEMPLATE_WIDTH);
		
		//替换掉当前的never-delete标签对
		String neverDeleteTmp = "<!--never delete-->";
		int first = html.indexOf(neverDeleteTmp);
		// Searching from first + 1 makes sure the second marker is a separate occurrence. Both
		// markers and everything between them are replaced, and if either marker is missing a
		// ZineException is thrown.
		int second = html.indexOf(neverDeleteTmp, first + 1);
		//当前网页中不存在模板中的<!--never delete-->标签
		if(first == -1 || second == -1){
			throw new ZineException("<!--never delete--> tag is not found");
		}
		String metaTag = html.substring(first, second + neverDeleteTmp.length());
		String newMetaTag = "<meta name=\"viewport\" content=\"target-densitydpi=device-dpi," +
				"initial-scale="+ rate + "\"/>";
		html = html.substring(0, first) + newMetaTag + html.substring(first + metaTag.length());
		return html;
	}
	
}
