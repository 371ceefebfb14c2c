/*
 * Fixed string codes for statistics events: eight-digit event codes, six-digit template codes that
 * begin with 099, and three two-digit codes. Every entry is a public static final String. Callers
 * read the values directly, and nothing here builds or checks a code. Several values sit under
 * more than one name, so a receiver that gets only the string cannot tell which constant the
 * sender used.
 */
package viva.reader.util;

/** 统计点id */
public class ReportID {
	//固定
	public static final String PAGE_ENTER = "01000001";//进入
	/**
	 * Same string as _01000002 below, just as PAGE_ENTER equals _01000001, so an equals comparison
	 * treats either name of a pair as the same event.
	 */
	public static final String PAGE_LEAVE = "01000002";//离开
	

	// 通用点击 
	public static final String	UI_ELEMENT_CLICK 					= "01000003";
	// 通用嵌套点击 
	public static final String	UI_NESTED_ELEMENT_CLICK 				= "01000004";
	// 通用滑动告警 (仅针对 AdapterView, ScrollView, WebView 类型)
	public static final String	UI_SWIP_EVENT 				    		= "01000005";
	
	// 通用滑动告警 (没有在items内) 
	public static final String	UI_SWIP_EVENT_WITH_NONE_ITEMS 							= "01000005";
	
	/**
	 * From here on, each name is its own value with a leading underscore, because a Java
	 * identifier cannot begin with a digit. Changing a value without renaming the constant breaks
	 * that match.
	 */
	public static final String	_01000001 = "01000001";			//进入

	public static final String	_01000002 = "01000002";			//离开

	/**
	 * _01000003 and _01000004 repeat UI_ELEMENT_CLICK and UI_NESTED_ELEMENT_CLICK. Both swipe
	 * constants above and _01000005 further down all hold 01000005.
	 */
	public static final String	_01000003 = "01000003";

	public static final String	_01000004 = "01000004";

	/**
	 * Related codes share their first four digits, and the last four count upward within that
	 * prefix, as 01030001 to 01030006 do here.
	 */
	public static final String	_01030001 = "01030001";			//点击转发杂志

	public static final String	_01040001 = "01040001";			//点击赞

	public static final String	_01040002 = "01040002";			//点击踩

	public static final String	_01020001 = "01020001";			//进入文章分享层

	/**
	 * The same five share-target labels recur in the same order under the 0103, 0102 and 0110
	 * prefixes, so only the prefix tells these clicks apart.
	 */
	public static final String	_01030002 = "01030002";			//点击分享到微信

	public static final String	_01030003 = "01030003";			//点击分享到朋友圈

	public static final String	_01030004 = "01030004";			//点击分享到微博

	public static final String	_01030005 = "01030005";			//点击分享到邮箱

	public static final String	_01030006 = "01030006";			//点击分享到短信

	public static final String	_01020002 = "01020002";			//进入图集分享层

	public static final String	_01020003 = "01020003";			//点击分享到微信

	public static final String	_01020004 = "01020004";			//点击分享到朋友圈

	public static final String	_01020005 = "01020005";			//点击分享到微博

	public static final String	_01020006 = "01020006";			//点击分享到邮箱

	public static final String	_01020007 = "01020007";			//点击分享到短信

	public static final String	_01020008 = "01020008";

	public static final String	_01020009 = "01020009";

	public static final String	_01020010 = "01020010";

	public static final String	_01020011 = "01020011";

	public static final String	_01020012 = "01020012";

	/**
	 * The 0105 codes run from 0001 to 0010 without gaps, all in this block.
	 */
	public static final String	_01050001 = "01050001";			//点击文章评论赞

	public static final String	_01050002 = "01050002";			//点击更多评论

	public static final String	_01050003 = "01050003";			//点击全部评论

	public static final String	_01050004 = "01050004";			//点击热门评论

	public static final String	_01050005 = "01050005";			//点击写评论

	public static final String	_01050006 = "01050006";			//点击前5个评论赞

	public static final String	_01050007 = "01050007";			//点击提交评论

	public static final String	_01050008 = "01050008";			//点击前15个评论赞

	public static final String	_01050009 = "01050009";			//点击对应评论回复

	public static final String	_01050010 = "01050010";			//点击svp点踩

	public static final String	_01100001 = "01100001";			//文章加载分享层

	public static final String	_01100002 = "01100002";			//点击分享到微信

	public static final String	_01100003 = "01100003";			//点击分享到朋友圈

	public static final String	_01100004 = "01100004";			//点击分享到微博

	public static final String	_01100005 = "01100005";			//点击分享到邮箱

	public static final String	_01100006 = "01100006";			//点击分享到短信

	/**
	 * The 0120 codes run from 0001 to 0008 here and continue with _01200009 in the favorites block
	 * further down, so check both places before adding another 0120 value.
	 */
	public static final String	_01200001 = "01200001";			//点击侧边栏

