/*
 * Opens one magazine issue for reading in a horizontal pager, and handles its menu bar, sharing,
 * favorites and usage reports. onCreate reads the ZineInfo extra and chooses a local or remote
 * path. It then starts VMagInitTask, which on a worker thread loads preferences and favorites,
 * creates the cache manager, can look up the download address, loads ads when online and builds
 * the Zine. On success showMagazine builds the PageMapping, adapter and ViewPager; until then
 * mZine, mPageMapping, mAdapter and mViewPager are null. Page changes drive menu state and
 * show/gone reports, and page-script callbacks reach the main thread through ActionHandler.
 */
package viva.android.player;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viva.android.ad.AdInfo;
import viva.android.ad.AdManager;
import viva.android.ad.OnAdClickedListener;
import viva.android.cache.CacheManager;
import viva.android.cache.CacheRootNotCreateException;
import viva.android.customview.CollectMenu;
import viva.android.newmag.NewZine;
import viva.android.tasks.SayGoodTask;
import viva.android.util.NetworkUtil;
import viva.android.util.VmagUtil;
import viva.android.vmag.FileVMagReader;
import viva.android.vmag.HttpVMagReader;
import viva.android.vmag.OldZine;
import viva.android.vmag.VMagReader;
import viva.reader.SplashActivity;
import viva.reader.activity.BrowseActivity;
import viva.reader.activity.ShareModeActivity;
import viva.reader.activity.TopicActivity;
import viva.reader.activity.XkMagazineDetailActivity;
import viva.reader.app.BaseFragmentActivity;
import viva.reader.app.VIVAApplication;
import viva.reader.common.CommonUtils;
import viva.reader.common.MenuAction;
import viva.reader.contenthandler.BaseContentHandler;
import viva.reader.contenthandler.DownloadContentHandler;
import viva.reader.meta.FavoItem;
import viva.reader.meta.JsonBean;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.reader.service.ReportService;
import viva.reader.system.BookMarkHelper;
import viva.reader.tasks.SubmitOdpClickTask;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.util.Log;
import viva.util.database.SQLiteHelper;
import viva.util.download.DownloadManager;

import solnorix.reader.R;

/**
 * Serves as the pager's page-change listener, the menu click listener, the catalog and page script
 * callback target and the ad-click listener, so all of these land in this one object.
 */
