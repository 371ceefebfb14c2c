/*
 * Records ad and page view events in two static in-memory lists, then hands copies of them to a
 * single background thread that merges them and submits totals through YoucanClient. For each key,
 * the merge pairs every show event with the next gone event to add up visible milliseconds, and
 * counts clicks for ads. log_ad flushes the oldest 100 ad entries once the list grows past 100.
 * reportAd and reportPage flush everything that is pending. The three magazine reports skip the
 * lists and post one submission each.
 */
package viva.reader.service;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import viva.reader.net.YoucanClient;
import viva.reader.system.ProductConfiguration;
import viva.util.Log;

public class ReportService {
	protected static final String TAG = ReportService.class.getSimpleName();
	/**
	 * A single worker thread, so posted jobs run one at a time in the order they were posted.
	 */
	private static HandlerThread sWorkThread = new HandlerThread("report_thread", 1);
	private static Handler sWorkQueue;

	static {
		// The thread is started before getLooper is called, because a looper exists only on a
		// running thread.
		sWorkThread.start();
		sWorkQueue = new Handler(sWorkThread.getLooper());
	}

	/**
	 * One raw ad event, also reused as the running total for its key during the merge. There, type
	 * holds the last state seen and time holds the start of the current show.
	 */
	static class Log_AD {
		int type;

		int page;
		long time;
		String magid;
		String adId;
		String adItemid;
		// 留下的评估结果的存放
		int result_time;
		int result_click;

		public Log_AD(int type, int page, long time, String magid, String adId, String adItemid) {
			this.type = type;
			this.page = page;
			this.time = time;
			this.magid = magid;
			this.adId = adId;
			this.adItemid = adItemid;
		}

		public String toString() {
			return "type=" + type + ",time=" + time + ",adid=" + adId + ",adItemid=" + adItemid + ",result_time="
					+ result_time + ",result_click=" + result_click;
		}
	}

	static class Log_Page {
		int type;

		String articleId;
		long time;
		String magid;

		// 留下的评估结果的存放
		int result_time;

		public Log_Page(int type, String articleId, long time, String magid) {
			this.type = type;
			this.articleId = articleId;
			this.time = time;
			this.magid = magid;
		}
	}

	/**
	 * Filled by the log_ methods and emptied by the flushes. Each flush copies the list into an
	 * array first, so the worker never reads the live list.
	 */
	static ArrayList<Log_AD> adlogs = new ArrayList<Log_AD>();
	static ArrayList<Log_Page> pagelogs = new ArrayList<Log_Page>();

	public final static int LOG_AD_SHOW = 16;
	public final static int LOG_AD_GONE = 18;
	public final static int LOG_AD_CLICK = 19;
	
	public final static int LOG_PAGE_SHOW = 32;
	public final static int LOG_PAGE_GONE = 33;
	public final static int LOG_PAGE_CLICK = 34;

	public static void log_ad(int type, String magid, String adId, String adItemid, int page) {
		Log.d(TAG, "log_ad:" + type + ";adId:" + adId + "====" + System.currentTimeMillis());
		adlogs.add(new Log_AD(type, page, System.currentTimeMillis(), magid, adId, adItemid));
		// When the 101st entry arrives, the oldest 100 are copied, removed and posted, leaving 1
		// entry behind.
		if (adlogs.size() > 100) {
			List<Log_AD> subList = adlogs.subList(0, 100);
			final Object[] array = subList.toArray();
			adlogs.removeAll(subList);
			sWorkQueue.post(new Runnable() {

				@Override
				public void run() {
					processAd(array);
				}
			});
		}
	}

	public static void reportAd() {
		if (!adlogs.isEmpty()) {
			final Object[] array = adlogs.toArray();
			adlogs.clear();
			sWorkQueue.post(new Runnable() {

				@Override
				public void run() {
					processAd(array);
				}
			});
		}
	}

	/**
	 * Merges events keyed by adId + adItemid + magid. Example: SHOW at 1000 and GONE at 6500 for
	 * the same key add 5500 ms. A GONE with no open SHOW, or a repeated GONE, changes nothing. A
	 * second SHOW with no GONE in between moves the start time and drops the earlier interval.
	 */
	private static void processAd(Object[] subList) {
		Hashtable<String, Log_AD> result = new Hashtable<String, ReportService.Log_AD>();
		for (Object o : subList) {
			Log_AD log = (Log_AD) o;
			String key = log.adId + log.adItemid + log.magid;
			Log_AD tmplog = result.get(key);
			if (tmplog == null) {
				// A key's first event may not be GONE, since there is no start time to pair it
				// with. A leading CLICK is counted and its state is set to GONE, so a later GONE
				// adds no time.
				if (log.type != LOG_AD_GONE) {
					if (log.type == LOG_AD_CLICK) {
						log.result_click++;
						log.type = LOG_AD_GONE;
					}
					result.put(key, log);
				}
				continue;
			} else {
				int type = log.type;
				int tmptype = tmplog.type;
				switch (type) {
				case LOG_AD_SHOW:
					tmplog.type = log.type;
					tmplog.time = log.time;
					break;
				case LOG_AD_GONE:
					switch (tmptype) {
					case LOG_AD_SHOW:
						tmplog.type = log.type;
						tmplog.result_time += log.time - tmplog.time;
						break;
					}
					break;
				case LOG_AD_CLICK:
					tmplog.result_click++;
					break;
				}
			}
		}
		processResultAd(result);
	}

