/*
 * Builds one advertisement page: a background image scaled to the screen width, with a clickable
 * overlay view for each focus area of the ad. If the cache manager already holds the ad, the page
 * is built during construction from its ad directory. Otherwise a spinner shows until onPageFinish
 * is called with that directory. Each image file is looked up in the directory under the MD5 of
 * its source string. Overlay clicks go through AdClickHandler to the listener given to the
 * constructor, and a background that fails to decode switches the page to its error message.
 */
package viva.android.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;

import viva.android.ad.AdInfo;
import viva.android.ad.OnAdClickedListener;
import viva.android.cache.CacheManager;
import viva.util.Log;
import viva.util.MD5;

public class AdPageItem extends PageItem{
	
	private static final String TAG=AdPageItem.class.getSimpleName();

	/**
	 * Root view inflated in init and returned by getLayout; every child view is found through it.
	 */
	private FrameLayout mLayout;
	
	private ProgressBar mPregressBar;
	
	private ScrollView	mContentScroll;
	
	private TextView mPageErrorMsgTextView;
	
	private AdInfo mAdInfo;
	
	private CacheManager mCacheManager;
	
	public AdPageItem(
			CacheManager cacheManager,
			PageItemParams pageParams,
			Context context,
			AdInfo adInfo,
			OnAdClickedListener onAdListener,
			UserBehavior userBehavior){
		super(context,pageParams,userBehavior);
		mCacheManager=cacheManager;
		mAdInfo=adInfo;
		// This field is declared lower down. Click handlers read it only when clicked, so a null
		// listener just makes every overlay click do nothing.
		this.onAdClickedListener=onAdListener;
		init(context);
	}
	
	private void init(Context context){
		mLayout=(FrameLayout) View.inflate(context, solnorix.reader.R.layout.vp_ad_page,null);
		mPregressBar=(ProgressBar) mLayout.findViewById(solnorix.reader.R.id.vp_pageitem_adpage_progress);
		mContentScroll=(ScrollView) mLayout.findViewById(solnorix.reader.R.id.vp_adpage_content_scroll);
		mPageErrorMsgTextView = (TextView)mLayout.findViewById(solnorix.reader.R.id.vp_article_item_error_msg);
		//检查缓存，启动加载缓存
		if(mCacheManager.isAdCached(mAdInfo)){
			onPageFinish(mCacheManager.getAdDir().getAbsolutePath());
		}else
		{
			mPregressBar.setVisibility(View.VISIBLE);
		}
		
	}
	
	@Override
	public View getLayout() {
		return mLayout;
	}

	@Override
	public void onPageFinish(String adDir) {
		super.onPageFinish(adDir);
		// The page is marked finished before any views are built, so it stays in that state even
		// if decoding fails below.
		setPageState(PAGE_STATE_FINISH);
		Log.d(TAG, "pageFinish,adDir-->"+adDir+",position-->"+params.position);
		mPregressBar.setVisibility(View.GONE);
		// The scroll view is made visible even when the background turns out to be missing;
		// onPageError then shows the error text.
		mContentScroll.setVisibility(View.VISIBLE);
		Bitmap bgBitmap = this.genBgBitmap(adDir);
		if(bgBitmap == null){
			this.onPageError();
		}else{
			ImageView bgImageView=new ImageView(mLayout.getContext());
			int viewW=mLayout.getResources().getDisplayMetrics().widthPixels;
			// Keeps the bitmap's aspect ratio at full screen width. For a 1080 px screen and a
			// 720x1600 bitmap, viewH = 1080*1600/720 = 2400. The product is taken in int before
			// the float cast.
			int viewH = (int) ((float) (viewW * bgBitmap.getHeight()) / (float) bgBitmap.getWidth());
			RelativeLayout.LayoutParams bgip=new RelativeLayout.LayoutParams(viewW, viewH);
			bgImageView.setLayoutParams(bgip);
			bgImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			bgImageView.setImageBitmap(bgBitmap);
			RelativeLayout bgRL = new RelativeLayout(mLayout.getContext());
			bgRL.setLayoutParams(new FrameLayout.LayoutParams(viewW, viewH));
			bgRL.addView(bgImageView);
			
			// Maps bitmap-pixel coordinates to screen pixels, for example 1080 / 720 = 1.5.
			float scaleRatio = (float) viewW / (float) bgBitmap.getWidth();
			
			mContentScroll.addView(bgRL);
			if(mAdInfo.focusList != null){
				for(int i=0; i<mAdInfo.focusList.size(); i++){
					AdInfo.AdFocus tempAF = mAdInfo.focusList.get(i);
					// A focus area at itemx 100, itemy 40 in bitmap pixels ends up at margins 150
					// and 60 at ratio 1.5. The int casts below truncate, so 150.9 becomes 150.
					float div_x = (tempAF.itemx * scaleRatio);
					float div_y = (tempAF.itemy * scaleRatio);
					float div_w = (tempAF.itemwidth * scaleRatio);
					float div_h = (tempAF.itemheight * scaleRatio);
					ImageView fucosIV = new ImageView(mLayout.getContext());
					RelativeLayout.LayoutParams rlParams = new RelativeLayout.LayoutParams((int)div_w, (int)div_h);
					rlParams.leftMargin = (int) div_x;
					rlParams.topMargin = (int) div_y;
					fucosIV.setLayoutParams(rlParams);
					// The icon is read from adDir under the MD5 of the itemicon string. Without an
					// icon the overlay still covers the area and still takes clicks.
					if(tempAF.itemicon != null && !tempAF.itemicon.equals("")){
						fucosIV.setImageURI(Uri.parse(adDir + File.separator +  MD5.md5(tempAF.itemicon)));
					}else{
						// fully transparent white
						fucosIV.setBackgroundColor(0x00FFFFFF);
					}
					// Each overlay gets its own handler bound to its own focus entry.
					fucosIV.setOnClickListener(new AdClickHandler(mAdInfo, tempAF));
					bgRL.addView(fucosIV);
				}
			}
		}
	}
	
	/**
	 * The path is adDir plus the separator plus md5(pic1). decodeFile returns null when the file
	 * is missing or cannot be decoded, and onPageFinish treats that as a page error.
	 */
	private Bitmap genBgBitmap(String adDir){
		String fPath=adDir+File.separator+MD5.md5(mAdInfo.pic1);
		return BitmapFactory.decodeFile(fPath);
	}
	

	@Override
	public void onPageError() {
		super.onPageError();
		mPregressBar.setVisibility(View.GONE);
		mPageErrorMsgTextView.setVisibility(View.VISIBLE);
	}

	private OnAdClickedListener onAdClickedListener;

	@Override
	public String getTitle() {
		return "";
	}	
	
	//处理广告焦点点击
	class AdClickHandler implements View.OnClickListener{
		/**
		 * A non-static inner class: it reads the outer page's onAdClickedListener at click time
		 * rather than keeping a copy.
		 */
		AdInfo.AdFocus mAdFocus;
		AdInfo mAdInfo;
		public AdClickHandler(AdInfo mai, AdInfo.AdFocus maf){
			mAdFocus = maf;
			mAdInfo = mai;
		}
		@Override
		public void onClick(View v) {
			if(onAdClickedListener != null){
				onAdClickedListener.onFocusClicked(mAdInfo, mAdFocus);
			}
		}
	}
	
	/**
	 * Night mode has no effect on ad pages.
	 */
	@Override
	public void setNightMode(boolean bln) {
		
	}
	
	
}
