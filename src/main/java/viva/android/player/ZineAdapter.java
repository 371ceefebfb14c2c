/*
 * Supplies the ViewPager with one page object per position. It chooses catalog, article, cover or
 * ad page types from PageMapping and keeps each live object in a position-keyed SparseArray until
 * the pager destroys it. When a page's content is not cached, instantiateItem queues its position
 * on TaskManager, whose worker loads it and posts the result back through MainThreadHandler. That
 * handler looks the page up by position and calls onPageFinish or onPageError. Banner ads are
 * dealt to article pages from a stack filled in the constructor. The video, key, theme and state
 * methods act only on pages currently in the array.
 */
package viva.android.player;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.Stack;

import viva.android.ad.AdInfo;
import viva.android.ad.AdManager;
import viva.android.ad.OnAdClickedListener;
import viva.android.cache.CacheManager;
import viva.android.player.pagetask.TaskManager;
import viva.reader.service.ReportService;
import viva.util.Log;

/**
 * ViewPager的Adapter类
 *
 */
public class ZineAdapter extends PagerAdapter {
	private static final String TAG = ZineAdapter.class.getSimpleName();
    /**
     * Message codes that TaskManager's worker sends back to MainThreadHandler; arg1 carries the
     * position and, for OK, obj carries the loaded path string.
     */
    public static final int MSG_FINISH_PAGE_OK = 1;
    public static final int MSG_FINISH_PAGE_ERROR = 2;
    // 每条广告展示3次
    private static final int BANNER_AD_SHOW_TIMES = 3;
    /**
     * Context
     */
    private Context mContext;

    private Zine mZine;

    /**
     * Maps each pager position to a page type and to page or ad indices; getCount and every
     * per-position lookup here go through it.
     */
    private PageMapping mPageMapping;

    /**
     * 封装的javascript代码
     */
    private CatalogJsInterface mCatalogJsInterface;

    /**
     * 封装的javascript代码，作为参数传给每一个PageItem
     */
    private PageJsInterface mPageJsInterface;

    /**
     * 用户行为
     */
    private UserBehavior mUserBehavior;
    
    /**
     * 当前选中的view
     */
    private int mCurSelectedItem= 0;

    private CacheManager mCacheManager;

    private AdManager mAdManager;
    
    /**
     * 点击广告后回调
     * */
    private OnAdClickedListener onAdClickedListener;
    
    /**
     * Magazine id passed with every page and ad show report.
     */
    private String mVmagId;

    /**
     * key值：position
     */
    private SparseArray<PageItem> mPageItems;

    /**
     * 保存banner广告展示的优先级
     */
    private Stack<Integer> mBannerIndexs;

    /**
     * Built in the constructor with mHandler, so results it loads come back to this adapter's
     * pages.
     */
    private TaskManager mTaskManager;

    private MainThreadHandler mHandler;

    public ZineAdapter(String vmagId, Context context, Zine zine, PageMapping pageMapping, CacheManager cacheManager,
                       AdManager adManager, boolean isNightMode, int fontType, UserBehavior userBehavior) {
        mVmagId = vmagId;
    	mContext = context;
        mZine = zine;
        mPageMapping = pageMapping;
        mCacheManager = cacheManager;
        mAdManager = adManager;
        mUserBehavior = userBehavior;

        // Entries exist only between instantiateItem and destroyItem, so lookups return null for
        // positions the pager has dropped.
        mPageItems = new SparseArray<PageItem>();
        mBannerIndexs = new Stack<Integer>();
        // Pushes each banner index once per round for BANNER_AD_SHOW_TIMES rounds; with 2 banners
        // the stack is [0,1,0,1,0,1] and pops yield 1,0,1,0,1,0, so the first six article pages
        // created get banners and later ones get none. With no AdManager or banner list the stack
        // stays empty.
        if (adManager != null && adManager.mBannerAdList != null) {
            int size = adManager.mBannerAdList.size();
            for (int i = 0; i < BANNER_AD_SHOW_TIMES; i++) {
                for (int j = 0; j < size; j++) {
                    mBannerIndexs.addElement(j);
                }
            }
        }
        // Created on the constructing thread, so it uses that thread's looper and results posted
        // by the worker are handled there.
        mHandler = new MainThreadHandler(this);
        mTaskManager = new TaskManager(zine, pageMapping, adManager, mHandler, cacheManager);
    }

