package viva.android.player;

import java.io.File;
import java.io.Serializable;

import viva.android.vmag.VMagReader;
import viva.util.Log;

/**
 * <p>抽象微x刊</p>
 * <p><strong>主要功能:</strong></p>
 * <ol>
 * <li>加载微x刊</li>
 * <li>向框架提供目录页内容</li>
 * <li>向框架提供文章页内容</li>
 * </ol>
 */
public abstract class Zine {

	private static final String TAG = Zine.class.getSimpleName();
	protected File mWorkSpace;
	protected DisplayInfo mDisplayInfo;
	protected VMagReader mReader;

	/**
	 * 返回工作目录
	 */
	public File getWorkSpace() {
		return mWorkSpace;
	}

	/**
	 * 构造函数
	 * 
	 * @param workspace
	 *            工作目录
	 * @param displayInfo
	 *            显示信息
	 */
	public Zine(VMagReader reader, File workspace, DisplayInfo displayInfo) {
		// Only the workspace is required; reader and displayInfo are stored as given, even if
		// null.
		if (workspace == null) {
			throw new NullPointerException("workspace == null");
		}
		mReader = reader;
		mWorkSpace = workspace;
		mDisplayInfo = displayInfo;
		Log.d(TAG, "工作目录:" + workspace.getAbsolutePath());
	}

	/**
	 * <p>
	 * <strong>请勿在构造函数中调用此方法</strong>
	 * </p>
	 * <p>
	 * 初始化当前微x刊,由子类覆盖
	 * </p>
	 */
	public abstract void onInit() throws ZineException;

	/**
	 * 返回期刊名
	 * 
	 * @return 期刊名
	 */
	public abstract String getMagName();

	/**
	 * <p>
	 * 返回文章页缓存路径
	 * </p>
	 */
	public abstract String getCachedPagePath(int pageIndex);

	/**
	 * @param pageId
	 *            文章页ID
	 * @return 文章页面内容
	 * @throws ZineException
	 *             读取失败时
	 */
	public abstract String readPage(String pageId) throws ZineException;

	/**
	 * @param pageIndex
	 *            文章页索引
	 * @return 文章页面内容
	 * @throws ZineException
	 *             读取失败时
	 */
	public abstract String readPage(int pageIndex) throws ZineException;

	/**
	 * @param pageIndex
	 *            目录页索引
	 * @return 目录页面内容
	 * @throws ZineException
	 *             读取失败时
	 */
	public abstract String readCatalog(int pageIndex) throws ZineException;

	/**
	 * 得到目录页面的缓存路径
	 */
	public abstract String getCachedCatalogPath(int catalogIndex);

	/**
	 * 获得期刊页数
	 */
	public abstract int getPageCount();

	/**
	 * 获得期刊目录数
	 */
	public abstract int getCatalogCount();

	public abstract int getPageIndex(String pageId);

	/**
	 * Page indices run from 0 to getPageCount()-1, and PageMapping treats the first as the cover
	 * and the last as the back cover. PageMapping reads both counts once when built, so later
	 * changes do not reach an existing mapping.
	 */
	public abstract String getArticleId(int pageIndex);
	
	/**
	 * 返回指定文章页面的所属文章的首个页面下标
	 */
	public abstract int getArticleFirstPageNum(String articleId);

	/**
	 * 返回指定文章页面在文章里面的索引号
	 * 
	 * @param articleId
	 *            - 文章ID
	 * @param pageIndex
	 *            - 页面的顺序索引号
	 */
	public abstract int getPageIndexInArticle(String articleId, int pageIndex);

	/**
	 * 
	 * 返回指定页面第一张图片路径
	 * 
	 * @param pageIndex
	 *            - 文章页
	 * @return 图片路径
	 */
	public abstract String getFirstImgFromPage(int pageIndex);

	/**
	 * <p>
	 * <b>显示信息</b>
	 * </p>
	 * <p>
	 * 包含桌面宽度,和屏幕密度信息
	 * </p>
	 */
	public static class DisplayInfo implements Serializable {
		/**
		 * A fixed UID keeps serialized DisplayInfo readable after compatible field changes. Change
		 * it when the format breaks.
		 */
		private static final long serialVersionUID = 1L;
		/** 桌面宽度 */
		public int widthPixels;
		/** 屏幕密度 */
		public int density;
	}

}
