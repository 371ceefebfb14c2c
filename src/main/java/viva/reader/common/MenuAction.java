/*
 * Static helpers that turn menu and button actions into screen launches, cache clearing, comment
 * screens, reading and downloads, with no state of their own. Each call hands its arguments to
 * another component: an Intent for an activity, VPlayerActivity for reading, or the download
 * queue. Reading and queued downloads are also reported through ReportService. The two magDownload
 * overloads share one flow and differ only in the extra values they pass when the download URL
 * still has to be fetched.
 */
package viva.reader.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;

import viva.android.player.VPlayerActivity;
import viva.reader.activity.CommentListActivity;
import viva.reader.activity.DownloadPage;
import viva.reader.meta.CategoryItem;
import viva.reader.meta.ZineInfo;
import viva.reader.service.ReportService;
import viva.reader.shelf.LocalZineHelper;
import viva.reader.system.ClearCacheHelper;
import viva.reader.system.GetMagaUrlHelper;
import viva.util.download.Download;

public class MenuAction {
	

	
	public static void about(Activity activity){
		Intent intent = new Intent(activity, AboutActivity.class);
		activity.startActivity(intent);
	}

	public static void magSearch(Context context, Class<?> cls){
		Intent magSearchIntent = new Intent();
		magSearchIntent.setClass(context, cls);
		context.startActivity(magSearchIntent);
	}
	
	public static void clearCache(Activity activity){
		ClearCacheHelper clearCacheHelper = new ClearCacheHelper(activity);
		clearCacheHelper.ClearCache();
	}
	
	public static void magComment(Activity activity, ZineInfo zineInfo, String articleID, String articleName, String magazineName){
		Intent intent = new Intent(activity, CommentListActivity.class);
		Bundle bundle =new Bundle();
		bundle.putSerializable("zineInfo", zineInfo);
		bundle.putString("articleId", articleID);
		bundle.putString("articleName", articleName);
		bundle.putString("magazinename", magazineName);
		intent.putExtras(bundle);
		// Request code 1 is what the calling activity's onActivityResult receives when the comment
		// screen returns.
		activity.startActivityForResult(intent,1);
	}

	public static void zineCategory(Activity activity, ZineInfo zineInfo, int currentPage, ArrayList<CategoryItem> categoryList, boolean isLocal){
		VPlayerActivity.invoke(activity, zineInfo);
	}
	
	/**
	 * The player is opened before the null check, so it is called even when zineInfo is null. Only
	 * the report is skipped in that case, and true is returned on every path.
	 */
	public static boolean readZine(Activity activity, ZineInfo zineInfo, String articleId){
		VPlayerActivity.invoke(activity, zineInfo,articleId);
		if(zineInfo != null){
			ReportService.reportMagRead(zineInfo.vmagid);
		}
		return true;
	}
	
	/**
	 * Works like the articleId overload, but the player is positioned by page number instead of by
	 * article.
	 */
	public static boolean readZine(Activity activity, ZineInfo zineInfo, int currentPage){
		VPlayerActivity.invoke(activity, zineInfo,currentPage);
		if(zineInfo != null){
			ReportService.reportMagRead(zineInfo.vmagid);
		}
		return true;
	}

	public static void magDownload(Activity activity, final ZineInfo zineInfo, String blockPicUrl){
		// The ZineInfo is converted into a Download record, and every later step works on that
		// record, not on zineInfo.
		Download zine = LocalZineHelper.getInstance().zineInfoToDownload(zineInfo);
		// With no id, the method returns without queuing, fetching or reporting anything.
		if(zine.getId() != null){
			if(blockPicUrl != null){
				// A non-null block picture replaces the cover the converter chose, and that cover
				// is what addTask receives.
				zine.setCoverUrl(blockPicUrl);
			}
			
			// With a known URL the task is queued and the download is reported at once. Otherwise
			// the work is handed to GetMagaUrlHelper, and nothing is reported here.
			if (zine.getUrl() != null) {
				DownloadPage.addTask(activity, zine,zine.getCoverUrl());
				ReportService.reportMagDownload(zine.getId());
			} else {
				new GetMagaUrlHelper(activity,zine);
			}
		}
	}
	
	public static void magDownload(Activity activity, final ZineInfo zineInfo, String blockPicUrl,final int type, final String pid,final String topicid,final String blockId,final String source){
		Download zine = LocalZineHelper.getInstance().zineInfoToDownload(zineInfo);
		if(zine.getId() != null){
			if(blockPicUrl != null){
				zine.setCoverUrl(blockPicUrl);
			}
			
			if (zine.getUrl() != null) {
				DownloadPage.addTask(activity, zine,zine.getCoverUrl());
				ReportService.reportMagDownload(zine.getId());
			} else {
				// Same branch as the shorter overload, except that type, pid, topicid, blockId and
				// source are also passed to the helper.
				new GetMagaUrlHelper(activity,zine,type,pid,topicid,blockId,source);
			}
		}
	}

}
