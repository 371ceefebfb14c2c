/*
 * Pages through the magazine list of one brand. The total count first comes from the BrandInfo and
 * is replaced by the server's count after the first successful fetch. Callers pass the size of the
 * list they already hold to getNextResult. hasMore compares that size with the total and sets the
 * index sent to the server, and the fetch stores the latest batch in zineList.
 */
package viva.reader.system;

import java.util.List;

import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.ZineListContentHandler;
import viva.reader.meta.BrandInfo;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.util.Log;

/***
 * 获取Brand下面的的期刊列表
 */
public class ZineListHelper {
	private static final String TAG = ZineListHelper.class.getSimpleName();
	private List<ZineInfo> zineList;
	private int pagecount;
	private int next_count = 0;
	private int pageindex;
	private int magcount;
	private int magTcount;
	/**
	 * Holds 0 until the first response reports a count, and any value set here stops that response
	 * from overriding it.
	 */
	public int getMagTcount() {
		return magTcount;
	}

	public void setMagTcount(int magTcount) {
		this.magTcount = magTcount;
	}

	private int pagesize;
	private String brandid;

	public ZineListHelper(BrandInfo brand, int pagesize) {
		this.brandid = brand.brandId;
		this.magcount = brand.magCount;
		this.pagesize = pagesize;
		pageindex = 1;
		// Ceiling division, applied only when there is at least one full page: 13 magazines at 6
		// per page gives 2, plus 1 for the remainder, so 3. With 4 magazines pagecount stays 0. A
		// pagesize of 0 throws ArithmeticException.
		if (magcount / pagesize > 0) {
			pagecount = magcount / pagesize;
			if (magcount % pagesize > 0) {
				pagecount += 1;
			}
		}
		Log.d(TAG, new StringBuilder(String.valueOf(magcount)).append("        ").append(pagecount).toString());
	}

	public ZineListHelper(BrandInfo brand) {
		this(brand, 6);
	}
	
	private void computPageCount(){
		// The brand's count is overwritten by the server total, which hasMore then compares
		// against.
		magcount = magTcount;
		if (magcount / pagesize > 0) {
			pagecount = magcount / pagesize;
			if (magcount % pagesize > 0) {
				pagecount += 1;
			}
		}
	}

	public int getMagCount() {
		return magcount;
	}

	public boolean hasMore(int listSize) {
		Log.d(TAG, "current count ---->" + next_count);
		// The size is checked against the magazine total, not the page count. For example,
		// listSize 12 with magcount 13 sets pageindex to 13 and returns true.
		if (listSize < magcount) {
			pageindex = listSize + 1;
			// Guards against a negative size: -5 gives -4, which becomes 1.
			if (pageindex <= 0)
				pageindex = 1;
			return true;
		}
		return false;
	}

	public List<ZineInfo> getNextResult(int listSize, boolean source) {
		if (hasMore(listSize)) {
			// Null means either that nothing is left or that the fetch failed. Callers cannot tell
			// the two apart.
			if (getSearchResultFromServer(source))
				return zineList;
		}
		return null;
	}

	public boolean getSearchResultFromServer(boolean source) {
		String xml = null;
		boolean ret = false;
		try {
			xml = YoucanClient.getMagListXMLString(brandid, pagesize, pageindex, source);
		} catch (Exception e) {
			Log.e(TAG, "[getSearchResultFromServer]", e);
		}

		if (xml != null) {
			try {
				ZineListContentHandler handler = CommonUtils.parseXml(xml,
						ZineListContentHandler.class);

				if (handler != null) {
					zineList = handler.getZineList();
					// The total is taken from the server only while magTcount is still 0, so a
					// reported count of 0 is read again on every fetch.
					if(magTcount == 0){
						magTcount = handler.getMagCount();
						computPageCount();
					}
					ret = true;
				}
			} catch (Exception e) {
				Log.e(TAG, "[getSearchResultFromServer]", e);
			}
		}
		return ret;
	}

	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("列表长度是：").append(zineList == null ? 0 : zineList.size());
		return sb.toString();
	}
}