    public SparseArray<PageItem> getPageItems() {
        return mPageItems;
    }

    /**
     * 从PageMapping获取view总的数量
     */
    @Override
    public int getCount() {
    	int count = mPageMapping.getItemCount();
    	return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        PageItem pageItem = (PageItem) object;
        // Identity check against the layout that instantiateItem added to the container for this
        // page object.
        return pageItem.getLayout() == view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removing the entry first means late worker results for this position find no page and
        // are ignored by MainThreadHandler.
        mPageItems.remove(position);
        PageItem pageItem = (PageItem) object;
        container.removeView(pageItem.getLayout());
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.d(TAG, "instantiateItem position:" + position);
        PageItem pageItem = null;
        
        PageItem.PageItemParams pageItemParams = null;

        int itemCount = mPageMapping.getItemCount();
        // Starts true and is cleared by each branch whose content is already cached, so only
        // uncached pages are queued for loading.
        boolean needLoadData = true;

        AdInfo adInfo = null;
        pageItemParams= new PageItem.PageItemParams(position, itemCount);

        switch (mPageMapping.getPageType(position)) {
		case PageMapping.TYPE_CATALOG:
			pageItem = new CatalogItem(position, mZine, pageItemParams, mContext, mCatalogJsInterface, mUserBehavior);
            String catalogUrl = mZine.getCachedCatalogPath(position);
           if(catalogUrl != null){
        	   needLoadData =false; 
           }	
			break;
		case PageMapping.TYPE_ARTICLE:
			AdInfo bannerAdInfo = null;
            // Each article page created, including one recreated after the pager destroyed it,
            // consumes one banner index; mAdManager is only read here when the stack is non-empty,
            // which the constructor allows only when adManager exists.
            if (!mBannerIndexs.isEmpty()) {
                int index = mBannerIndexs.pop();
                bannerAdInfo = mAdManager.mBannerAdList.get(index);
            }
		    // Positions differ from magazine page indices, so the page index is looked up before
		    // the page cache is checked.
		    int pageIndex = mPageMapping.getPageIndexFromPosition(position);
			pageItem = new ArticleItem(mZine.getPageCount(),pageIndex, mZine, pageItemParams, mContext, mPageJsInterface, bannerAdInfo, 
					   onAdClickedListener, mCacheManager, mUserBehavior);
			if(mZine.getCachedPagePath(pageIndex)!=null){
			   needLoadData =false;
		    }
			break;
		case PageMapping.TYPE_COVER: // 增刊也是这个类型
		case PageMapping.TYPE_BACKCOVER:
		    // Cover and back-cover pages reuse ArticleItem but get no JS interface, banner or ad
		    // listener.
		    pageIndex = mPageMapping.getPageIndexFromPosition(position);
			pageItem = new ArticleItem(mZine.getPageCount(),pageIndex, mZine, pageItemParams, mContext, null, null , 
					   null, mCacheManager, mUserBehavior);
			if(mZine.getCachedPagePath(pageIndex)!=null){
			   needLoadData =false;
		    }
			break;
		case PageMapping.TYPE_COVER_AD:
			// Each ad type indexes its own list with the ad index from PageMapping; adInfo stays
			// set for the show report below.
			adInfo = mAdManager.coverAdList.get(mPageMapping.getInsertPageAdIndexFromPosition(position));
			pageItem = new AdPageItem(mCacheManager, pageItemParams, mContext, adInfo, onAdClickedListener, mUserBehavior);
			if(mCacheManager.isAdCached(adInfo)){
				needLoadData = false;
			}
			break;
		case PageMapping.TYPE_BACKCOVER_AD:
			adInfo = mAdManager.backCoverAdList.get(mPageMapping.getInsertPageAdIndexFromPosition(position));
			pageItem = new AdPageItem(mCacheManager, pageItemParams, mContext, adInfo, onAdClickedListener, mUserBehavior);
			if(mCacheManager.isAdCached(adInfo)){
				needLoadData = false;
			}
			break;
		case PageMapping.TYPE_INSERT_PAGE_AD:
            adInfo =  mAdManager.getInsertPageAdList().get(mPageMapping.getInsertPageAdIndexFromPosition(position));
			pageItem = new AdPageItem(mCacheManager, pageItemParams, mContext, adInfo, onAdClickedListener, mUserBehavior);
			if(mCacheManager.isAdCached(adInfo)){
				needLoadData = false;
			}
			break;
		default:
			break;
		}
        // 保存PageItem对象
        mPageItems.put(position, pageItem);

        // Show reports go out only when the page created is the selected one; the page show needs
        // the new page to be finished already, while a banner show is reported whatever the state.
        if (mCurSelectedItem == position) {
        	if(getPageState(position) == PageItem.PAGE_STATE_FINISH){
        		// Ad pages report the adInfo set in the ad branch above; other pages report their
        		// page index and article id.
        		if (mPageMapping.isAdPage(position)) {
                    if (adInfo != null) {
                        String channelId = String.valueOf(adInfo.id);
                        ReportService.log_ad(ReportService.LOG_AD_SHOW, mVmagId, channelId, "", adInfo.pagenumber);
                    }
                }else{
                	int pageIndex = mPageMapping.getPageIndexFromPosition(position);
                	String articleId = mZine.getArticleId(pageIndex);
                	ReportService.log_page(ReportService.LOG_PAGE_SHOW,mVmagId, pageIndex, articleId);
                }
        	}
            // getBannerAd gives null for non-article pages, so only article pages holding a banner
            // log a banner show.
            AdInfo bannerAdInfo = getBannerAd(position);
            if (bannerAdInfo != null) {
                String channelId = String.valueOf(bannerAdInfo.id);
                ReportService.log_ad(ReportService.LOG_AD_SHOW, mVmagId, channelId, "", bannerAdInfo.pagenumber);
            }
        }

        if (needLoadData) { // 如果已经有缓存，则不再用线程从网络上下载数据
            // The selected position is passed so TaskManager can run it first and skip positions
            // far from it. A swipe creates the pages around its target before selecting it, so
            // the pager's current item is the one to pass.
            mTaskManager.addTask(position, ((ViewPager) container).getCurrentItem());
        }        
        container.addView(pageItem.getLayout());
        return pageItem;
    }
    
