/*
 * Rescales pixel values in a CSS string to the device width in dp, relative to a layout 480 wide.
 * replaceDimension computes the scale factor, and unless it is exactly 1, replaceWord rewrites the
 * number in front of each "px".
 */
package viva.android.util;

import viva.android.player.Zine;

public class CssUtil {
	
	private final static int CSS_INIT_WIDTH = 480;
	
	public static String replaceDimension(Zine.DisplayInfo metric,String cssStr){
		int sw = metric.widthPixels;
		float sd = metric.density;
		// Rounds pixel width divided by density to the nearest dp; for example, 1080 px at density
		// 3.0 gives 360 dp and a factor of 0.75.
		int pxw = (int)(sw / sd + 0.5f); // 获取dp宽度
		float modulus = (float) (1.0 * pxw / CSS_INIT_WIDTH);// 比例系数
		String destCss = cssStr;
		if(modulus!=1.0){
			destCss=replaceWord(cssStr,modulus);// 替换css中px宽度
		}
		
		return destCss;
	}
	
	/**
	 * csstr 中所有 px 前的数字均要被替换，以实现多种分辨率的匹配
	 * @param cssStr
	 * @param modulus
	 * @return
	 */
	private static String replaceWord(String cssStr,float modulus){
		String destCss = null;
		if(cssStr != null){
			
			int pxPos=0;
			int filePos=0;
			String destStr = "";
			int replaceStr = 0;
			while(-1 < (pxPos = cssStr.indexOf("px",filePos))){
				replaceStr = pxPos;
				// Walks back from "px" to the nearest ':' or space, so the number must sit
				// directly after one of them; "margin:12px" yields "12".
				while(0 <= replaceStr){
					if(':' != cssStr.charAt(replaceStr) && ' ' != cssStr.charAt(replaceStr)){
						replaceStr --;
					}else{
						break;
					}
				}
				destStr += cssStr.substring(filePos,replaceStr+1);//将不需要改变的字符(比如：td{margin:)
				// With factor 0.75, 12px becomes 9.0px; a nonzero result between -1 and 1 is
				// clamped to 1 or -1 so it stays visible.
				float num = Integer.valueOf(cssStr.substring(replaceStr+1,pxPos)).intValue() * modulus;//获取替换的数字，进行改变比例
				if(1 > num && 0 < num){
					//说明原来像素小于1，强制显示1px
					num = 1;
				}else if(-1 < num && 0 > num){
					//说明原来像素大于-1，强制显示-1px
					num = -1;
				}
				destStr += String.valueOf(num);//将要替换的数字改变后赋予destStr
				destStr += cssStr.substring(pxPos,pxPos+1);// 添加"p"，"x"随后续内容一并添加
				// Only the 'p' was copied, so resuming one past it lets the 'x' join the next
				// unchanged span.
				filePos=pxPos+1;
				if(cssStr.length() <= filePos){
					break;
				}
			}
			
			if(cssStr.length()>filePos){
				destStr += cssStr.substring(filePos,cssStr.length());
			}
			destCss = destStr;
		}
		return destCss;
	}
}
