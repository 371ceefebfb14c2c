/*
 * Builds a flat list that maps each pager position to a page kind and to an index within that
 * kind's own list. Catalog pages come first, then the zine pages; the first zine page is marked as
 * the cover and the last as the back cover. Ads are then inserted in a fixed order: cover ads,
 * then insert-page ads, then back-cover ads. All counts are read once in the constructor and the
 * list is built from them. Lookups read the node at a position, while mapPositionByPageNum goes
 * the other way by re-adding the same offsets arithmetically.
 */
package viva.android.player;

import java.util.ArrayList;

import viva.android.ad.AdInfo;
import viva.android.ad.AdManager;

public class PageMapping {
	/**目录页*/
	public static final int TYPE_CATALOG = 1;
	/**普通文章页*/
	public static final int TYPE_ARTICLE = 2;
	/** 封面文章页 */
	public static final int TYPE_COVER = 3;
	/** 封底文章页 */
	public static final int TYPE_BACKCOVER = 4;
	/** 封面广告页 */
	public static final int TYPE_COVER_AD = 5;
	/** 封底广告页 */
	public static final int TYPE_BACKCOVER_AD = 6;
	/** 微x专刊 插页广告*/
	public static final int TYPE_INSERT_PAGE_AD = 7;
	

	/**目录数*/
	private int mCatalogCount = 0;
	/**页数*/
	private int mPageCount = 0;
	
	/**
	 * These three ad counts stay zero when no AdManager is given, so init then adds no ad nodes
	 * and never touches mAdManager.
	 */
	private int mCoverAdCount = 0;
	
	private int mBackcoverAdCount = 0;
	
	private int mInsertPageAdCount = 0;
	
	/**广告管理器对象*/
	private AdManager mAdManager;
	
	/** 微x刊 */
	private Zine mZine;
	
	/**页面位置与页面类型、索引的映射
	 * <p><strong>元素包含内容：</strong></p>
	 * <p>元素 = 页面类型+索引</p>*/
	private ArrayList<PositionNode> mPositionNodes;
	
	public PageMapping(Zine zine,AdManager adManager){
		mAdManager = adManager;
		mZine = zine;
		if(zine!=null)
		{
			mCatalogCount = zine.getCatalogCount();
			mPageCount = zine.getPageCount();
		}
			
		if(adManager!=null){
			mCoverAdCount = adManager.coverAdList.size();
			mBackcoverAdCount = adManager.backCoverAdList.size();
			mInsertPageAdCount = adManager.getInsertPageAdList().size();
		}
		// init reads only the count fields, so it must run after they are all set.
		init(zine);
	}

	public PageMapping(Zine zine)
	{
		this(zine, null);
	}
	
