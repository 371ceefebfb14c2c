/*
 * Fetches one magazine's ads through an AdLoader and sorts them into four public lists by their
 * position number: banner, insert page, cover and back cover. loadBannerPics only has work once
 * loadAd has filled the banner list; it makes sure each banner's pic1 image is in the
 * CacheManager's ad cache, downloading any that are missing. Download and parse failures are
 * printed, and the lists keep whatever they already held.
 */
package viva.android.ad;

import android.graphics.Bitmap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

import viva.android.cache.CacheManager;
import viva.android.util.ComparatorInsertPageAdInfo;
import viva.android.util.NetworkUtil;

public class AdManager {
	private CacheManager mCacheManager;

	private AdLoader mAdLoader;

	/**横幅广告*/
	public List<AdInfo> mBannerAdList;

	/**插页广告*/
	public List<AdInfo> mInsertPageAdList;

	/**封面广告*/
	public List<AdInfo> coverAdList;
	
	/**封底广告*/
	public List<AdInfo> backCoverAdList;
	
	public AdManager(CacheManager cacheManager) {
		mCacheManager = cacheManager;
		mAdLoader = new AdLoader();
		mBannerAdList = new ArrayList<AdInfo>();
		mInsertPageAdList = new ArrayList<AdInfo>();
		coverAdList = new ArrayList<AdInfo>();
		backCoverAdList = new ArrayList<AdInfo>();
	}

	/**
	 * A cache hit is left alone; a miss is downloaded with timeouts 5000 and 15000 and stored only
	 * when a bitmap came back, so a failed image is tried again on the next call.
	 */
	public void loadBannerPics() {
		if (mBannerAdList != null) {
			for (AdInfo ai : mBannerAdList) {
				if (ai != null && ai.pic1 != null) {
					Bitmap bitmap = mCacheManager.getAdBitmapFromCache(ai.pic1);
					if (bitmap == null) {
						bitmap = NetworkUtil.downloadBitmap(ai.pic1, 5000,
								15000);
						if (bitmap != null) {
							mCacheManager.cacheAdBitmap(bitmap, ai.pic1);
						}
					}
				}
			}
		}
	}

	/**
	 * 加载广告
	 * @param vmag
	 */
	public void loadAd(String vmag) {
		try {
			// Always asks for phone magazine ads.
			String xml = mAdLoader.loadAdXML(vmag, AdLoader.TYPE_PHONE_MAG_AD, 3000, 5000);
			if (xml != null) {
				// 解析广告
				mAdLoader.parserAdXml(xml);
				List<AdInfo> list = mAdLoader.getAdList();

				// The loader's list keeps ads from earlier calls, so a second loadAd walks them
				// again and adds them to these lists a second time.
				for (AdInfo ai : list) {

					// The cases mix position numbers and type numbers: an ad whose position is 2,
					// for example, lands in the banner list. A position matching no case is not
					// kept.
					switch (ai.position) {

					// banner广告
					case AdInfo.POSITION_BANNER_1:
					case AdInfo.POSITION_BANNER_2:
					case AdInfo.TYPE_BANNER_AD:
						mBannerAdList.add(ai);
						break;

					// 插页广告
					case AdInfo.POSITION_DYNAMIC_INSERT_PAGE_1:
					case AdInfo.POSITION_DYNAMIC_INSERT_PAGE_2:
					case AdInfo.TYPE_INSERT_PAGE_AD:

						mInsertPageAdList.add(ai);

						break;
						
					case AdInfo.POSITION_COVER:
					case AdInfo.TYPE_COVER_AD:
						coverAdList.add(ai);
						break;
					case  AdInfo.POSITION_BACK_COVER:
					case AdInfo.TYPE_BACK_COVER_AD:
						backCoverAdList.add(ai);
						break;
					default:
						break;
					}
				}
				if (mInsertPageAdList != null) {
				    // Only the insert-page list is re-sorted, in the order
				    // ComparatorInsertPageAdInfo defines; the other lists keep document order.
				    Collections.sort(mInsertPageAdList, new ComparatorInsertPageAdInfo());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	
	public List<AdInfo> getInsertPageAdList() {
		return mInsertPageAdList;
	}
}