    /**
     * item标题
     * 
     * @param position
     */
    public String getItemTitle(int position) {
        // Returns an empty string when the position has no live page.
        String titleTop = "";
        PageItem pageItem = mPageItems.get(position);
        if (pageItem != null)
            titleTop = pageItem.getTitle();
        return titleTop;
    }

    /**
     * 页面切换的处理
     * 
     * @param position
     */
    public void onPageSelected(int position) {
        // Only live pages are visited: the ArticleItem at the selected position starts its video,
        // every other ArticleItem pauses, and other page types are skipped through the caught
        // ClassCastException.
        for (int i = 0; i < mPageItems.size(); i++) {
            PageItem pageItem = mPageItems.valueAt(i);
            try {
                ArticleItem articleItem = (ArticleItem) pageItem;
                if (mPageItems.keyAt(i) == position) {
                    articleItem.initVideo();
                } else {
                    articleItem.pauseVideo();
                }
            } catch (ClassCastException ex) {
                // pageItem is not an ArticleItem
            }
        }
    }

    /**
     * Pauses video on every live article page; other page types are skipped the same way as in
     * onPageSelected.
     */
    public void onActivityPause() {
        for (int i = 0; i < mPageItems.size(); i++) {
            PageItem pageItem = mPageItems.valueAt(i);
            try {
                ArticleItem articleItem = (ArticleItem) pageItem;
                articleItem.pauseVideo();
            } catch (ClassCastException ex) {
                // pageItem is not an ArticleItem
            }
        }
    }