public class VPlayerActivity extends BaseFragmentActivity implements ViewPager.OnPageChangeListener, View.OnClickListener,
		CatalogJsInterface, PageJsInterface, OnAdClickedListener {
	/**
	 * Request code used by the page-number invoke; the KEY_ constants name intent extras, and
	 * KEY_PAGE_NUM is also the saved-state key.
	 */
	public static final int RESULT_FOR_DETAIL = 10983;
	public static final String KEY_ARTICLE_ID = "article_id";
	public static final String KEY_ZINEINFO = "zine_info";
	public static final String KEY_PAGE_NUM = "cur_page_number";
	public static final String KEY_VMAG_VERSION = "vmag_version";

	private static final long serialVersionUID = 1L;
	private static final String TAG = VPlayerActivity.class.getSimpleName();

	/**
	 * A page number of -1 means no start page, so showMagazine opens at position 0 unless a saved
	 * position exists.
	 */
	public static void invoke(Activity context, ZineInfo zineInfo) {
		invoke(context, zineInfo, -1);
	}

	/**
	 * Started for a result under RESULT_FOR_DETAIL; pageNum is a zero-based page index that
	 * showMagazine clamps to the last page and maps to a pager position.
	 */
	public static void invoke(Activity context, ZineInfo zineInfo, int pageNum) {
		Intent intent = new Intent(context.getApplicationContext(), VPlayerActivity.class);
		intent.putExtra(KEY_ZINEINFO, zineInfo);
		intent.putExtra(KEY_PAGE_NUM, pageNum);
		context.startActivityForResult(intent, RESULT_FOR_DETAIL);
	}

	/**
	 * Starts without a result; the article id is turned into a start page only after the zine is
	 * initialised, through getArticleFirstPageNum.
	 */
	public static void invoke(Activity context, ZineInfo zineInfo, String articleID) {
		Intent intent = new Intent(context.getApplicationContext(), VPlayerActivity.class);
		intent.putExtra(KEY_ZINEINFO, zineInfo);
		intent.putExtra(KEY_ARTICLE_ID, articleID);
		context.startActivity(intent);
	}

	/**
	 * Issue metadata from the intent; mappingPath and the init task also write into it (type,
	 * caption, period, url).
	 */
	private ZineInfo mZineInfo;
	/**
	 * Per-issue cache directory; onDestroy hands its path to ClearCacheService when it exists.
	 */
	private File mWorkspace;
	private CacheManager mCacheManager;
	/**
	 * Set only in onCreate and never reset; when false initAd is skipped and mAdManager stays
	 * null.
	 */
	private boolean mOnline;

	private String mArticleId;
	/**
	 * Read from the intent only when no article id was given; otherwise the init task sets it from
	 * the article's first page.
	 */
	private int mStartPageNum = -1;
	private UserBehavior userBehavior;

	private PageMapping mPageMapping;

	private AdManager mAdManager;

	/**
	 * Article ids favorited in this issue, loaded by initPageAttrs and kept in step by CollectTask
	 * after each server success.
	 */
	private ArrayList<String> mCollectedIDs;

	private WxShare mWxShare;

	private Zine mZine;
	ViewPager mViewPager;
	ZineAdapter mAdapter;

	/**
	 * Articles liked in this session, used to refuse a second like for the same article.
	 */
	private ArrayList<String> mSayGoodArticles;

	private ViewGroup mMenuBarContainer;
	private TextView menuComment;
	private CollectMenu menuCollect;
	private TextView menuCatalog;
	private TextView menuGood;
	private PopupWindow mPopupMenuShare;
	private TextView menuTheme;
	private ViewGroup viewgroup_menu;

	/**
	 * Font size preference, held in the range -1 to 1 by initPageAttrs.
	 */
	private int mFontType;

	private String mVMagPath;
	/**
	 * Set by initZine from the path prefix; addMenuBar reads it to disable the download button for
	 * local files.
	 */
	private boolean isLocal;

	/**
	 * Pager position to open at; -1 means not yet chosen, and a saved-state value overrides the
	 * start page.
	 */
	private int mAdapterPosition = -1;
	private Handler handler;

	/**
	 * Set when the pager opens away from position 0; cleared at the first catalog selection, whose
	 * page-enter report is then skipped.
	 */
	private boolean viewPagerFirstSelected;
	/**
	 * Last selected pager position, -1 before any selection; unPageSelected and finish use it to
	 * close reports for the page being left.
	 */
	int prePosition = -1;
	/**
	 * Start time of the current stay, used to compute page-leave durations.
	 */
	long pageEnterTimeMillis;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A progress layout stays on screen until VMagInitTask replaces it with the magazine or
		// the error layout.
		this.setContentView(R.layout.progressbar_smooth);
		Intent intent = getIntent();

		String action = intent.getAction();
		// Launches from the odp action also submit the clicked item id, and doFinish later returns
		// such launches to the splash screen.
		if (action != null && action.equals("viva.intent.action.odp_view")) {
			String itemId = intent.getStringExtra("key_odp_item_id");
			if (!TextUtils.isEmpty(itemId)) {
				new SubmitOdpClickTask().executeParallel(new String[] { itemId });
			}
		}

		mZineInfo = (ZineInfo) intent.getSerializableExtra(KEY_ZINEINFO);
		// An empty vmagid shows the error layout and returns before the init task starts, so every
		// magazine field stays null and the null guards in lifecycle methods skip their work.
		if (TextUtils.isEmpty(mZineInfo.vmagid)) {
			setContentView(R.layout.vp_vmag_error);
			View view = findViewById(R.id.error_text);
			((TextView) view).setText("vmagid error");
			return;
		}
		Log.d(TAG, "vmag版本：" + mZineInfo.magazineType);
		mArticleId = intent.getStringExtra(KEY_ARTICLE_ID);
		if (mArticleId == null) {
			mStartPageNum = intent.getIntExtra(KEY_PAGE_NUM, -1);
			Log.d(TAG, "start page num:" + mStartPageNum);
		}

		// 初始化本地路径或者远程路径
		if (mZineInfo.localUrl != null) {
			// A local file path takes precedence over the remote url; when both are null,
			// mVMagPath stays null and the init task must resolve it through mappingPath.
			mVMagPath = mZineInfo.localUrl;
		} else if (mZineInfo.url != null) {
			mVMagPath = mZineInfo.url;
		} else {
			mVMagPath = null;
		}

		if (NetworkUtil.isNetConnected(this)) {
			mOnline = true;
		}

		// Created on the main thread, so messages posted from page callbacks are handled there.
		handler = new ActionHandler(this);

		VMagInitTask initTask = new VMagInitTask();
		// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool lets
		// initialisation run beside other AsyncTasks.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			// 并行初始化
			initTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			initTask.execute();
		}
	}

	/**
	 * Saves the pager item, which is a pager position rather than a page number despite the key
	 * name.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mViewPager != null) {
			outState.putInt(KEY_PAGE_NUM, mViewPager.getCurrentItem());
		}
	}

	/**
	 * Restores that position into mAdapterPosition; showMagazine uses it in preference to the
	 * intent's start page whenever it is zero or more.
	 */
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		// 恢复 mAdapterPosition
		mAdapterPosition = savedInstanceState.getInt(KEY_PAGE_NUM);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mAdapter != null) {
			mAdapter.onActivityPause();
		}
	}

	/**
	 * On leaving, an article page is bookmarked by its page index and any other page type deletes
	 * the issue's bookmark; both need the pager and mapping, so nothing happens if the magazine
	 * never showed.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mPageMapping != null && mViewPager != null && mZineInfo.vmagid != null) {
			int position = mViewPager.getCurrentItem();
			int pageType = mPageMapping.getPageType(position);
			if (pageType == PageMapping.TYPE_ARTICLE) {
				int pageIndex = mPageMapping.getPageIndexFromPosition(position);
				BookMarkHelper.addBookItem(mZineInfo.vmagid, pageIndex, this);
			} else {
				BookMarkHelper.delBookItem(mZineInfo.vmagid, this);
			}
		}

		// Cache cleanup is handed to a service with the workspace path so it can outlive this
		// activity.
		if (mWorkspace != null && mWorkspace.exists()) {
			Intent intent = new Intent(this, ClearCacheService.class);
			intent.putExtra("cache_path", mWorkspace.getAbsolutePath());
			startService(intent);
		}
	}

	/**
	 * Runs on the init task's worker thread. Example of the clamp: a stored font size of 3 becomes
	 * 1, and -5 becomes -1.
	 */
	private void initPageAttrs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		mFontType = prefs.getInt("font_size", 0);
		if (mFontType > 1) {
			mFontType = 1;
		} else if (mFontType < -1) {
			mFontType = -1;
		}

		SQLiteHelper dbHelper = SQLiteHelper.getInstance(this);
		mCollectedIDs = dbHelper.getFavoArticles(mZineInfo.vmagid); // 获取收藏的文章ID
		for (int i = 0; i < mCollectedIDs.size(); i++) {
			Log.d("collectID", mCollectedIDs.get(i));
		}
	}

	/**
	 * Must run after a successful init, because PageMapping, UserBehavior and the adapter all need
	 * mZine; mAdManager may still be null when offline.
	 */
	private void showMagazine() {
		mPageMapping = new PageMapping(mZine, mAdManager);

		// A position restored by onRestoreInstanceState is kept.
		if (mAdapterPosition < 0 && mStartPageNum < 0) {
			// With neither a saved position nor a start page, reading opens at position 0.
			mAdapterPosition = 0;
		} else if (mAdapterPosition < 0) {
			// Example: start page 50 in a 40-page zine is clamped to 39 before mapping, so the
			// position never falls past the last page.
			if (mStartPageNum >= mZine.getPageCount()) {
				this.mStartPageNum = mZine.getPageCount() - 1;
			}
			mAdapterPosition = mPageMapping.mapPositionByPageNum(mStartPageNum);
		}


		userBehavior = new UserBehavior(mZineInfo.vmagid, mAdManager, mPageMapping, mZine);
		mSayGoodArticles = new ArrayList<String>();
		mWxShare = new WxShare(this);

		View layout = initLayout();
		setContentView(layout);

	}

	/**
	 * The menu bar is built before the pager, because a pager whose start item is not 0 reports
	 * that selection to onPageSelected, which reads the menu views.
	 */
	private View initLayout() {
		View view = View.inflate(this, R.layout.vp_pageview, null);

		mMenuBarContainer = (ViewGroup) view.findViewById(R.id.menu_bar_container);
		addMenuBar();

		mViewPager = (ViewPager) view.findViewById(R.id.viewpager);
		mViewPager.setOnPageChangeListener(this);

		boolean isNightMode = ((VIVAApplication) getApplication()).isNightTheme();
		mAdapter = new ZineAdapter(mZineInfo.vmagid, this, mZine, mPageMapping, mCacheManager, mAdManager, isNightMode,
				mFontType, userBehavior);
		mAdapter.setCatalogJsInterface(this);
		mAdapter.setPageJsInterface(this);
		mAdapter.setOnAdClickedListener(this);

		if (mAdapterPosition != 0) {
			viewPagerFirstSelected = true;
		}

		// The adapter is set before the current item; setting the item first would have no pages
		// to select.
		mViewPager.setAdapter(mAdapter);
		mViewPager.setCurrentItem(mAdapterPosition);
		return view;
	}

	/**
	 * Can run more than once (changeTheme rebuilds the bar), so old views are removed first.
	 */
	private void addMenuBar() {
		mMenuBarContainer.removeAllViews();
		// Inflating with a non-null root attaches the layout and returns that root, so
		// viewgroup_menu is the container itself and hiding it hides the whole bar.
		viewgroup_menu = (ViewGroup) View.inflate(this, R.layout.vp_menu_bar, mMenuBarContainer);

		menuComment = (TextView) viewgroup_menu.findViewById(R.id.comment);
		menuComment.setOnClickListener(this);

		menuGood = (TextView) viewgroup_menu.findViewById(R.id.download);
		// Local issues are already downloaded, so their download button is disabled and gets no
		// listener.
		if (isLocal) {
			menuGood.setEnabled(false);
		} else {
			menuGood.setOnClickListener(this);
		}

		menuCatalog = (TextView) viewgroup_menu.findViewById(R.id.catalog);
		menuCatalog.setOnClickListener(this);

		menuCollect = (CollectMenu) viewgroup_menu.findViewById(R.id.collect);
		menuCollect.setOnClickListener(this);

		menuTheme = (TextView) viewgroup_menu.findViewById(R.id.theme);
		menuTheme.setOnClickListener(this);
		viewgroup_menu.findViewById(R.id.share).setOnClickListener(this);
	}

	/**
	 * The current page gets the key first (for example to go back inside its own content); only
	 * unconsumed keys reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (mAdapter != null) {
			boolean consumed = mAdapter.notifyKeyDown(mViewPager.getCurrentItem(), keyCode, event);
			if (consumed) {
				Log.d(TAG, "consumed");
				return true;
			}
		}
		Log.d(TAG, "not consumed");
		return super.onKeyDown(keyCode, event);
	}

	private void doFinish() {
		String action = getIntent().getAction();
		if (action != null && action.equals("viva.intent.action.odp_view")) {
			Intent splash = new Intent(this, SplashActivity.class);
			splash.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(splash);
		}
		finish();
	}
	
	/**
	 * Before the reports are flushed, the page being left gets its leave and gone reports through
	 * unPageSelected. userBehavior is non-null only after showMagazine, so a failed init flushes
	 * nothing.
	 */
	@Override
	public void finish() {
		super.finish();
		      
		Log.d(TAG,"finish=== 提交数据汇报:"+System.currentTimeMillis());
		if (userBehavior != null) {
			unPageSelected(prePosition);
			
			Log.d("Leo", "ReportService.reportAd()");
			ReportService.reportAd();
			ReportService.reportPage();
		}
	}

	@Override
	public void onBackPressed() {
		doFinish();

	}

	void showToast(String s) {
		Toast.makeText(this, s, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Each handled button also sends a click report under its own code; theme and share send none
	 * here, while the share popup buttons each report their own choice.
	 */
	@Override
	public void onClick(View v) {
		JsonBean jBean = null;
		switch (v.getId()) {
		case R.id.download: // 下载
			download();
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01180007", null, null, null);
			break;
		case R.id.comment: // 评论
			comment();
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01180004", null, null, null);
			break;
		case R.id.catalog: // 栏目目录
			// The adapter learns the new item before the jump, matching the order used by
			// ActionHandler.forwardPage.
			mAdapter.setCurSelectedItem(0);
			mViewPager.setCurrentItem(0, false);
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01180002", null, null, null);
			break;
		case R.id.collect: // 收藏
			collectArticle();
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01180005", null, null, null);
			break;
		case R.id.theme: // 主题
			changeTheme();
			break;
		case R.id.share: // 分享
			showPopupMenuShare();
			break;
		case R.id.tencent_share: // 分享-腾讯
			Log.d("Leo", "tencent_share");
			// Each share target first dismisses the popup; the string given to shareContent is
			// passed on unchanged as the share type.
			mPopupMenuShare.dismiss();
			shareContent("3");
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01180009", null, null, null);
			break;
		case R.id.sina_share: // 分享-sina
			Log.d("Leo", "sina_share");
			mPopupMenuShare.dismiss();
			shareContent("1");
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01180008", null, null, null);
			break;
		case R.id.weixin_share: // 分享-微信
			mPopupMenuShare.dismiss();
			wxShareContent(0);
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01180011", null, null, null);
			break;

		case R.id.weixin_friends_share: // 分享-微信朋友圈
			mPopupMenuShare.dismiss();
			wxShareContent(1);
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01180010", null, null,
					null);
			break;
		case R.id.email_share: // 分享-邮件
			mPopupMenuShare.dismiss();
			shareContent("8987");
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01180012", null, null, null);
			break;
		}
		// Only buttons that set a JsonBean are reported; clicks on other ids fall through with
		// jBean still null.
		if (jBean != null) {
			// 上报统计数据
			JsonUtil.JsonToString(TAG, jBean, this);
		}
	}

	/**
	 * Flips the app-wide night flag, sets the matching theme, then rebuilds the menu bar so the
	 * new views pick up the theme.
	 */
	private void changeTheme() {
		boolean nightTheme;
		if (isNightTheme()) {
			nightTheme = false;
		} else {
			nightTheme = true;
		}
		VIVAApplication app = (VIVAApplication) getApplication();
		app.setNightTheme(nightTheme);

		if (nightTheme) {
			setTheme(R.style.AppTheme_Night);
		} else {
			setTheme(R.style.AppTheme_Day);
		}
		addMenuBar();
		// Fresh menu views start in their default enabled state, so the state for the current page
		// type is applied again; a catalog page matches no branch and keeps the defaults.
		int curType = mPageMapping.getPageType(mViewPager.getCurrentItem());
		if (curType == PageMapping.TYPE_ARTICLE) {
			enableArticleMenu();
		} else if (curType == PageMapping.TYPE_COVER) {
			enableCoverMenu();
		} else if (curType == PageMapping.TYPE_BACKCOVER) {
			enableBackcoverMenu();
		} else if (curType == PageMapping.TYPE_COVER_AD || curType == PageMapping.TYPE_BACKCOVER_AD || curType == PageMapping.TYPE_INSERT_PAGE_AD) {
			enableAdMenu();
		}
		setNightTheme(nightTheme);

		if (mAdapter != null) {
			mAdapter.setThemeMode(nightTheme);
		}
	}

	/**
	 * Refuses to start when offline or when the download manager already reports this vmagid
	 * finished.
	 */
	private void download() {
		if (!NetworkUtil.isNetConnected(this)) {
			Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
			return;
		}
		boolean isfinish = DownloadManager.getInstance(this).isFinishDownload(mZineInfo.vmagid);
		if (isfinish) {
			Toast.makeText(this, R.string.msg_mag_finish_local, Toast.LENGTH_SHORT).show();
			return;
		}
		MenuAction.magDownload(this, mZineInfo, mZineInfo.img);
	}

	// 点赞
	private void sayGood() {
		if (!NetworkUtil.isNetConnected(this)) {
			Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkContentFinish()) {
			return;
		}
		int position = mViewPager.getCurrentItem();
		int pageIndex = mPageMapping.getPageIndexFromPosition(position);
		String articleId = mZine.getArticleId(pageIndex);

		if (mSayGoodArticles.contains(articleId)) {
			Toast.makeText(this, R.string.recommend_already, Toast.LENGTH_SHORT).show();
			return;
		}

		mSayGoodArticles.add(articleId);

		menuGood.setEnabled(false);
		new SayGoodTask(this).execute(mZineInfo.getVmagid(), articleId);
	}

	/**
	 * scene is passed straight to WxShare; onClick uses 0 for the chat share and 1 for the moments
	 * share.
	 */
	private void wxShareContent(int scene) {
		Log.d("Leo", "wxShareContent scene = " + scene);

		if (!NetworkUtil.isNetConnected(this)) {
			Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!mWxShare.isWxInstalled()) { // 未安装微信或者版本过低
			showWxNotInstallDialog();
			return;
		}

		boolean isVx2Zine = false;
		Log.d("Leo", "isVx2Zine = false");
		// Magazine type 2 marks the newer format, which changes how a cover is shared.
		if(mZineInfo.getMagazineType() == 2){
			Log.d("Leo", "isVx2Zine = true");
			isVx2Zine = true;
		}
		
		int position = mViewPager.getCurrentItem();
		int pageType = mPageMapping.getPageType(position);

		switch (pageType) {
		case PageMapping.TYPE_ARTICLE:
			// 分享文章
			Log.d("Leo", "PageMapping.TYPE_ARTICLE");
			int pageIndex = mPageMapping.getPageIndexFromPosition(position);
			mWxShare.shareArticle(isVx2Zine,scene, mZineInfo.vmagid, pageIndex, mAdapter.getItemTitle(position), mZine);
			break;

		case PageMapping.TYPE_COVER:
			// 分享杂志
			Log.d("Leo", "PageMapping.TYPE_COVER");
			if(isVx2Zine){
				Log.d("Leo", "isVx2Zine is true TYPE_COVER =3");
				// For type 2 issues the cover is shared as an article at page index 0 instead of
				// through shareCover.
				mWxShare.shareArticle(true, scene, mZineInfo.vmagid, 0, mAdapter.getItemTitle(position), mZine);
			}else{
				mWxShare.shareCover(scene, mZineInfo.vmagid, mZine);
			}
			break;
		case PageMapping.TYPE_COVER_AD:
			// 封面广告
			Log.d("Leo", "PageMapping.TYPE_COVER_AD");
			// The same index call is used for all three ad types, and the result indexes the list
			// that matches the page type.
			int coverAdIndex = mPageMapping.getInsertPageAdIndexFromPosition(position);
			AdInfo adInfo = mAdManager.coverAdList.get(coverAdIndex);
			mWxShare.shareAd(scene, mCacheManager, adInfo);
			break;
		case PageMapping.TYPE_BACKCOVER_AD:
			// 封底广告
			Log.d("Leo", "PageMapping.TYPE_BACKCOVER_AD");
			int backCoverAdIndex = mPageMapping.getInsertPageAdIndexFromPosition(position);
			adInfo = mAdManager.backCoverAdList.get(backCoverAdIndex);
			mWxShare.shareAd(scene, mCacheManager, adInfo);
			break;
		case PageMapping.TYPE_INSERT_PAGE_AD:
			// 插入页广告
			int insertAdIndex = mPageMapping.getInsertPageAdIndexFromPosition(position);
			adInfo = mAdManager.mInsertPageAdList.get(insertAdIndex);
			mWxShare.shareAd(scene, mCacheManager, adInfo);
			break;
		default:
			break;
		}
	}

	private void showWxNotInstallDialog() {
		new AlertDialog.Builder(this).setTitle(R.string.vp_prompt).setMessage(R.string.weixin_not_install_tip)
				.setPositiveButton(R.string.homepage_tip_button_text, null).show();
	}

	/**
	 * Example: an article page at index 4 whose offset in its article is 2 sends page 3 and index
	 * 5, because both values are passed one-based. Ad pages send only the ad id, and content is
	 * always empty.
	 */
	private void shareContent(final String shareType) {
		if (!NetworkUtil.isNetConnected(this)) {
			Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
			return;
		}

		int position = mViewPager.getCurrentItem();
		int type = mPageMapping.getPageType(position);

		boolean isAd = false;
		int adId = 0;

		String articleId = "";
		int pageIndex = 0;
		int pageNum = 0;
		String content = "";
		String title = mAdapter.getItemTitle(position);
		switch (type) {
		case PageMapping.TYPE_ARTICLE:
			// 分享文章
			pageIndex = mPageMapping.getPageIndexFromPosition(position);
			articleId = mZine.getArticleId(pageIndex);
			pageNum = mZine.getPageIndexInArticle(articleId, pageIndex);
			break;
		case PageMapping.TYPE_COVER:
			// 分享杂志
			pageIndex = 0;
			pageNum = 0;
			articleId = mPageMapping.getArticleID(position);
			break;
		case PageMapping.TYPE_COVER_AD:
			// 封面广告
			isAd = true;
			int coverIndex = mPageMapping.getInsertPageAdIndexFromPosition(position);
			adId = mAdManager.coverAdList.get(coverIndex).id;
			break;
		case PageMapping.TYPE_BACKCOVER_AD:
			// 封底广告
			isAd = true;
			int backCoverIndex = mPageMapping.getInsertPageAdIndexFromPosition(position);
			adId = mAdManager.backCoverAdList.get(backCoverIndex).id;
			break;
		case PageMapping.TYPE_INSERT_PAGE_AD:
			// 插入页广告
			isAd = true;
			int insertIndex = mPageMapping.getInsertPageAdIndexFromPosition(position);
			adId = mAdManager.mInsertPageAdList.get(insertIndex).id;
			break;
		default:
			// Any other page type (catalog, back cover) returns without opening the share screen.
			return;
		}
		Log.d(TAG, "share article,title-->" + title);

		boolean isVx2Mag = false;
		if(mZineInfo.getMagazineType() == 2){
			isVx2Mag = true;
		}
		ShareModeActivity.toShareMode(this, mZineInfo.vmagid, articleId, pageNum + 1, pageIndex + 1, adId,
				content, isAd, title, mZineInfo.period, shareType,isVx2Mag,"");
	}

	/**
	 * The ZineInfo passed on carries only the vmagid; the article comes from the current page's
	 * index.
	 */
	private void comment() {
		if (!NetworkUtil.isNetConnected(this)) {
			Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!checkContentFinish()) {
			return;
		}

		int position = mViewPager.getCurrentItem();
		int pageIndex = mPageMapping.getPageIndexFromPosition(position);
		String articleId = mZine.getArticleId(pageIndex);

		ZineInfo magazine = new ZineInfo();
		magazine.vmagid = mZineInfo.vmagid;

		MenuAction.magComment(this, magazine, articleId, mAdapter.getItemTitle(position), mZine.getMagName());
	}

	/**
	 * Adding or removing depends on whether the article is already in mCollectedIDs; the page
	 * index travels with the task and is stored on the favorite.
	 */
	private void collectArticle() {
		if (!NetworkUtil.isNetConnected(this)) {
			Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
			return;
		}
		if (!checkContentFinish()) {
			return;
		}

		int pageIndex = mPageMapping.getPageIndexFromPosition(mViewPager.getCurrentItem());
		String articleId = mZine.getArticleId(pageIndex);

		String type = null;
		if (mCollectedIDs.contains(articleId)) {
			type = "1"; // 删除收藏的文章
		} else {
			type = "0"; // 添加收藏的文章
		}
		String title = mAdapter.getItemTitle(mViewPager.getCurrentItem());

		// Task parameters are ordered article id, vmagid, title, period, which is the order
		// doInBackground reads them in.
		new CollectTask(type, pageIndex).execute(articleId, mZineInfo.vmagid, title, mZineInfo.period);
	}

	/**
	 * Shows a toast for the loading and error states; any other state also returns false, but
	 * without a toast.
	 */
	private boolean checkContentFinish() {
		int state = mAdapter.getPageState(mViewPager.getCurrentItem());
		boolean b = false;
		switch (state) {
		case PageItem.PAGE_STATE_LOADING: // 加载中
			Toast.makeText(this, R.string.data_loading, Toast.LENGTH_SHORT).show();
			break;
		case PageItem.PAGE_STATE_ERROR: // 加载出错
			Toast.makeText(this, R.string.data_error_cannot_operate, Toast.LENGTH_SHORT).show();
			break;
		case PageItem.PAGE_STATE_FINISH: // 加载完成
			b = true;
			break;
		}
		return b;
	}

	/**
	 * The popup is built once and reused; later calls only show it again above the menu bar.
	 */
	private void showPopupMenuShare() {
		Log.d("Leo", "showPopupMenuShare");
		if (!NetworkUtil.isNetConnected(this)) {
			Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
			return;
		}

		if (!checkContentFinish()) {
			return;
		}

		if (mPopupMenuShare != null) {
			mPopupMenuShare.showAtLocation(mMenuBarContainer, Gravity.BOTTOM, 0, mMenuBarContainer.getHeight());
			return; // 已经创建
		}

		View view = View.inflate(getApplicationContext(), R.layout.vp_menu_share, null);
		view.findViewById(R.id.sina_share).setOnClickListener(this);
		view.findViewById(R.id.tencent_share).setOnClickListener(this);

		// wx
		view.findViewById(R.id.weixin_share).setOnClickListener(this);
		view.findViewById(R.id.weixin_friends_share).setOnClickListener(this);
		Log.d("Leo", "serOnClick");

		// email
		view.findViewById(R.id.email_share).setOnClickListener(this);

		Resources res = getResources();

		int edge = res.getDimensionPixelSize(R.dimen.vp_popup_share_menu_edge);
		int screenW = res.getDisplayMetrics().widthPixels;
		// Example: a 720-pixel-wide screen with a 20-pixel edge gives a 680-pixel popup.
		int popupWidth = screenW - edge * 2;
		int popupHeight = res.getDimensionPixelSize(R.dimen.vp_popup_share_menu_height);

		mPopupMenuShare = new PopupWindow(view, popupWidth, popupHeight, true);
		// A non-null background lets the popup close on outside touches on older platform
		// versions.
		mPopupMenuShare.setBackgroundDrawable(new BitmapDrawable(getResources()));
		mPopupMenuShare.setFocusable(true);
		mPopupMenuShare.setOutsideTouchable(true);
		mPopupMenuShare.setAnimationStyle(R.style.PopupWindowStyle);
		mPopupMenuShare.showAtLocation(mMenuBarContainer, Gravity.BOTTOM, 0, mMenuBarContainer.getHeight());
	}

	/**
	 * Adds (type "0") or removes (type "1") a favorite on the server, mirrors a success into the
	 * local database, then updates the list and menu on the main thread.
	 */
	private class CollectTask extends AsyncTask<String, Void, Boolean> {
		private String mType;
		private int mPageNum;
		private String errorMsg;

		private String articleId;

		ProgressDialog pd;

		CollectTask(String type, int pageNum) {
			this.mType = type;
			this.mPageNum = pageNum;
		}

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(VPlayerActivity.this);
			pd.setMessage(getString(R.string.tencent_loading_tip));
			// The dialog cannot be cancelled, so the user waits until onPostExecute dismisses it.
			pd.setCancelable(false);
			pd.show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			boolean b = false;

			SQLiteHelper dbHelper = SQLiteHelper.getInstance(getApplicationContext());

			int count = dbHelper.getAllFavoItem().size();
			Log.d(TAG, "article collected count:" + count);

			// The 1000-item count is checked before any server call, for adds only.
			if (count >= 1000 && mType.equals("0")) {
				// Only this path sets errorMsg; a null response or a parse failure leaves it null,
				// so the generic add or delete failure text is shown.
				errorMsg = "sorry,您收藏的文章太多，无法继续收藏";
				return false;
			}

			this.articleId = params[0];
			String xml = YoucanClient.addOrDeleteFavorToServer(params[1], articleId, mType);
			if (xml == null) {
				return b;
			}

			BaseContentHandler baseHandler;
			try {
				baseHandler = CommonUtils.parseXml(xml, BaseContentHandler.class);
				if (baseHandler != null && baseHandler.getResultMessage() != null) {
					// The local database changes only when the server answers "success", so local
					// favorites follow the server.
					if (baseHandler.getResultMessage().equals("success")) {
						b = true;
						if (mType.equals("0")) {
							FavoItem item = new FavoItem();
							item.setTime(System.currentTimeMillis());
							item.setVmagid(params[1]);
							item.setTitle(params[2]);
							item.setPeroid(params[3]);
							item.setArticleId(params[0]);
							item.setPageNum(mPageNum);
							dbHelper.addFavoItem(item);
						} else {
							dbHelper.deleteFavoItem(params[1], articleId);
						}

					}
				}
			} catch (SAXException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
			}

			return b;
		}

		@Override
		protected void onPostExecute(Boolean succ) {
			pd.dismiss();

			// The in-memory list and the collect button change only on success, so a failed
			// request leaves the menu as it was.
			Context context = getApplicationContext();
			if (succ) {
				if (mType.equals("0")) {
					mCollectedIDs.add(articleId);
					menuCollect.setCollected(true);
					Toast.makeText(context, context.getString(R.string.collect_article_successful), Toast.LENGTH_SHORT)
							.show();
				} else {
					mCollectedIDs.remove(articleId);
					menuCollect.setCollected(false);
					Toast.makeText(context, context.getString(R.string.delete_article_successful), Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				if (errorMsg != null) {
					Toast.makeText(context, errorMsg, Toast.LENGTH_SHORT).show();
				} else if (mType.equals("0")) {
					Toast.makeText(context, context.getString(R.string.collect_article_failt), Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(context, context.getString(R.string.delete_article_failt), Toast.LENGTH_SHORT)
							.show();
				}
			}
		}
	}

	/**
	 * Initialisation runs in a fixed order: preferences and favorites, cache manager and
	 * workspace, an optional address lookup, asset copy for type 2, ads when online, then zine
	 * creation and onInit. Any failing step stores errorMsg and returns false, and onPostExecute
	 * then shows the error layout.
	 */
	class VMagInitTask extends AsyncTask<Void, Void, Boolean> {

		private String errorMsg;

		VMagInitTask() {
			// Placeholder text, shown only if a failure path forgets to set its own message.
			errorMsg = "error message";
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			boolean ret = true;
			// Runs here on the worker thread, so the favorites query does not block the UI.
			initPageAttrs();

			try {
				mCacheManager = new CacheManager(getApplicationContext());
			} catch (CacheRootNotCreateException e) {
				errorMsg = e.getMessage();
				return false;
			}

			mWorkspace = mCacheManager.getVMagDir(mZineInfo.vmagid);

			// The download info is looked up from the server when no path is known or the magazine
			// type is still -1 (unknown); any exception there counts as a failure.
			if (mVMagPath == null || mZineInfo.magazineType == -1) {
				try {
					ret = mappingPath(mZineInfo.vmagid);
				} catch (Exception e) {
					ret = false;
				}
				if (!ret) {
					errorMsg = "获取杂志地址失败";
					return false;
				}
			}

			// Also catches a lookup that succeeded but returned no download URL.
			if (mVMagPath == null) {
				errorMsg = "杂志地址出错";
				ret = false;
			} else {
				// 拷贝资源文件到工作目录
				boolean cp = true;
				if (mZineInfo.magazineType == 2) {
					cp = VmagUtil.copyX2Assets(mWorkspace);
				}

				if (!cp) {
					errorMsg = "copy资源文件失败";
					ret = false;
				} else {
					if (mOnline) {
						// Ads load before the zine is built, so mAdManager is ready when
						// showMagazine builds the PageMapping.
						initAd();
					}
					initZine();
					try {
						// onInit must succeed before page counts and article lookups are used
						// below or in showMagazine.
						mZine.onInit();
					} catch (ZineException e) {
						errorMsg = "杂志初始化出错";
						return false;
					}

					// An article id from the intent replaces any start page with that article's
					// first page.
					if (mArticleId != null) {
						mStartPageNum = mZine.getArticleFirstPageNum(mArticleId);
					}
					mZineInfo.setPeriod(mZine.getMagName());
					Log.d(TAG, "vmag period:" + mZineInfo.getPeriod());

					ret = true;
				}
			}
			return ret;
		}

		/**
		 * Returns false when the server gives no XML or parsing yields no handler. On success it
		 * fills type (2 or 0), caption, period, image and brand name, and stores the download URL
		 * in both mVMagPath and mZineInfo.url.
		 */
		boolean mappingPath(String vmagId) throws SAXException, IOException, ParserConfigurationException {
			boolean ret = false;
			String xml = YoucanClient.getDownloadInfo(vmagId);
			if (xml != null) {
				DownloadContentHandler handler = CommonUtils.parseXml(xml,
						DownloadContentHandler.class);
				if (handler != null) {
					if (handler.isMagazineVx2()) {
						mZineInfo.setMagazineType(2);
					} else {
						mZineInfo.setMagazineType(0);
					}
					mZineInfo.setCaption(handler.getCaption());
					mZineInfo.setPeriod(handler.getPeriod());
					mZineInfo.setImg(handler.getImg());
					mZineInfo.setBrandname(handler.getCaption());
					mVMagPath = handler.getDownloadURL();
					mZineInfo.url = mVMagPath;
					ret = true;
				}
			}
			return ret;
		}

		void initAd() {
			mAdManager = new AdManager(mCacheManager);
			mAdManager.loadAd(mZineInfo.vmagid);
			mAdManager.loadBannerPics();
		}

		/**
		 * Paths starting with "http" are read over the network; anything else is treated as a
		 * local file, which also sets isLocal.
		 */
		void initZine() {
			VMagReader reader = null;
			if (mVMagPath.startsWith("http")) {
				isLocal = false;
				reader = new HttpVMagReader(mVMagPath);
			} else {
				isLocal = true;
				reader = new FileVMagReader(new File(mVMagPath));
			}

			DisplayMetrics metrics = getResources().getDisplayMetrics();

			Zine.DisplayInfo displayInfo = new Zine.DisplayInfo();
			displayInfo.widthPixels = metrics.widthPixels;
			// The density is truncated to an int, so 1.5 becomes 1 and 2.75 becomes 2.
			displayInfo.density = (int) metrics.density;

			if (mZineInfo.magazineType == 2) {
				mZine = new NewZine(reader, mWorkspace, displayInfo);
			} else {
				mZine = new OldZine(reader, mWorkspace, displayInfo);
			}
		}

		@Override
		protected void onPostExecute(Boolean succeed) {
			// Runs on the main thread, so replacing the progress layout here is allowed.
			if (succeed) {
				showMagazine();
			} else {
				setContentView(R.layout.vp_vmag_error);
				View view = findViewById(R.id.error_text);
				((TextView) view).setText(errorMsg);
			}
		}
	}// class VMagInitTask

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	/**
	 * Returning to the activity starts a new stay: catalog pages report an enter under "0119", all
	 * others under "0118", and the timer restarts.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		if (mViewPager != null) {
			int pageType = mPageMapping.getPageType(mViewPager.getCurrentItem());
			if (pageType == PageMapping.TYPE_CATALOG) {
				JsonUtil.ReportPageEnter("0119", null, null, null, this, TAG);
				pageEnterTimeMillis = System.currentTimeMillis();
			} else {
				JsonUtil.ReportPageEnter("0118", null, null, null, this, TAG);
				pageEnterTimeMillis = System.currentTimeMillis();
			}

		}

	}

	/**
	 * Leaving reports the time since the last enter, held at zero or more in case the clock moved
	 * back.
	 */
	@Override
	protected void onStop() {
		super.onStop();

		if (mViewPager != null) {
			int pageType = mPageMapping.getPageType(mViewPager.getCurrentItem());
			long pageLeaveTimeMillis = System.currentTimeMillis();
			long duration = Math.max(pageLeaveTimeMillis - pageEnterTimeMillis, 0);
			if (pageType == PageMapping.TYPE_CATALOG) {
				JsonUtil.ReportPageLeave(null, "0119", null, String.valueOf(duration), this, TAG);
			} else {
				JsonUtil.ReportPageLeave(null, "0118", null, String.valueOf(duration), this, TAG);
			}
		}

	}

	/**
	 * The order matters: the previous page is closed first, so its leave and gone reports come
	 * before the new page's show reports.
	 */
	@Override
	public void onPageSelected(int position) {
		Log.d(TAG, "!!!!!!!!!!!!!!!" + position + "==" + System.currentTimeMillis());

		unPageSelected(prePosition);

		mAdapter.onPageSelected(position);
		// Position 0 hides the menu bar.
		if (position == 0) {
			viewgroup_menu.setVisibility(View.GONE);
		} else {
			viewgroup_menu.setVisibility(View.VISIBLE);
		}

		mAdapter.setCurSelectedItem(position);

		userBehavior.onPageSelected(position);

		Log.d(TAG, "onPageSelected:" + position);

		AdInfo adInfo = null;
		int type = mPageMapping.getPageType(position);
		// Besides setting the menu, ad pages look up their AdInfo so the show report below can
		// name the ad.
		switch (type) {
		case PageMapping.TYPE_ARTICLE:// 文章页
			enableArticleMenu();
			break;
		case PageMapping.TYPE_COVER: // 杂志封面
			enableCoverMenu();
			break;
		case PageMapping.TYPE_BACKCOVER:// 杂志封底
			enableBackcoverMenu();
			break;
		case PageMapping.TYPE_BACKCOVER_AD: // 封底广告
			int backCoverAdIndex = mPageMapping.getInsertPageAdIndexFromPosition(position);
			adInfo = mAdManager.backCoverAdList.get(backCoverAdIndex);
			enableAdMenu();
			break;
		case PageMapping.TYPE_COVER_AD: // 封面广告
			int coverAdIndex = mPageMapping.getInsertPageAdIndexFromPosition(position);
			adInfo = mAdManager.coverAdList.get(coverAdIndex);
			enableAdMenu();
			break;
		case PageMapping.TYPE_INSERT_PAGE_AD: // 插入页广告
			int index = mPageMapping.getInsertPageAdIndexFromPosition(position);
			adInfo = mAdManager.getInsertPageAdList().get(index);
			enableAdMenu();
			break;
		default:

			break;
		}

		// Show reports are sent only for pages that have finished loading.
		if (mAdapter.getPageState(position) == PageItem.PAGE_STATE_FINISH) {// 页面已经加载完成
			if (mPageMapping.isAdPage(position)) {// 广告展示
				if (adInfo != null) {
					userBehavior.reportAdShow(adInfo, mZineInfo.vmagid);
				}
			} else {// 页面使用时长
				int pageIndex = mPageMapping.getPageIndexFromPosition(position);
				userBehavior.reportPage(ReportService.LOG_PAGE_SHOW, mZineInfo.vmagid, pageIndex);
			}
		}

		// 页面进入上报
		if (type == PageMapping.TYPE_CATALOG) {
			if (viewPagerFirstSelected) {
				// 第一次选中不上报
				viewPagerFirstSelected = false;
			} else {
				JsonUtil.ReportPageEnter("0119", null, null, null, this, TAG);
				pageEnterTimeMillis = System.currentTimeMillis();
			}

		} else {
			// Content pages report an enter only when coming from position 0 or before any
			// selection. Example: 0 to 3 reports an enter, 3 to 4 reports nothing, and 4 back to 0
			// reports one leave covering the whole stay since page 3.
			if (prePosition < 1) {
				JsonUtil.ReportPageEnter("0118", null, null, null, this, TAG);
				pageEnterTimeMillis = System.currentTimeMillis();
			}
		}

		// Banner广告:报告展示
		AdInfo bannerInfo = mAdapter.getBannerAd(position);
		// Pages carrying a banner ad report its show with the ad id and its page number.
		if (bannerInfo != null) {
			String param1 = String.valueOf(bannerInfo.id);
			ReportService.log_ad(ReportService.LOG_AD_SHOW, mZineInfo.vmagid, param1, "", bannerInfo.pagenumber);
		}

		// Kept last so that every report above still sees the previous position.
		prePosition = position;
	}

	/**
	 * Positions 0 and -1 are skipped, so nothing is closed for position 0 or before the first
	 * selection.
	 */
	private void unPageSelected(int preposition) {
		if (preposition > 0) {
			AdInfo adInfo = null;
			int type = mPageMapping.getPageType(preposition);
			switch (type) {
			case PageMapping.TYPE_ARTICLE:// 文章页
				break;
			case PageMapping.TYPE_BACKCOVER_AD: // 封底广告
				int backCoverAdIndex = mPageMapping.getInsertPageAdIndexFromPosition(preposition);
				adInfo = mAdManager.backCoverAdList.get(backCoverAdIndex);
				break;
			case PageMapping.TYPE_COVER_AD: // 封面广告
				int coverAdIndex = mPageMapping.getInsertPageAdIndexFromPosition(preposition);
				adInfo = mAdManager.coverAdList.get(coverAdIndex);
				break;
			case PageMapping.TYPE_INSERT_PAGE_AD: // 插入页广告
				int index = mPageMapping.getInsertPageAdIndexFromPosition(preposition);
				adInfo = mAdManager.getInsertPageAdList().get(index);
				break;
			default:
				break;
			}
			Log.d("Report", "unPageSelected:" + preposition);
			// Like the show reports, gone reports are sent only for pages that finished loading.
			if (mAdapter.getPageState(preposition) == PageItem.PAGE_STATE_FINISH) {
				if (mPageMapping.isAdPage(preposition)) {// 广告展示
					if (adInfo != null) {
						userBehavior.reportAdGone(adInfo, mZineInfo.vmagid);
					}
					Log.d("Report", "unPageSelected:reportAdGone:" + preposition);
				} else {
					int pageIndex = mPageMapping.getPageIndexFromPosition(preposition);
					userBehavior.reportPage(ReportService.LOG_PAGE_GONE, mZineInfo.vmagid, pageIndex);
				}
			}

			// Banner广告:报告消失
			AdInfo bannerInfo = mAdapter.getBannerAd(preposition);
			if (bannerInfo != null) {
				String param1 = String.valueOf(bannerInfo.id);
				ReportService.log_ad(ReportService.LOG_AD_GONE, mZineInfo.vmagid, param1, "", bannerInfo.pagenumber);
			}

			long pageLeaveTimeMillis = System.currentTimeMillis();
			// The duration is held at zero or more and measured from the last recorded enter.
			long duration = Math.max(pageLeaveTimeMillis - pageEnterTimeMillis, 0);

			if (type == PageMapping.TYPE_CATALOG) {
				JsonUtil.ReportPageLeave(null, "0119", null, String.valueOf(duration), this, TAG);
			} else {
				// A content-page leave is reported only when the pager now shows position 0,
				// closing the stay that began when the catalog was left.
				if (mViewPager.getCurrentItem() == 0) {
					JsonUtil.ReportPageLeave(null, "0118", null, String.valueOf(duration), this, TAG);
				}
			}

		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * The cover, back cover and ad variants all turn comment and collect off and keep the catalog
	 * button on.
	 */
	private void enableCoverMenu() {
		menuComment.setEnabled(false);
		menuCatalog.setEnabled(true);
		menuCollect.setEnabled(false);
	}

	private void enableBackcoverMenu() {
		menuComment.setEnabled(false);
		menuCatalog.setEnabled(true);
		menuCollect.setEnabled(false);
	}

	private void enableArticleMenu() {
		menuComment.setEnabled(true);
		menuCatalog.setEnabled(true);
		menuCollect.setEnabled(true);

		// 是否已经收藏
		String articleID = mPageMapping.getArticleID(mViewPager.getCurrentItem());
		// The collect button's state and label follow whether this article is in mCollectedIDs.
		if (mCollectedIDs.contains(articleID)) {
			menuCollect.setCollected(true);
			menuCollect.setText("已收藏");
		} else {
			menuCollect.setCollected(false);
			menuCollect.setText("收藏");
		}
	}

	private void enableAdMenu() {
		menuComment.setEnabled(false);
		menuCatalog.setEnabled(true);
		menuCollect.setEnabled(false);
	}

	/**
	 * Script callback: reports the nested click, turns the page id into a pager position and posts
	 * the jump to ActionHandler so the pager changes on the main thread.
	 */
	@Override
	public void actionForwardPage(String pageID) {
		// 上传内部打开页面
		JsonBean jBean = new JsonBean(ReportType.UI_NESTED_ELEMENT_CLICK, "01190002", null,
				null, null);
		jBean.setItem_id(pageID);
		// 上报统计数据
		JsonUtil.JsonToString(TAG, jBean, this);

		int pageIndex = mZine.getPageIndex(pageID);
		int position = mPageMapping.mapPositionByPageNum(pageIndex);
		Log.d(TAG, "actionForwardPage:" + position);
		Message msg = Message.obtain();
		msg.what = ActionHandler.MSG_FORWARD_PAGE;
		msg.arg1 = position;
		handler.sendMessage(msg);
	}

	/**
	 * Script callback: opens the gallery on the current article's images. The tapped image is
	 * found by exact path match, and index 0 is used when no path matches.
	 */
	@Override
	public void actionPopPictures(String pictureFileName) {
		// 上报统计数据
		JsonBean jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01180003", null, null,
				null);
		JsonUtil.JsonToString(TAG, jBean, this);

		Message msg = Message.obtain();
		msg.what = ActionHandler.MSG_POP_PICTURE;

		String imagePath = mZine.getWorkSpace().getAbsolutePath() + File.separator + pictureFileName;
		String[] images = VmagUtil.getFilterArticleImages(imagePath);

		int curItem = 0;
		for (int i = 0; i < images.length; i++) {
			if (images[i].equals(imagePath)) {
				curItem = i;
				break;
			}
		}
		msg.arg1 = curItem;
		msg.obj = images;

		// 方便的到页码信息
		Bundle bundle = new Bundle();
		bundle.putSerializable("zineinfo", mZineInfo);

		int position = mViewPager.getCurrentItem();
		int pageIndex = mPageMapping.getPageIndexFromPosition(position);
		bundle.putInt("page_index", pageIndex);

		String articleId = mZine.getArticleId(pageIndex);

		int articleFirstPageIndex = mZine.getArticleFirstPageNum(articleId);
		// Example: page index 12 in an article starting at index 10 gives page 2 within the
		// article.
		int pageNum = pageIndex - articleFirstPageIndex;
		bundle.putInt("page_num", pageNum);
		bundle.putString("articleid", articleId);
		msg.setData(bundle);

		handler.sendMessage(msg);
	}

	/**
	 * Carries the forward-page and gallery requests to the main thread; it holds the activity
	 * weakly, so a message left after the activity is collected is dropped.
	 */
	static class ActionHandler extends Handler {
		public static final int MSG_FORWARD_PAGE = 1;
		public static final int MSG_POP_PICTURE = 2;

		private WeakReference<VPlayerActivity> refActivity;

		public ActionHandler(VPlayerActivity activity) {
			this.refActivity = new WeakReference<VPlayerActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_FORWARD_PAGE:
				forwardPage(msg);
				break;
			case MSG_POP_PICTURE:
				popPicture(msg);
				break;
			default:
				break;
			}
		}

		void forwardPage(Message msg) {
			if (refActivity == null) {
				return;
			}
			VPlayerActivity activity = refActivity.get();
			if (activity == null) {
				return;
			}
			// The adapter is told the new item before the pager moves to it.
			activity.mAdapter.setCurSelectedItem(msg.arg1);
			activity.mViewPager.setCurrentItem(msg.arg1, false);
		}

		void popPicture(Message msg) {
			if (refActivity == null) {
				return;
			}
			VPlayerActivity activity = refActivity.get();
			if (activity == null) {
				return;
			}
			Bundle bundle = msg.getData();
			String articleId = bundle.getString("articleid");

			// Every value the gallery needs is packed into the message, so the gallery opens
			// without reading the activity's current state.
			Intent intent = new Intent(activity, GalleryActivity.class);
			intent.putExtra("cur_item", msg.arg1);
			intent.putExtra("image_paths", (String[]) msg.obj);
			intent.putExtra("zineinfo", bundle.getSerializable("zineinfo"));
			intent.putExtra("articleid", articleId);
			intent.putExtra("page_index", bundle.getInt("page_index"));
			intent.putExtra("page_num", bundle.getInt("page_num"));
			activity.startActivity(intent);
		}
	}// ActionHandler

	/**
	 * Reports the click through userBehavior when the magazine has been shown, then acts on the
	 * focus area's item type.
	 */
	@Override
	public void onFocusClicked(AdInfo adInfo, AdInfo.AdFocus adFocus) {
		if (userBehavior != null) {
			userBehavior.onAdClicked(adInfo, adFocus);
		}

		String itemContent = adFocus.itemcontent;
		switch (adFocus.itemtype) {
		case AdInfo.AdFocus.TYPE_OPEN_MAG: // mag
			// Content has the form "vmagid:page" with a one-based page; an unparsable page keeps 1
			// and 0 is treated as 1.
			String[] parts = itemContent.split(":");
			if (parts.length < 2) {
				Toast.makeText(this, "数据出错，操作无法完成", Toast.LENGTH_SHORT).show();
				break;
			}
			String vmagid = parts[0];
			int pageIndex = 1;
			try {
				pageIndex = Integer.parseInt(parts[1]);
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			if (pageIndex == 0) {
				pageIndex = 1;
			}
			ZineInfo zineInfo = new ZineInfo();
			zineInfo.setVmagid(vmagid);

			Intent i = new Intent(getApplicationContext(), VPlayerActivity.class);
			i.putExtra(KEY_ZINEINFO, zineInfo);
			// Converted to the zero-based start page, so "x:5" opens index 4; CLEAR_TOP and finish
			// replace this reader with the new issue.
			i.putExtra(KEY_PAGE_NUM, pageIndex - 1);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();
			break;
		case AdInfo.AdFocus.TYPE_OUT_LINK: // web
			// Web, video, audio and in-app link targets must pass URLUtil.isHttpUrl; anything else
			// only shows an error toast.
			if (!URLUtil.isHttpUrl(itemContent)) {
				Toast.makeText(this, "出错", Toast.LENGTH_SHORT).show();
				break;
			}
			Uri uri = Uri.parse(itemContent);
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(browserIntent);
			break;
		case AdInfo.AdFocus.TYPE_TELEPHONE: // call
			// 拨打电话
			Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + itemContent));
			startActivity(intentDial);
			break;
		case AdInfo.AdFocus.TYPE_VIDEO: // player video
			if (!URLUtil.isHttpUrl(itemContent)) {
				Toast.makeText(this, "数据出错", Toast.LENGTH_SHORT).show();
				break;
			}
			uri = Uri.parse(itemContent);
			Intent intentVideo = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intentVideo);
			break;
		case AdInfo.AdFocus.TYPE_AUDIO: // player audio
			if (!URLUtil.isHttpUrl(itemContent)) {
				Toast.makeText(this, "出错", Toast.LENGTH_SHORT).show();
				break;
			}

			Intent intentAudio = new Intent(Intent.ACTION_VIEW);
			intentAudio.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intentAudio.putExtra("oneshot", 0);
			intentAudio.putExtra("configchange", 0);
			// Data and type are set together so that apps handling audio streams can resolve the
			// intent.
			intentAudio.setDataAndType(Uri.parse(itemContent), "audio/*");
			startActivity(intentAudio);
			break;
		case AdInfo.AdFocus.TYPE_IN_LINK: // 跳转到网址
			if (!URLUtil.isHttpUrl(itemContent)) {
				Toast.makeText(this, "出错", Toast.LENGTH_SHORT).show();
				break;
			}
			String articleTitle = adFocus.itemname;
			BrowseActivity.invoke(this, articleTitle, itemContent);
			break;
		case AdInfo.AdFocus.TYPE_XK_DETAIL: // 打开其它杂志详情
			// An empty or null magazine id stops with an error toast before the detail screen
			// opens.
			String xkVmagId = adFocus.itemcontent;
			if (xkVmagId == null || xkVmagId.equals("")) {
				Toast.makeText(this, "数据出错，操作无法完成", Toast.LENGTH_SHORT).show();
				break;
			}
			XkMagazineDetailActivity.invoke(this, xkVmagId, 1, true);
			break;
		case AdInfo.AdFocus.TYPE_DOWNLOAD_XK: // 下载其它杂志
			ZineInfo zineInfoXK = new ZineInfo();
			zineInfoXK.vmagid = adFocus.itemcontent;
			if (zineInfoXK.vmagid == null || zineInfoXK.vmagid.equals("")) {
				Toast.makeText(this, "数据出错，操作无法完成", Toast.LENGTH_SHORT).show();
				break;
			}
			MenuAction.magDownload(this, zineInfoXK, "", 1, "", "", "", "");
			String vmagidXK = adFocus.itemcontent;
			break;
		case AdInfo.AdFocus.TYPE_TO_TOPIC: // 进入话题
			Intent intent = new Intent(this, TopicActivity.class);
			intent.putExtra("topicId", itemContent);
			intent.putExtra("topic", true);
			startActivity(intent);
			break;
		}
	}

	/**
	 * If no app handles the dial intent, the exception is logged and nothing else happens.
	 */
	@Override
	public void call(String number) {
		// 拨打电话
		Intent intentDial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
		try {
			startActivity(intentDial);
		} catch (ActivityNotFoundException e) {
			Log.e(TAG, "no activity for tel:" + number);
		}
	}

	/**
	 * Returns null until the magazine is shown; after that, the catalog page gives "0119" and
	 * every other page "0118", the same codes used for page-enter and page-leave reports.
	 */
	@Override
	public String getPageID() {
		if (mPageMapping == null) {
			return null;
		}

		if (mViewPager == null) {
			return null;
		}
		int position = mViewPager.getCurrentItem();
		int pageType = mPageMapping.getPageType(position);

		if (pageType == PageMapping.TYPE_CATALOG) {
			return "0119";
		} else {
			return "0118";
		}

	}
}
