package viva.reader.util;

/** 统计点页面id */
public class ReportPageID {	
	
	/**
	 * Page ids are four-digit strings, and each name after the underscore equals its value.
	 */
	public static final String _0101 = "0101";//首页
	public static final String _0102 = "0102";//杂志
	public static final String _0103 = "0103";//推荐列表 
	public static final String _0104 = "0104";//正文   
	public static final String _0105 = "0105";//评论 
	public static final String _0106 = "0106";//个人中心   
	public static final String _0107 = "0107";//阅读历史  
	public static final String _0108 = "0108";//设置    
	public static final String _0109 = "0109";//登录  
	public static final String _0110 = "0110";//注册 
	public static final String _0111 = "0111";//杂志下载列表 
	public static final String _0112 = "0112";//离线下载正文
	public static final String _0113 = "0113";//关于我们  
	public static final String _0114 = "0114";//用户协议 
	public static final String _0115 = "0115";//x书城 
	public static final String _0116 = "0116";//杂志aggregation树形收藏夹
	public static final String _0117 = "0117";// 搜索  
	public static final String _0118 = "0118";//扫一扫    
	public static final String _0119 = "0119";//收藏夹   
	public static final String _0120 = "0120";//意见反馈  
	public static final String _0121 = "0121";//资讯图集 
	public static final String _0122 = "0122";//专辑列表 
	public static final String _0123 = "0123";//猜你喜欢 
	public static final String _0124 = "0124";//消息 
	/**
	 * _0125 to _0130 all mark search results. The label qualifier splits them by source, so each
	 * gets its own id.
	 */
	public static final String _0125 = "0125";// 搜索结果
	public static final String _0126 = "0126";// 搜索结果 移动 
	public static final String _0127 = "0127";// 搜索结果 联通 
	public static final String _0128 = "0128";// 搜索结果 电信 
	public static final String _0129 = "0129";// 搜索结果 订阅
	public static final String _0130 = "0130";// 搜索结果 杂志
	
}
