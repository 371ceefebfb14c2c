/*
 * Serializable data holder for one ad from the ad list XML: its id, placement number, page, image
 * URLs, expiry and monitoring text, plus a list of clickable hot areas (AdFocus), each with a jump
 * type, target content, icon and rectangle. Fields are public and set directly by AdLoader's
 * parser. AdManager switches on the position field against these POSITION_ and TYPE_ constants to
 * sort ads into banner, insert-page, cover and back-cover lists.
 */
package viva.android.ad;

import java.io.Serializable;
import java.util.List;

public class AdInfo implements Serializable {

	private static final long serialVersionUID = 153343L;

	/** 广告型库封面 */
	public static final int POSITION_COVER = 197;
	
	/** 广告型库封底 */
	public static final int POSITION_BACK_COVER = 198;
	
	/** 插页广告 1 */
	public static final int POSITION_DYNAMIC_INSERT_PAGE_1 = 193;
	
	/** 插页广告 2 */
	public static final int POSITION_DYNAMIC_INSERT_PAGE_2 = 208;

	/** 横幅广告 1 */
	public static final int POSITION_BANNER_1 = 195;
	
	/** 横幅广告 2 */
	public static final int POSITION_BANNER_2 = 207;
	
	/**
	 * No AdManager case matches this position, so ads carrying it are not kept in any of its
	 * lists.
	 */
	public static final int POSITION_BUFFER = 191;

	/** 广告类型: 推荐位广告 */
	public static final int TYPE_RECOMMEND_POSITION_AD = 4;

	/** 广告类型: 插页广告 */
	public static final int TYPE_INSERT_PAGE_AD = 3;

	/** 广告类型: 横幅广告 */
	public static final int TYPE_BANNER_AD = 2;

	/** 广告类型: 封面广告 */
	public static final int TYPE_COVER_AD = 5;
	
	/** 广告类型: 封底广告 */
	public static final int TYPE_BACK_COVER_AD = 6;

	/** 广告类型:登录左下角大广告 */
	public static final int TYPE_LOGIN_BIG_AD = 9;

	/** 广告类型: 闪屏广告 */
	public static final int TYPE_SPLASH_AD = 10;
	
	
	/** 广告ID */
	public int id;

	/** 广告名称 */
	public String name;

	/** 广告在杂志中的位置 */
	public int position;
	
	/** 广告在杂志中的页码 */
	public int pagenumber;

	/** 广告内容 */
	public String content;

	/** 广告图片 1 */
	public String pic1;
	
	/** 广告图片 2 */
	public String pic2;
	
	/**
	 * Filled from the pic1280_720 element of the ad XML.
	 */
	public String pic1280_720;
	
	/**
	 * Filled as raw text from the statcode element.
	 */
	public String statcode;

	/** 广告焦点 */
	public List<AdFocus> focusList;

	/** 广告过期时间 */
	public String overdue;

	/** 广告监控统计 */
	public String admonitor;

	/**
	 * One clickable area of an ad: itemx, itemy, itemwidth and itemheight give its rectangle
	 * within the ad, itemtype picks one of the TYPE_ jump kinds below and itemcontent holds the
	 * link text.
	 */
	public static class AdFocus implements Serializable {

		private static final long serialVersionUID = 12335L;

		/** 跳转类型:打开杂志列表 */
		public static final int TYPE_OPEN_MAG = 0;

		/** 跳转站外链接类型:站外链接 */
		public static final int TYPE_OUT_LINK = 1;

		/** 跳转站内链接类型:电话 */
		public static final int TYPE_TELEPHONE = 2;

		/** 跳转站内链接类型:视频 */
		public static final int TYPE_VIDEO = 3;

		/** 跳转站内链接类型:音频 */
		public static final int TYPE_AUDIO = 4;

		/** 跳转站内链接类型:站内定制专题 */
		public static final int TYPE_IN_LINK = 5;

		/** 跳转站内链接类型:型库详情 */
		public static final int TYPE_XK_DETAIL = 6;
		
		/** 跳转站内库下载 */
		public static final int TYPE_DOWNLOAD_XK = 7;
		
		/** 跳转到新闻专题 */
		public static final int TYPE_TO_TOPIC = 8;
		
		/** 热区ID */
		public int itemid;

		/** 热区类型 */
		public int itemtype;

		/** 热区名称 */
		public String itemname;

		/** 热区链接 */
		public String itemcontent;

		/** 热区图标 */
		public String itemicon;

		/** 热区在广告中的位置:x */
		public int itemx;

		/** 热区在广告中的位置:y */
		public int itemy;

		/** 热区宽度 */
		public int itemwidth;

		/** 热区高度 */
		public int itemheight;
	}
}
