/*
 * Shows the local images listed in the starting Intent, either one at a time in a swipeable
 * ViewPager or together in a thumbnail GridView, and lets the user save or share the current
 * image. onCreate reads the paths, start position, ZineInfo, article id and page counters from the
 * Intent extras. With no paths it shows an error layout; otherwise init wires up the views. The
 * pager, the grid and the title all index the shared paths array, and onPageSelected keeps
 * mPageNum and mPageIndex in step with the page number parsed from each file name. Clicks go
 * through onClick, which runs the action and posts a JsonBean click report, and saving copies the
 * file on a background AsyncTask.
 */
package viva.android.player;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.File;

import viva.android.util.FileUtil;
import viva.android.util.NetworkUtil;
import viva.reader.activity.ShareModeActivity;
import viva.reader.app.BaseFragmentActivity;
import viva.reader.meta.JsonBean;
import viva.reader.meta.ZineInfo;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;

import solnorix.reader.R;

public class GalleryActivity extends BaseFragmentActivity implements
		View.OnClickListener, ViewPager.OnPageChangeListener,
		AdapterView.OnItemClickListener {

	private static final String TAG = GalleryActivity.class.getSimpleName();

	/**
	 * Extra keys a caller fills to start this screen; onCreate casts KEY_IMAGE_PATHS to String[]
	 * and KEY_ZINEINFO to ZineInfo, so they must hold those types.
	 */
	public static final String KEY_CUR_ITEM = "cur_item";
	public static final String KEY_IMAGE_PATHS = "image_paths";
	public static final String KEY_ZINEINFO = "zineinfo";
	public static final String KEY_ARTICLE_ID = "articleid";
	public static final String KEY_PAGE_INDEX = "page_index";
	public static final String KEY_PAGE_NUM = "page_num";


	private ViewPager mViewPager;
	private ImageView mGallerySwitch;
	private GridView mGridView;
	private ViewGroup mContentContainer;
	private ViewGroup mToolBarLayout;
	private PopupWindow mPopupMenuShare;
	private WxShare mWxShare;
	/**
	 * Image paths read as URI strings for display and as File paths for saving; both adapters and
	 * the title read their length.
	 */
	private String[] paths;
	/**
	 * Index of the page last handled by onPageSelected, which compares each newly selected page
	 * against it before updating the page counters.
	 */
	private int mCurPos;
	private TextView mTitleTextView;

	private String mArticleId = "";
	/**
	 * Zero-based counters that sharing passes on as value+1; onPageSelected shifts both by the
	 * same delta.
	 */
	private int mPageIndex;
	private int mPageNum;
	
	private ZineInfo mZineInfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Intent intent = getIntent();
		mCurPos = intent.getIntExtra(KEY_CUR_ITEM, 0);
		paths = (String[]) intent.getSerializableExtra(KEY_IMAGE_PATHS);
		mZineInfo = (ZineInfo) intent.getSerializableExtra(KEY_ZINEINFO);
		mArticleId = intent.getStringExtra(KEY_ARTICLE_ID);
		mPageIndex = intent.getIntExtra(KEY_PAGE_INDEX, 0);
		mPageNum = intent.getIntExtra(KEY_PAGE_NUM, 0);
		
		// On this path init never runs, so every view field stays null and getPageID returns null.
		if (paths == null || paths.length == 0) {
			setContentView(R.layout.vp_vmag_error);
			View tv = findViewById(R.id.error_text);
			((TextView) tv).setText("没有图片可浏览");
			return;
		}

		init();
	}
	

	private void init() {
		setContentView(R.layout.vp_layout_gallary);
		mToolBarLayout = (ViewGroup) findViewById(R.id.vp_gallery_toolbar);
		mTitleTextView = (TextView)findViewById(R.id.title_text);
		// Title is one-based, e.g. start item 2 of 5 paths shows "3/5".
		mTitleTextView.setText((mCurPos+1) + "/" + paths.length);
		
		mGallerySwitch = (ImageView) findViewById(R.id.gallery_switch);
		mGallerySwitch.setOnClickListener(this);

		mGridView = (GridView) findViewById(R.id.overview);
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(new GridAdapter());

		mContentContainer = (ViewGroup) findViewById(R.id.content_view);

		findViewById(R.id.vp_gallery_toolbar_save).setOnClickListener(this);
		findViewById(R.id.share).setOnClickListener(this);


		findViewById(R.id.back).setOnClickListener(this);

		mViewPager = (ViewPager) findViewById(R.id.gallery);
		// The listener is attached before setCurrentItem, so any selection callback for mCurPos
		// finds mCurPos already equal and changes nothing.
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(new GalleryAdapter());
		mViewPager.setCurrentItem(mCurPos);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		// The page id depends on whether the pager or the grid is showing at the time of the call.
		JsonUtil.ReportPageEnter(getPageID(), null, null, null, this, TAG);
	}

	@Override
	protected void onStop() {
		super.onStop();
		JsonUtil.ReportPageLeave(null, getPageID(), null, String.valueOf(getPageTimeDuration()), this, TAG);
	}
	

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		mGridView.setVisibility(View.GONE);
		mContentContainer.setVisibility(View.VISIBLE);

		mGallerySwitch.setVisibility(View.VISIBLE);
		// Set here as well because onPageSelected updates the title only when the position differs
		// from mCurPos, as when the tapped thumbnail is already the current page.
		mTitleTextView.setText((position+1) + "/" + paths.length);
		
		// Jumps without animation; onPageSelected then moves the page counters and mCurPos to this
		// position.
		mViewPager.setCurrentItem(position, false);
		
		JsonBean jBean = new JsonBean(ReportType.UI_NESTED_ELEMENT_CLICK,"01210002", null, null, null);
		JsonUtil.JsonToString(TAG, jBean, this);
		
		
	}

	private void showPopupMenuShare() {
		if (! NetworkUtil.isNetConnected(this)) {
			Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
			return;
		}
		
		// Builds the popup on first use and reuses it on later calls.
		if (mPopupMenuShare == null) {
			View view = View.inflate(getApplicationContext(),
					R.layout.vp_menu_share, null);
			view.findViewById(R.id.sina_share).setOnClickListener(this);
			view.findViewById(R.id.tencent_share).setOnClickListener(this);
			view.findViewById(R.id.weixin_share).setOnClickListener(this);
			view.findViewById(R.id.weixin_friends_share).setOnClickListener(
					this);
			view.findViewById(R.id.email_share).setOnClickListener(this);

			Resources res = getResources();
			int edge = res.getDimensionPixelSize(R.dimen.vp_popup_share_menu_edge);
			int screenW = res.getDisplayMetrics().widthPixels;
			// E.g. a 1080 px wide screen with a 30 px edge gives a 1020 px popup.
			int popupWidth = screenW - edge*2;
			int popupHeight = res.getDimensionPixelSize(R.dimen.vp_popup_share_menu_height);
			
			mPopupMenuShare = new PopupWindow(view, popupWidth, popupHeight,
					true);
			// On older platform versions a PopupWindow needs a background before outside touches
			// or Back will dismiss it.
			mPopupMenuShare.setBackgroundDrawable(new BitmapDrawable(
					getResources()));
			mPopupMenuShare.setFocusable(true);
			mPopupMenuShare.setOutsideTouchable(true);
			mPopupMenuShare.setAnimationStyle(R.style.PopupWindowStyle);
		}

		// With BOTTOM gravity the y offset lifts the popup, so it sits just above the toolbar.
		mPopupMenuShare.showAtLocation(mToolBarLayout, Gravity.BOTTOM, 0,
				mToolBarLayout.getHeight());
	}

	/**
	 * Returns true only when the source exists and a file with the generated save name is already
	 * in the save directory; any missing step yields false, and saveImg then attempts the copy.
	 */
	private boolean isImageSaved(String srcPath) {
		boolean isSaved = false;
		File srcFile = new File(srcPath);
		if (srcFile.exists()) {
			File destDir = FileUtil.getSavePhotoDir();
			if (destDir != null && destDir.exists() && destDir.isDirectory()) {
				String fName = FileUtil.genSavePhotoFileName(srcPath);
				if (fName != null) {
					File destFile = new File(destDir, fName);
					if (destFile.exists()) {
						isSaved = true;
					}
				}
			}
		}

		return isSaved;
	}

	private void saveImg() {
		// Uses the pager's current item, which is the image on screen, rather than mCurPos.
		final String srcPath = paths[mViewPager.getCurrentItem()];

		if (! isImageSaved(srcPath)) {
			new SaveImageTask().execute(srcPath);
		} else {
			Toast.makeText(this, R.string.img_file_already_exists,
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Back and the share-popup buttons set jBean here and report after the switch; the toolbar
		// buttons report inside their own helpers, and an unknown id reports nothing.
		JsonBean jBean = null;
		switch (v.getId()) {
		case R.id.back:
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK,"01210001", null, getPageID(), null);
			finish();
			break;
		case R.id.gallery_switch:
			gallerySwitchClick();
			break;
		case R.id.vp_gallery_toolbar_save:
			saveImgClick();
			break;
		case R.id.share:
			shareClick();
			break;
		case R.id.tencent_share:
			// These ids exist only in the popup's inflated view, so mPopupMenuShare is already
			// built when they arrive.
			mPopupMenuShare.dismiss();
			shareContent("3");
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK,"01200005", null, getPageID(), null);
			break;
		case R.id.sina_share:
			mPopupMenuShare.dismiss();
			shareContent("1");
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK,"01200004", null, getPageID(), null);
			break;
		case R.id.weixin_share:
			mPopupMenuShare.dismiss();
			shareWithWeiXin(0);
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK,"01200007", null, getPageID(), null);
			break;
		case R.id.weixin_friends_share:
			mPopupMenuShare.dismiss();
			shareWithWeiXin(1);
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK,"01200006", null, getPageID(), null);
			break;
		case R.id.email_share:
			mPopupMenuShare.dismiss();
			shareContent("8987");
			jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK,"01200008", null, getPageID(), null);
			break;
		default:
			break;
		}
		
		if (jBean != null)
			JsonUtil.JsonToString(TAG, jBean, this);
	}

	/**
	 * Swaps the pager for the grid. Because the switch is hidden first, the report built below
	 * already gets the grid's page id from getPageID.
	 */
	private void gallerySwitchClick() {
		mGallerySwitch.setVisibility(View.GONE);
		mContentContainer.setVisibility(View.GONE);
		mGridView.setVisibility(View.VISIBLE);
		mTitleTextView.setText(R.string.article_picture);
		JsonBean jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01200001", null, getPageID(), null);
		JsonUtil.JsonToString(TAG, jBean, this);
	}
	
	private void saveImgClick() {
		saveImg();
		JsonBean jBean  = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01200002", null, getPageID(), null);
		JsonUtil.JsonToString(TAG, jBean, this);
	}

	private void shareClick() {
		showPopupMenuShare();
		JsonBean jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01200003",  null, getPageID(), null);
		JsonUtil.JsonToString(TAG, jBean, this);
	}
	
	private void shareContent(String shareType) {
		
		if (! NetworkUtil.isNetConnected(this)) {
			Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
			return;
		}
		
		boolean isVx2Mag = false;
		String imgId = "";
		// For magazine type 2, imgId is the tail of the current path from the last occurrence of
		// the article id, e.g. "/d/a9_3.jpg" with id "a9" gives "a9_3.jpg"; otherwise it stays
		// empty.
		if (mZineInfo.getMagazineType() == 2) {
			isVx2Mag = true;			
			
			String path = paths[mViewPager.getCurrentItem()];
			if (path != null) {
				int index = path.lastIndexOf(mArticleId);
				if (index >= 0) {
					imgId = path.substring(index);
				}
			}
		}
		
		// The page counters are passed one-based.
		ShareModeActivity.toShareMode(this, mZineInfo.vmagid, mArticleId, mPageNum+1, mPageIndex+1, 0, "", false, "", mZineInfo.period, shareType, isVx2Mag, imgId);
	}
	
	private void wxShareContent(int scene) {
		int position = mViewPager.getCurrentItem();
		mWxShare.sendImage(scene, paths[position]);
	}

	/**
	 * Checks the network, creates WxShare once and reuses it, and shows an alert instead of
	 * sharing when IWXAPI reports the app is not installed.
	 */
	private void shareWithWeiXin(int scene) {
		if (! NetworkUtil.isNetConnected(this)) {
			Toast.makeText(this, R.string.network_disable, Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (mWxShare == null) {
			mWxShare = new WxShare(this);
		}
		
		IWXAPI wxapi = mWxShare.getWxapi();
		if (! wxapi.isWXAppInstalled()) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.vp_prompt)
					.setMessage(R.string.weixin_not_install_tip)
					.setPositiveButton(R.string.homepage_tip_button_text, null);
			AlertDialog alert = builder.create();
			alert.show();
			
			return;
		} 
		
		// scene comes from onClick as 0 or 1 and goes unchanged to WxShare.sendImage with the
		// current page's path.
		wxShareContent(scene);
		
	}

	/**
	 * Each page is a newly inflated ImageView that also serves as its key object, so
	 * isViewFromObject compares identity and destroyItem removes that same view.
	 */
	class GalleryAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return paths.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView v = (ImageView)View.inflate(GalleryActivity.this, R.layout.vp_gallery_item, null);
			v.setImageURI(Uri.parse(paths[position]));
			container.addView(v);
			return v;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	/**
	 * convertView is not reused, so every getView call inflates a new cell and loads its image
	 * again.
	 */
	private class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return paths.length;
		}

		@Override
		public Object getItem(int position) {
			return paths[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView itemView = (ImageView) View.inflate(GalleryActivity.this,
					R.layout.vp_pic_grid_item, null);
			Resources res = getResources();
			int screenW = res.getDisplayMetrics().widthPixels;
			// Two grid spacings plus two screen edges, e.g. space 10 px and edge 20 px give 60 px,
			// so a 1080 px screen yields cells (1080-60)/3 = 340 px high.
			int spacing = res.getDimensionPixelSize(R.dimen.vp_pic_grid_space)*2 + res.getDimensionPixelSize(R.dimen.common_edge)*2;
			// three square-ish cells per row
			int itemHeight = (screenW - spacing)/3;
			AbsListView.LayoutParams params = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
					itemHeight);
			itemView.setLayoutParams(params);
			itemView.setImageURI(Uri.parse(paths[position]));

			return itemView;
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int position) {
		// Each path must end in "_<number>.<ext>"; the number minus one is the page number, and a
		// path without it makes substring or parseInt throw. E.g. moving from "p_4.jpg" to
		// "p_7.jpg" gives 3 and 6, so both counters grow by 3.
		if (mCurPos != position) {
			mTitleTextView.setText((position+1) + "/" + paths.length);
			
			String imgPath = paths[mCurPos];
			int lastPos = imgPath.lastIndexOf(".");
			int firstPos = imgPath.lastIndexOf("_");
			int curPageNum = Integer.parseInt(imgPath.substring(firstPos+1, lastPos)) - 1;
			
			imgPath = paths[position];
			lastPos = imgPath.lastIndexOf(".");
			int newPageNum = Integer.parseInt(imgPath.substring(imgPath.lastIndexOf("_")+1, lastPos)) - 1;
			
			int delta = newPageNum - curPageNum;
			mPageNum += delta;
			mPageIndex += delta;
						
			// Stored last so the next call measures its delta from this page.
			mCurPos = position;
		}
	}

	@Override
	public String getPageID() {
		// Null before init has run or when there were no paths; otherwise the id tells the pager
		// view from the grid view by the switch's visibility.
		if (mGallerySwitch == null) {
			return null;
		} else {
			return mGallerySwitch.getVisibility() == View.VISIBLE ? "0120" : "0121";
		}
	}
		
	/**
	 * Copies the image into the save directory off the UI thread and reports the result with a
	 * toast.
	 */
	private class SaveImageTask extends AsyncTask<String, Void, Boolean> {

		private File mDestFile;

		@Override
		protected Boolean doInBackground(String... params) {
			boolean success = false;
			File destDir = FileUtil.getSavePhotoDir();
			// A missing directory or file name returns false, which onPostExecute shows as a
			// failure.
			if (destDir == null) {
				return success;
			}

			String fName = FileUtil.genSavePhotoFileName(params[0]);
			if (fName == null) {
				return success;
			}

			File srcFile = new File(params[0]);
			File destFile = new File(destDir, fName);
			// Kept so onPostExecute, on the UI thread, can build the scan Uri for the copy.
			mDestFile = destFile;
			success = FileUtil.copyFile(srcFile, destFile.getAbsolutePath());

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				Toast.makeText(GalleryActivity.this,
						R.string.save_img_file_success, Toast.LENGTH_SHORT)
						.show();
				// The scan-file broadcast for the saved copy prompts a rescan, so the copy
				// shows up in gallery apps.
				sendBroadcast(new Intent(
						Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
						Uri.fromFile(mDestFile)));
			} else {
				Toast.makeText(GalleryActivity.this,
						R.string.save_img_file_fail, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}
}