	/**
	 * Builds "android_adshow_adId,magid,page,seconds;..." and
	 * "android_adhit_adId,magid,adItemid,clicks;...", each ending with ":" and the user id.
	 * Milliseconds are cut to whole seconds, so 5500 becomes 5 and 800 becomes 0. A body is sent
	 * only if at least one entry has a nonzero value.
	 */
	private static void processResultAd(Hashtable<String, Log_AD> result) {
		StringBuilder time = new StringBuilder("android_adshow_");
		StringBuilder click = new StringBuilder("android_adhit_");
		boolean sendTime = false;
		boolean sendClick = false;
		for (Log_AD log : result.values()) {
			if (log.result_time > 0) {
				time.append(log.adId).append(",").append(log.magid).append(",").append(log.page).append(",")
						.append(log.result_time / 1000).append(";");
				sendTime = true;
			}
			if (log.result_click > 0) {
				click.append(log.adId).append(",").append(log.magid).append(",").append(log.adItemid).append(",")
						.append(log.result_click).append(";");
				sendClick = true;
			}
		}
		if (sendClick) {
			click.append(":").append(ProductConfiguration.getUserInfo().user_id);
			YoucanClient.submitAdStatisticsData(click.toString());
			Log.d("ReportService", "ReportService  report sendClick====" + click.toString());
		}
		if (sendTime) {
			time.append(":").append(ProductConfiguration.getUserInfo().user_id);
			YoucanClient.submitAdStatisticsData(time.toString());
			Log.d(TAG, "*ad show:" + time.toString());
			Log.d("ReportService", "ReportService  report sendTime====" + time.toString());
		}
	}

	public static void log_page(int type, String vmagid, int pageNum, String articleId) {
		pagelogs.add(new Log_Page(type, articleId, System.currentTimeMillis(), vmagid));
	}

	public static void reportPage() {
		if (!pagelogs.isEmpty()) {
			final Object[] array = pagelogs.toArray();
			pagelogs.clear();
			sWorkQueue.post(new Runnable() {

				@Override
				public void run() {
					processPage(array);
				}
			});
		}
	}

	/**
	 * Same pairing as processAd, keyed by magid + articleId, with no click handling. A page shown
	 * but never gone adds no time.
	 */
	private static void processPage(Object[] array) {
		Hashtable<String, Log_Page> result = new Hashtable<String, ReportService.Log_Page>();
		for (Object o : array) {
			Log_Page log = (Log_Page) o;
			String key = log.magid + log.articleId;
			Log_Page tmplog = result.get(key);
			if (tmplog == null) {
				if (log.type != LOG_PAGE_GONE) {
					result.put(key, log);
				}
				continue;
			} else {
				int type = log.type;
				int tmptype = tmplog.type;
				switch (type) {
				case LOG_PAGE_SHOW:
					tmplog.type = log.type;
					tmplog.time = log.time;
					break;
				case LOG_PAGE_GONE:
					switch (tmptype) {
					case LOG_PAGE_SHOW:
						tmplog.type = log.type;
						tmplog.result_time += log.time - tmplog.time;
						break;
					}
					break;
				}
			}
		}
		processResultPage(result);
	}

	/**
	 * Groups entries by magid into "articleId,seconds;" strings and sends one submission per
	 * magazine. Hashtable iteration order is unspecified, so the order of entries within a string
	 * can vary.
	 */
	private static void processResultPage(Hashtable<String, Log_Page> result) {
		Hashtable<String, StringBuilder> vmag = new Hashtable<String, StringBuilder>();
		for (Log_Page log : result.values()) {
			if (log.result_time > 0) {
				StringBuilder time = vmag.get(log.magid);
				if (time == null) {
					time = new StringBuilder();
					vmag.put(log.magid, time);
				}
				time.append(log.articleId).append(",").append(log.result_time / 1000).append(";");
			}
		}
		for (String key : vmag.keySet()) {
			String behavior = vmag.get(key).toString();
			YoucanClient.submitUserBehavior(key, behavior);
		}
		System.gc();
	}

	private void reportTopic() {
	}

	/**
	 * Posted to the worker, so the network call runs off the calling thread.
	 */
	public static void reportMagDetail(final String magid) {
		sWorkQueue.post(new Runnable() {

			@Override
			public void run() {
				YoucanClient.submitAdStatisticsData("android_getmagdetail_" + magid + ":"
						+ ProductConfiguration.getUserInfo().user_id);
			}
		});
	}

	public static void reportMagDownload(final String magid) {
		sWorkQueue.post(new Runnable() {

			@Override
			public void run() {
				YoucanClient.submitAdStatisticsData("android_magdownload_" + magid + ":"
						+ ProductConfiguration.getUserInfo().user_id);
			}
		});
	}

	public static void reportMagRead(final String magid) {
		sWorkQueue.post(new Runnable() {

			@Override
			public void run() {
				YoucanClient.submitAdStatisticsData("android_magread_" + magid + ":"
						+ ProductConfiguration.getUserInfo().user_id);
			}
		});
	}
}