	public static final String	_01200002 = "01200002";			//进入收藏夹

	public static final String	_01200003 = "01200003";			//首次安装联网提示

	public static final String	_01200004 = "01200004";			//删除按钮

	public static final String	_01200005 = "01200005";			//我的订阅

	public static final String	_01200006 = "01200006";			//我订阅了

	public static final String	_01200007 = "01200007";			//看了这篇文章的人还看过

	public static final String	_01200008 = "01200008";			//编辑

	public static final String	_01210001 = "01210001";			//进入搜索页

	public static final String	_01210002 = "01210002";			//搜索结果

	public static final String	_01110001 = "01110001";			//网络错误提示点击刷新

	public static final String	_01110002 = "01110002";			//网络错误提示到夜间

	public static final String	_01110003 = "01110003";			//点击字号

	public static final String	_01110004 = "01110004";			//点击夜间

	public static final String	_01120001 = "01120001";

	public static final String	_01120002 = "01120002";

	public static final String	_01120003 = "01120003";

	public static final String	_01120004 = "01120004";

	public static final String	_01090001 = "01090001";			//点击设置

	public static final String	_01090002 = "01090002";

	public static final String	_01090003 = "01090003";

	public static final String	_01090004 = "01090004";

	public static final String	_01090005 = "01090005";

	public static final String	_01090006 = "01090006";

	public static final String	_01080001 = "01080001";			//设置非无图模式

	public static final String	_01080002 = "01080002";			//设置无图模式

	public static final String	_01080003 = "01080003";			//设置字体

	public static final String	_01080004 = "01080004";			//开启自动更新

	public static final String	_01080005 = "01080005";			//清除缓存

	public static final String	_01080006 = "01080006";			//检查更新

	/**
	 * The 0113 codes are spread out: 0001 to 0007 here, 0008 to 0010 further down, and 0011 to
	 * 0016 in the UI-control block.
	 */
	public static final String	_01130001 = "01130001";			//点击收藏

	public static final String	_01130002 = "01130002";			//取消收藏

	public static final String	_01130003 = "01130003";

	public static final String	_01130004 = "01130004";

	public static final String	_01130005 = "01130005";

	public static final String	_01130006 = "01130006";

	public static final String	_01130007 = "01130007";

	public static final String	_01230001 = "01230001";			//图集进入

	public static final String	_01230002 = "01230002";			//图集保存

	/**
	 * The 0117 codes continue with 0002 to 0008 below and with 0009 and 0010 in the
	 * offline-download block.
	 */
	public static final String	_01170001 = "01170001";			//已被封装

	public static final String	_01240001 = "01240001";			//图集分享

	/**
	 * Carries the same label as _01230002 but a different value, so the two remain separate
	 * events.
	 */
	public static final String	_01240002 = "01240002";			//图集保存

	/**
	 * The 0130 codes run from 0001 to 0003 here and continue from 0004 to 0009 in the audio block.
	 */
	public static final String	_01300001 = "01300001";			//新旧版本对比分享到微信

	public static final String	_01300002 = "01300002";			//点击保存图集

	public static final String	_01300003 = "01300003";			//点击去使用

	/**
	 * The 0118 codes run from 0001 to 0009 here and from 0010 to 0014 in the UI-control block.
	 */
	public static final String	_01180001 = "01180001";			//下载按钮

	public static final String	_01180002 = "01180002";			//订阅后且已下载

	public static final String	_01180003 = "01180003";			//播放按钮

	public static final String	_01180004 = "01180004";			//未下载的播放按钮

	public static final String	_01180005 = "01180005";			//订阅后未下载

	public static final String	_01180006 = "01180006";			//未订阅且下载且未下载完成

	public static final String	_01180007 = "01180007";			//未订阅且下载且下载完成

	public static final String	_01180008 = "01180008";			//未订阅未下载

	public static final String	_01180009 = "01180009";			//取消下载正在下载的音频

	/**
	 * The 0126 codes continue from 0003 to 0009 in the editing block near the end.
	 */
	public static final String	_01260001 = "01260001";			//查看大图

	public static final String	_01260002 = "01260002";			//保存到相册

	public static final String	_01160001 = "01160001";			//推荐

	public static final String	_01160002 = "01160002";			//全部

	public static final String	_01160003 = "01160003";			//修改推荐列表

	public static final String	_01130008 = "01130008";			//展开收藏

	public static final String	_01170002 = "01170002";			//展开分享

	public static final String	_01170003 = "01170003";			//点击收藏

	public static final String	_01170004 = "01170004";			//取消收藏

	public static final String	_01170005 = "01170005";			//点评

	public static final String	_01170006 = "01170006";			//查看更多评论

	public static final String	_01170007 = "01170007";			//左滑

	public static final String	_01170008 = "01170008";			//右滑

	public static final String	_01130009 = "01130009";			//分享

	public static final String	_01130010 = "01130010";			//展开分享

