/*
 * Sends page-view and ad-view reports for a zine pager. onPageSelected records the visible
 * position. onPageFinish reports only when the finished position is still that one: ad positions
 * are resolved through PageMapping's type and index into the matching AdManager list, and content
 * positions are resolved to a page index and article id. The remaining methods report clicks,
 * shows, hides and pages directly with the values passed in.
 */
package viva.android.player;

import viva.android.ad.AdInfo;
import viva.android.ad.AdManager;
import viva.reader.service.ReportService;

public class UserBehavior {
	
	private int mVisiablePageIndex = -1;
	
	private String mVmagId;
	
	private AdManager mAdManager;
	
	private PageMapping mPageMapping;
	
	private Zine mZine;
	
	public UserBehavior(String VmagId,AdManager adManager,PageMapping pageMapping,Zine zine)
	{
		// 断言
		if(VmagId==null || pageMapping==null  || zine==null)
			throw new NullPointerException();
		mVmagId = VmagId;
		mPageMapping = pageMapping;
		mZine = zine;
		
		mAdManager = adManager;
	}

	public UserBehavior(String VmagId,PageMapping pageMapping,Zine zine)
	{
		this(VmagId,null,pageMapping,zine);
	}
	
	public void onPageSelected(int position){
		mVisiablePageIndex = position;
	}
	
	private void reportPage(int action,int index){
		String articleId = mZine.getArticleId(index);
		ReportService.log_page(action,mVmagId,index,articleId);
	}
	
	public void onPageFinish(int position){
		// A page finishing after another one was selected is not logged, so each view is reported
		// only for the page that was actually on screen.
		if(position == mVisiablePageIndex){
			if(mPageMapping.isAdPage(position)){
				int type = mPageMapping.getPageType(position);
				AdInfo adInfo = null;
				switch (type) {
				case PageMapping.TYPE_BACKCOVER_AD:
					// The node index is the ad's index within its own list for every ad type, so
					// this one getter serves all three cases.
					int backcoverIndex = mPageMapping.getInsertPageAdIndexFromPosition(position);
					adInfo = mAdManager.backCoverAdList.get(backcoverIndex);
					break;
				case PageMapping.TYPE_COVER_AD:
					int coverIndex = mPageMapping.getInsertPageAdIndexFromPosition(position);
					adInfo = mAdManager.coverAdList.get(coverIndex);
					break;
				case PageMapping.TYPE_INSERT_PAGE_AD:
					int insertIndex = mPageMapping.getInsertPageAdIndexFromPosition(position);
					adInfo = mAdManager.getInsertPageAdList().get(insertIndex);
					break;
				}
				if(adInfo!=null){
					ReportService.log_ad(ReportService.LOG_AD_SHOW,mVmagId, String.valueOf(adInfo.id), "", adInfo.pagenumber);
				}
			}else{
                             // Content positions carry the zine page index, which reportPage turns
                             // into an article id.
                             int pageNum = mPageMapping.getPageIndexFromPosition(position);
                             reportPage(ReportService.LOG_PAGE_SHOW, pageNum);
			}
		}
	}
	
	public void onAdClicked(AdInfo adInfo,AdInfo.AdFocus adFocus){
		ReportService.log_ad(ReportService.LOG_AD_CLICK,mVmagId, String.valueOf(adInfo.id), String.valueOf(adFocus.itemid), adInfo.pagenumber);
	}
	
	public void reportAdShow(AdInfo adInfo,String vmagId){
		ReportService.log_ad(ReportService.LOG_AD_SHOW,vmagId, String.valueOf(adInfo.id), "", adInfo.pagenumber);
	}
	
	public void reportAdGone(AdInfo adInfo,String vmagId)
	{
          ReportService.log_ad(ReportService.LOG_AD_GONE,vmagId, String.valueOf(adInfo.id), "", adInfo.pagenumber);
       }
	/**
	 * Unlike the private overload, this takes the vmag id from the caller instead of the one given
	 * at construction.
	 */
	public void reportPage(int action,String vmagId,int pageNum){
		String articleId = mZine.getArticleId(pageNum);
		ReportService.log_page(action,vmagId,pageNum,articleId);
	}
	

}