	private void init(Zine zine){
		mPositionNodes = new ArrayList<PositionNode>();
		
		
		for (int i = 0; i < mCatalogCount; i++) {
			PositionNode node = new PositionNode(TYPE_CATALOG,i);
			mPositionNodes.add(node);
		}
		
		for (int i = 0; i < mPageCount; i++) {
			int pageType = TYPE_ARTICLE;
			if (i == 0)
				pageType = TYPE_COVER;
			if (i == mPageCount - 1)
				pageType = TYPE_BACKCOVER;
			PositionNode node = new PositionNode(pageType,i);
			mPositionNodes.add(node);
		}
		
		// 按照顺序插入封面广告，插页广告，封底广告
		for (int i = 0; i < mCoverAdCount; i++) {
			PositionNode node = new PositionNode(TYPE_COVER_AD, i);
			// Cover ads go right after the first zine page. With 2 catalog pages and 1 cover ad,
			// the ad lands at index 3: C0, C1, P0, ad, P1, and so on. At least one zine page must
			// already be in the list, or add throws IndexOutOfBoundsException.
			mPositionNodes.add(mCatalogCount + 1 + i, node);
		}
		
		for (int i = 0; i < mInsertPageAdCount; i++) {
			AdInfo adInfo = mAdManager.getInsertPageAdList().get(i);
			
			// pagenumber is 1-based, and the ad is placed before that page. With 2 catalog pages,
			// 1 cover ad and pagenumber 3, the first insert ad goes to (3-1)+2+0+1 = 5, just
			// before P2. The +i shift assumes the list is in ascending pagenumber order.
			int insertPagePosition = (adInfo.pagenumber - 1);
                       // 数组中每插入一个广告，就需要往后移一个index
			insertPagePosition += mCatalogCount+i;
		       //在计算出的index基础上加上 封面广告数量
	              insertPagePosition+=mCoverAdCount;

			PositionNode node = new PositionNode(TYPE_INSERT_PAGE_AD, i);
			mPositionNodes.add(insertPagePosition, node);
		}
		
		// 封底广告插在最后一页之前
		for (int i = 0; i < mBackcoverAdCount; i++) {
			PositionNode node = new PositionNode(TYPE_BACKCOVER_AD, i);
			
			// Inserting at size-1 keeps the back-cover page last. Each later back-cover ad also
			// goes just before it, so the ads keep their list order.
			mPositionNodes.add(mPositionNodes.size()-1, node);
		}
	}
	
	/**
	 * 返回页面类型
	 * @param position 位置
	 * @return TYPE_ARTICLE or TYPE_CATALOG or TYPE_COVER or TYPE_BACKCOVER or TYPE_COVER_AD or TYPE_BACKCOVER_AD or TYPE_INSERT_PAGE_AD
	 */
	public int getPageType(int position){
		PositionNode node = mPositionNodes.get(position);
		return node.type;
	}
	
	/**
	 * 返回页面总数
	 */
	public int getItemCount(){
		// This equals the list size, since each counted item added exactly one node.
		int count = mCatalogCount+mPageCount+mCoverAdCount+mBackcoverAdCount+mInsertPageAdCount;
		return count;
	}

	public int getPageIndexFromPosition(int position)
	{
		PositionNode node = mPositionNodes.get(position);
		return node.index;
	}

	public String getArticleID(int position)
	{
		int pageIndex = getPageIndexFromPosition(position);
		return mZine.getArticleId(pageIndex);
	}
	
	public int getInsertPageAdIndexFromPosition(int position){
		PositionNode node = mPositionNodes.get(position);
		return node.index;
	}
	
	public boolean isAdPage(int position){
		int type = getPageType(position);
		return type==TYPE_BACKCOVER_AD||type==TYPE_COVER_AD||type==TYPE_INSERT_PAGE_AD;
	}
	
	/**
	 * Redoes init's layout without the list. With 2 catalog pages, 1 cover ad, an insert ad at
	 * pagenumber 3 and 1 back-cover ad over 5 pages, page 4 gives 4+2+1+1+1 = 9, while page 0
	 * gives 2. Page 0 skips the cover-ad offset because cover ads sit after it.
	 */
	public int mapPositionByPageNum(int pageIndex){
		int position = pageIndex;
		position += mCatalogCount;
		if(mCoverAdCount>0 && pageIndex>0)
			position+=mCoverAdCount;
		
		for(int i=0;i<mInsertPageAdCount;i++){
			AdInfo adInfo = mAdManager.getInsertPageAdList().get(i);
			// Stops at the first ad placed after this page, which relies on the ads being in
			// ascending pagenumber order.
			if(adInfo.pagenumber-1>pageIndex)
				break;
			position++;
		}
		
		if(mBackcoverAdCount>0 && pageIndex==mPageCount-1)
			position+=mBackcoverAdCount;

		return position;
	}
	
	class PositionNode{
		/**页面类型*/
		int type;
		/**页面或广告在各自列表中的索引,或目录页索引*/
		int index;
		PositionNode(int type,int index){
			this.type = type;
			this.index = index;
		}
	}
	
}