	//	新用UI控件统计(点击事件callback里面加入,仅类型为ImageView和TextView时使用)	
	public static final String	_01130011 = "01130011";			//		搜索	
	public static final String	_01130012 = "01130012";			//		返回	
	public static final String	_01130013 = "01130013";			//		上一张	
	public static final String	_01130014 = "01130014";			//		下一张	
	public static final String	_01130015 = "01130015";			//		启动音频	
	public static final String	_01130016 = "01130016";			//		暂停播放音频	
	public static final String	_01180010 = "01180010";			//		首页	
	public static final String	_01180011 = "01180011";			//		推荐	
	public static final String	_01180012 = "01180012";			//		期刊	
	public static final String	_01180013 = "01180013";			//		社区	
	public static final String	_01180014 = "01180014";			//		个人中心	
	/**
	 * The 0119 prefix has only these two codes.
	 */
	public static final String	_01190001 = "01190001";			//		下一页	
	public static final String	_01190002 = "01190002";			//		上一页	

	//	从AdaperView获取的统计
	//	杂志
	public static final String	_01140001 = "01140001";			//		新版杂志点击进入期刊首页	
	/**
	 * The 0114 codes, 0001 to 0006, all sit in this block.
	 */
	public static final String	_01140002 = "01140002";			//		新版杂志文章收藏	
	public static final String	_01140003 = "01140003";			//		新版杂志文章分享	
	public static final String	_01140004 = "01140004";			//		期刊内文章展开分享	
	public static final String	_01140005 = "01140005";			//		期刊内文章点击进入	
	public static final String	_01140006 = "01140006";			//		期刊尾部-进入原订购专辑	
	//	收藏	
	public static final String	_01200009 = "01200009";			//		进入文章详情页-杂志结构标号	
	//	音频	
	public static final String	_01300004 = "01300004";			//		进入音频分享层	
	public static final String	_01300005 = "01300005";			//		音频下载	
	public static final String	_01300006 = "01300006";			//		播放	
	public static final String	_01300007 = "01300007";			//		暂停播放	
	public static final String	_01300008 = "01300008";			//		获取相应位置音频	
	public static final String	_01300009 = "01300009";			//		小仙女点击发现	
	//	离线下载	
	public static final String	_01170009 = "01170009";			//		单期杂志-下载	
	public static final String	_01170010 = "01170010";			//		单期杂志-再看看	
	//	滑动	
	public static final String	_01000005 = "01000005";

	//	编辑	
	public static final String	_01260003 = "01260003";			//		图集-查看下一张	
	public static final String	_01260004 = "01260004";			//		图集-查看上一张	
	public static final String	_01260005 = "01260005";			//		图集-缩放查看	
	public static final String	_01260006 = "01260006";			//		图集-启动分享	
	public static final String	_01260007 = "01260007";			//		图集-保存	
	public static final String	_01260008 = "01260008";			//		图集-下载	
	public static final String	_01260009 = "01260009";			//		info	
	/**
	 * The only code with the 0129 prefix.
	 */
	public static final String	_01290001 = "01290001";			//		杂志页-刷新	

	/**
	 * Template values are six digits and so can never equal an eight-digit event code. The last
	 * three digits of each value match the name, but the name's 010 does not appear in the value.
	 */
	public static final String TEMPLATE_010000 = "099000";//  文字模板	
	public static final String TEMPLATE_010001 = "099001";//  0.5:0.5模板	
	public static final String TEMPLATE_010005 = "099005";//  横向滑动模板	
	public static final String TEMPLATE_010006 = "099006";//  单列列表模板	
	public static final String TEMPLATE_010007 = "099007";//  0.5:0.5 FrescoImageView	
	/**
	 * Same label as TEMPLATE_010007, but a different value, so the two are reported separately.
	 */
	public static final String TEMPLATE_010008 = "099008";//  0.5:0.5 FrescoImageView	
	public static final String TEMPLATE_010011 = "099011";// 杂志列表	
	public static final String TEMPLATE_010012 = "099012";// 广告模板	
	public static final String TEMPLATE_010013 = "099013";// 推荐里面逐条显示模板	
	public static final String TEMPLATE_010016 = "099016";// 侧边栏屏幕图片	
	public static final String TEMPLATE_010017 = "099017";// 图集模块	
	public static final String TEMPLATE_010018 = "099018";// 音频 	
	public static final String TEMPLATE_010020 = "099020";// 推荐(云端配置)	
	public static final String TEMPLATE_010021 = "099021";// 阅读历史(云端配置)	
	public static final String TEMPLATE_010022 = "099022";// 收藏 (云端配置)




	/**
	 * These three are two characters long, unlike both the event and the template codes, so an
	 * equals comparison never confuses them with either kind.
	 */
	public static final String MORE = "01";
	public static final String ENTIRETY = "02";
	public static final String RECOMMEND ="03";
}
