/*
 * Loads page content off the calling thread. A dedicated HandlerThread takes positions queued by
 * addTask, reads catalog or article content or downloads ad images, and posts the outcome to the
 * handler given at construction. The position being shown jumps the queue. Any queued position
 * more than one away from the latest shown position by the time it runs is dropped. stop ends the
 * worker, and tasks added afterwards are not delivered.
 */
package viva.android.player.pagetask;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

import viva.android.ad.AdInfo;
import viva.android.ad.AdManager;
import viva.android.cache.CacheManager;
import viva.android.player.PageMapping;
import viva.android.player.Zine;
import viva.android.player.ZineAdapter;
import viva.android.player.ZineException;
import viva.android.util.NetworkUtil;
import viva.util.Log;

public class TaskManager {
	private static final String TAG = TaskManager.class
			.getSimpleName();

	/**
	 * 主线程Handler，用于接收，工作线程发送过来的消息，在主线程Handler中处理
	 */
	Handler mainThreadHandler;
	/**
	 * 工作线程Handler
	 */
	private Handler taskHandler;

	Zine zine;

	PageMapping pageMapping;

	AdManager adManager;

	CacheManager cacheManager;

	/**
	 * Written by addTask on the caller's thread and read by the worker as each task runs, so every
	 * queued task is filtered against the most recent shown position.
	 */
	int mShowingPageIndex = 0;


	/**
	 * 构造函数，在主线程中initial。声明并开启一个工作线程，用taskHandler处理新建task
	 * @param handler
	 */
	public TaskManager(Zine zine, PageMapping pageMapping, AdManager adManager,
			Handler handler, CacheManager cacheManager) {
		this.zine = zine;
		this.pageMapping = pageMapping;
		this.adManager = adManager;
		mainThreadHandler = handler;
        this.cacheManager = cacheManager;

		// getLooper blocks until the thread's looper exists, so taskHandler is ready when the
		// constructor returns.
		HandlerThread thread = new HandlerThread("work-thread");
		thread.start();// 开启工作线程
		Looper looper = thread.getLooper();
		taskHandler = new TaskHandler(this, looper);// 处理工作接口
	}

	/**
	 * 停止taskHandler所在的工作线程
	 */
	public void stop() {
		Looper looper = taskHandler.getLooper();
		// quit discards messages still queued, so pending loads are dropped rather than finished.
		looper.quit();
	}

	/**
	 * 添加任务
	 * @param position
	 * @param showingPageIndex
	 */
	public void addTask(int position, int showingPageIndex) {
		mShowingPageIndex = showingPageIndex;
		Message msg = Message.obtain();
		msg.arg1 = position;
		// Only the shown position goes to the front; the others run in arrival order.
		if (position == showingPageIndex) {
			taskHandler.sendMessageAtFrontOfQueue(msg);// 把需要priority优先处理的position插入taskHandler消息队列
		} else {
			taskHandler.sendMessage(msg);
		}
	}

	static class TaskHandler extends Handler {

		private WeakReference<TaskManager> ref_pageTask;

		public TaskHandler(TaskManager pageTask, Looper looper) {
			super(looper);
			ref_pageTask = new WeakReference<TaskManager>(pageTask);
		}

		@Override
		public void handleMessage(Message msg) {
			if (ref_pageTask == null)
				return;

			TaskManager task = ref_pageTask.get();
			if (task == null)
				return;

			int position = msg.arg1;
			// Example: with shown position 5, tasks for 4, 5 and 6 run, while 3 or 7 return
			// without posting any reply, so those pages get neither onPageFinish nor onPageError
			// from this task.
			if (Math.abs(position - task.mShowingPageIndex) > 1)
				return;

			Log.d(TAG, "pagetask下载第" + position);

			Message message = Message.obtain();
			message.arg1 = position;
			// Only ZineException becomes MSG_FINISH_PAGE_ERROR; any other exception leaves
			// handleMessage without a reply.
			try {
				String url = "";
				switch (task.pageMapping.getPageType(position)) {
				case PageMapping.TYPE_CATALOG:
					url = task.zine.readCatalog(position);// 读取目录占位页内容
					break;
				case PageMapping.TYPE_ARTICLE:
				case PageMapping.TYPE_COVER:
				case PageMapping.TYPE_BACKCOVER:
					int pageIndex = task.pageMapping.getPageIndexFromPosition(position);
					url = task.zine.readPage(pageIndex);// 读取文章内容或增刊页内容
					break;
				case PageMapping.TYPE_COVER_AD:
					AdInfo coverAdInfo = task.adManager.coverAdList.get(task.pageMapping.getInsertPageAdIndexFromPosition(position));
					loadAd(task, coverAdInfo);
                    // Ad pages report the ad cache directory rather than a per-ad path.
                    url = task.cacheManager.getAdDir().getAbsolutePath();
					break;
				case PageMapping.TYPE_BACKCOVER_AD:
					AdInfo backCoverAdInfo = task.adManager.backCoverAdList.get(task.pageMapping.getInsertPageAdIndexFromPosition(position));
					loadAd(task, backCoverAdInfo);
                    url = task.cacheManager.getAdDir().getAbsolutePath();
					break;
				case PageMapping.TYPE_INSERT_PAGE_AD:
					AdInfo adInfo = task.adManager.mInsertPageAdList.get(task.pageMapping.getInsertPageAdIndexFromPosition(position));
					loadAd(task, adInfo);
                    url = task.cacheManager.getAdDir().getAbsolutePath();
					break;
				// Unknown types still post MSG_FINISH_PAGE_OK with an empty url.
				default:
					break;
				}
				message.what = ZineAdapter.MSG_FINISH_PAGE_OK;
				message.obj = url;
			} catch (ZineException e) {
				Log.d(TAG, e.getMessage());
				message.what = ZineAdapter.MSG_FINISH_PAGE_ERROR;
			}
			task.mainThreadHandler.sendMessage(message);// 把下载的文本页面信息发送回主线程的处理接口
		}

		/**
		 * 下载广告，并缓存
		 * @param task
		 * @param adInfo
		 */
		static void loadAd(TaskManager task, AdInfo adInfo) {
			// If the download yields null, nothing is cached and no exception is raised, so the
			// task still reports success.
			String imgUrl = adInfo.pic1;
			if (!task.cacheManager.isCached(imgUrl)) {
				Bitmap bitmap = NetworkUtil.downloadBitmap(imgUrl, 15000, 30000);
				if (bitmap != null) {
					task.cacheManager.cacheAdBitmap(bitmap, imgUrl);
				}
			}

            // Focus item icons are fetched the same way, skipping null or empty URLs and ones
            // already cached.
            for (AdInfo.AdFocus adFocus : adInfo.focusList) {
                imgUrl = adFocus.itemicon;
                if (imgUrl != null && !"".equals(imgUrl)
                        && !task.cacheManager.isCached(imgUrl)) {
                    Bitmap bitmap = NetworkUtil.downloadBitmap(imgUrl, 15000,
                            30000);
                    if (bitmap != null) {
                        task.cacheManager.cacheAdBitmap(bitmap, imgUrl);
                    }
                }
            }
		}
	}
}
