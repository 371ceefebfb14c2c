/*
 * Pages through remote search results for one type and keyword. Each loadNextPage call requests
 * PAGE_SIZE items from offset mIndex, parses the XML reply, appends it to one growing list and
 * advances the offset. hasMore relies on the total count from the last reply.
 */
package viva.reader.search;

import java.util.ArrayList;

import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.SearchContentHandler;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;

public class SearchHelper {

	public static final String TYPE_MAG = "1";
	public static final String TYPE_ARTICLE = "2";
	private static final int PAGE_SIZE = 25;
	
    private String mType;
    private ArrayList<ZineInfo> mZineInfoList;
    private String mKeyword;
    /**
     * -1 means no page has loaded yet, so hasMore is true before the first request.
     */
    private int mCount = -1;
    private int mIndex = 0;
	
	public SearchHelper(String type, String keyword) {
		this.mType = type;
		this.mKeyword = keyword;
		mZineInfoList = new ArrayList<ZineInfo>();
	}

    /**
     * 判断是否有更多搜索内容
     */
    public boolean hasMore() {
        // With a count of 60, the offset goes 25, 50, 75; after the third load 75 < 60 fails and
        // paging stops.
        return mCount == -1 || mIndex < mCount;
    }

    public boolean loadNextPage(){
        String requestStr = YoucanClient.getSearchResultString(mType, mKeyword, PAGE_SIZE, mIndex);

        boolean isSucc = false;
        if (requestStr != null) {
            try {
                SearchContentHandler searchContentHandler = CommonUtils.parseXml(requestStr, SearchContentHandler.class);
                mCount = searchContentHandler.getMagCount();
                if (searchContentHandler.getZineList() != null) {
                    mZineInfoList.addAll(searchContentHandler.getZineList());
                }
                // The offset advances by a full page even when fewer items come back. On failure,
                // count and offset stay the same, so a retry asks for the same page.
                mIndex += PAGE_SIZE;
                isSucc = true;
            } catch (Exception e) {
                e.printStackTrace();
                isSucc = false;
            }
        }
        return isSucc;
    }
	public ArrayList<ZineInfo> getZineInfoList() {
		// Returns the live list, which later loads keep appending to.
		return mZineInfoList;
	}

    public int getCount() {
        return mCount;
    }
	
    public String getSearchType(){
        return mType;
    }
}
