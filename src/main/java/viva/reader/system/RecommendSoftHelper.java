/*
 * Builds RecommendSoftItem objects from a recommended-app XML list and opens an item's http or
 * https address in an external viewer.
 */
package viva.reader.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.widget.Toast;

import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import viva.reader.meta.RecommendSoftItem;

import solnorix.reader.R;

public class RecommendSoftHelper {

	/**
	 * Each <item> start tag fills desc, icon, name, url, id and seq from its attributes. A nested
	 * <desc> element then overrides the desc attribute. Returns at </application>. If no
	 * <application> start tag appeared, it returns null. On an exception it returns the items
	 * collected so far.
	 */
	public static ArrayList<RecommendSoftItem> getRecommendList(
			XmlPullParser xmlParser) {
		ArrayList<RecommendSoftItem> appList = null;
		RecommendSoftItem appInfo = null;
		try {
			int eventCode = xmlParser.getEventType();

			while (eventCode != XmlPullParser.END_DOCUMENT) {
				if (eventCode == XmlPullParser.START_TAG) {
					String tag = xmlParser.getName().toLowerCase();
					if ("application".equals(tag)) {
						appList = new ArrayList<RecommendSoftItem>();
					} else if ("item".equals(tag)) {
						appInfo = new RecommendSoftItem();
						appInfo.setDesc(xmlParser.getAttributeValue(null,
								"desc"));
						appInfo.setIcon(xmlParser.getAttributeValue(null,
								"icon"));
						appInfo.setName(xmlParser.getAttributeValue(null,
								"name"));
						appInfo.setUrl(xmlParser.getAttributeValue(null, "url"));
						appInfo.setId(xmlParser.getAttributeValue(null, "id"));
						appInfo.setSeq(xmlParser.getAttributeValue(null, "seq"));
					} else if(tag.equalsIgnoreCase("desc")){
						// nextText leaves the parser on the </desc> end tag, so the end-tag branch
						// never sees desc.
						appInfo.setDesc(xmlParser.nextText());
					}

				} else if (eventCode == XmlPullParser.END_TAG) {
					String tag = xmlParser.getName().toLowerCase();
					if ("item".equals(tag)) {
						appList.add(appInfo);
						appInfo = null;
					} else if ("application".equals(tag)) {
						return appList;
					}
				}
				eventCode = xmlParser.next();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return appList;
	}
	
	/**
	 * Null or empty URLs are ignored silently. Any scheme other than http or https produces a
	 * toast instead of an intent.
	 */
	public static void onItemClick(RecommendSoftItem recommendSoftItem,Context context){
		if(recommendSoftItem.getUrl() == null || TextUtils.isEmpty(recommendSoftItem.getUrl()))
			return;
		
		if (URLUtil.isHttpUrl(recommendSoftItem.getUrl()) || URLUtil.isHttpsUrl(recommendSoftItem.getUrl())) {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri uri = Uri.parse(recommendSoftItem.getUrl());
			intent.setData(uri);
			context.startActivity(intent);
		} else {
			Toast.makeText(context, R.string.incrrect_url,
					Toast.LENGTH_SHORT).show();
		}
	}
}