    /**
     * 按键监听
     * 
     * @param position
     * @param keyCode
     * @param event
     * @return
     */
    public boolean notifyKeyDown(int position, int keyCode, KeyEvent event) {
        // Returns false when the position has no live page, so the key is reported as unhandled.
        PageItem pageItem = mPageItems.get(position);
        if (pageItem != null)
            return pageItem.onKeyDown(keyCode, event);
        return false;
    }

    public void setCatalogJsInterface(CatalogJsInterface catalogJsInterface) {
        mCatalogJsInterface = catalogJsInterface;
    }

    public void setPageJsInterface(PageJsInterface pageJsInterface) {
        mPageJsInterface = pageJsInterface;
    }

    public int getCurSelectedItem() {
		return mCurSelectedItem;
	}

	public void setCurSelectedItem(int curSelectedItem) {
		// instantiateItem sends show reports only for the position stored here, so it must be set
		// before the selected page is created for that page to be reported.
		this.mCurSelectedItem = curSelectedItem;
	}

	
	public void setOnAdClickedListener(OnAdClickedListener onAdClickedListener) {
		this.onAdClickedListener = onAdClickedListener;
	}

	/**
     * 获取当前view的状态
     */
    public int getPageState(int position) {
        PageItem pageItem = mPageItems.get(position);
        // Positions with no live page read as loading.
        int state = PageItem.PAGE_STATE_LOADING;
        if (pageItem != null) {
            state = pageItem.getPageState();
        }
        return state;
    }

    public AdInfo getBannerAd(int position) {
        AdInfo bannerAdInfo = null;
        // Null when the position has no live page or holds a page that is not an ArticleItem.
        PageItem pageItem = mPageItems.get(position);
        if (pageItem != null) {
            try {
                ArticleItem articleItem = (ArticleItem) pageItem;
                bannerAdInfo = articleItem.getBannerAdInfo();
            } catch (ClassCastException ex) {
                // pageItem is not an ArticleItem
            }
        }
        return bannerAdInfo;
    }

    /**
     * 用于设置主题模式
     *
     * @param isNightMode
     */
    public void setThemeMode(boolean isNightMode) {
        // Only pages currently held are updated; pages created after this call are not touched
        // here.
        for (int i = 0; i < mPageItems.size(); i++) {
            PageItem pageItem = mPageItems.valueAt(i);
            pageItem.setNightMode(isNightMode);
        }
    }

    /**
     * Holds the adapter weakly so queued worker messages do not keep a discarded adapter alive.
     */
    static class MainThreadHandler extends Handler {
        private WeakReference<ZineAdapter> refZineAdapter;

        public MainThreadHandler(ZineAdapter zineAdapter) {
            refZineAdapter = new WeakReference<ZineAdapter>(zineAdapter);
        }

        @Override
        public void handleMessage(Message msg) {
            if (refZineAdapter == null)
                return;

            ZineAdapter zineAdapter = refZineAdapter.get();
            if (zineAdapter == null)
                return;

            SparseArray<PageItem> pageItems = zineAdapter.getPageItems();

            // arg1 is the position the task was queued for; if that page has been destroyed since,
            // the result is dropped.
            int key = msg.arg1;
            PageItem pageItem = pageItems.get(key);
            if (pageItem == null) {
                return;
            }

            // OK messages carry the loaded path in obj; the cast relies on TaskManager always
            // setting a String.
            if (msg.what == MSG_FINISH_PAGE_OK) {
                String url = (String) msg.obj;
                pageItem.onPageFinish(url);
            } else if (msg.what == MSG_FINISH_PAGE_ERROR) {
                Log.e(TAG, "msg-->page finish error:" + key);
                pageItem.onPageError();
            }
        }
    }
}
