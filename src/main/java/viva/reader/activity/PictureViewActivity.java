/*
 * Shows a full-screen, swipeable gallery of the images passed in the intent, with one pre-inflated
 * page per item, a title, the current item's intro text and a thin bar whose width grows with the
 * page number. A page asks the downloader for its image when the pager instantiates it. A
 * broadcast carrying that image's URL hides the page's progress bar and, if no failure marker
 * follows the URL, marks the item loaded. The save button checks that loaded flag before copying
 * the file into the photo directory on a background task. A single tap slides the top and bottom
 * bars out or back in, while inAnimated blocks taps during the slide, and swipes, back exits,
 * saves and page enter/leave are reported through JsonUtil.
 */
package viva.reader.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import viva.android.util.FileUtil;
import viva.reader.app.BaseFragmentActivity;
import viva.reader.meta.ImageItem;
import viva.reader.meta.JsonBean;
import viva.reader.system.ProductConfiguration;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.reader.zoom.ImageViewTouch;
import viva.util.ImageDownloader;
import viva.util.Log;
import viva.util.MD5;

import solnorix.reader.R;

public class PictureViewActivity extends BaseFragmentActivity implements
		ViewPager.OnPageChangeListener, View.OnClickListener,
		ImageViewTouch.OnImageViewTouchSingleTapListener {

	/**
	 * Action of the broadcast that reports a finished or failed image load; the receiver
	 * registered in init listens only for this action.
	 */
	public static final String PICTURE_VIEW_ACTION_DISMISS_DIALOG = "PICTURE_VIEW_DISMISS_DIALOG";
	/**
	 * Extra holding the image URL, optionally followed by a comma and a marker; any non-empty text
	 * after the comma is treated as a failed load.
	 */
	public static final String KEY_PICTURE_URL = "PICTURE_URL_FOR_PICTURE_VIEW";
	public static final String KEY_TITLE = "TITLE_KEY_FROM_LIST";
	public static final String KEY_DOC_LIST = "DOC_LIST_KEY_FROM_LIST";
	private ViewPager viewPager;
	private ArrayList<View> views;
	private PagerAdapter adapter;
	private ArrayList<ImageItem> docList;
	/**
	 * Width in pixels of one step of the position bar: the screen width divided by the number of
	 * items, set in init.
	 */
	private int perSize = 0;
	private View positionView;
	private ImageViewTouch cImageView;
	private RelativeLayout top;
	private LinearLayout bottom;
	private TextView title;
	private TextView content;
	private ImageView back;
	private ImageView save;
	/**
	 * True while no show/hide slide is running; onSingleTapConfirmed ignores taps while it is
	 * false.
	 */
	private boolean inAnimated = true;
	private BroadcastReceiver mBroadcastReceiver;
	ImageDownloader mImageDownloader;
	/**
	 * Index of the page on screen; the save button acts on the item at this index.
	 */
	private int mCurrentPosition;
	/**
	 * Previously selected index, compared in onPageSelected to tell the swipe direction.
	 */
	private int tempIndex = 0;
	private String mTitle;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_picture_view);
		enterTime = System.currentTimeMillis();
		init();
	}

	private void init() {
		mImageDownloader = new ImageDownloader(this, ProductConfiguration.getCoverDirectoryPath());
		// When the list extra is absent, docList stays null, so no pages, adapter or position bar
		// are set up, but the receiver below is still registered.
		docList = (ArrayList<ImageItem>) getIntent().getExtras().get(KEY_DOC_LIST);
		mTitle = getIntent().getExtras().getString(KEY_TITLE);
		viewPager = (ViewPager) findViewById(R.id.activity_picture_view_viewpager);
		positionView = findViewById(R.id.activity_picture_view_liner);
		top = (RelativeLayout) findViewById(R.id.picture_view_top);
		bottom = (LinearLayout) findViewById(R.id.picture_view_bottom);
		title = (TextView) findViewById(R.id.picture_view_title);
		content = (TextView) findViewById(R.id.picture_view_content);
		title.setTextSize(16f);
		back = (ImageView) findViewById(R.id.picture_view_back);
		save = (ImageView) findViewById(R.id.picture_view_save);
		back.setOnClickListener(this);
		save.setOnClickListener(this);
		if (docList != null) {
			views = new ArrayList<View>();
			LayoutInflater inflater = LayoutInflater.from(this);
			// One page view is inflated up front for every item, and the adapter adds and removes
			// these same views by position instead of building pages on demand.
			for (int i = 0; i < docList.size(); i++) {

				View view = inflater.inflate(R.layout.picture_view_item, null);
				views.add(view);
			}
			adapter = new PagerAdapter();
			viewPager.setAdapter(adapter);
			viewPager.setOnPageChangeListener(this);

			// onPageSelected only runs when the page changes, so the image view of the initial
			// page 0 is given the pager here.
			cImageView = (ImageViewTouch) views.get(0).findViewById(
					R.id.pictrue_view_image);
			cImageView.setViewPager(viewPager);
			// Integer division, so with a 1080 px wide screen and 7 items each step is 154 px, and
			// the full bar reaches 1078 px.
			perSize = getResources().getDisplayMetrics().widthPixels / docList.size();
			// The bar starts one step wide, marking page 1 of n.
			setPositionView(1);
			mCurrentPosition = 0;
			title.setText(mTitle);
			if (docList.get(mCurrentPosition) != null) {
				content.setText(docList.get(mCurrentPosition).getIntor());
			}
		}
		mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String url = intent.getStringExtra(KEY_PICTURE_URL);
				if (url != null) {
					// For example, "img.jpg,1" yields realUrl "img.jpg" and failts "1", while a
					// string with no comma becomes realUrl as a whole and leaves failts null.
					String[] data = url.split(",");
					String realUrl = null;
					String failts = null;
					if (data != null && data.length > 1) {
						realUrl = data[0];
						failts = data[1];
					} else {
						realUrl = data[0];
					}
					// A failed load shows a toast but still falls through, so the progress bar
					// below is hidden either way.
					if (!TextUtils.isEmpty(failts)) {
						Toast.makeText(PictureViewActivity.this,
								R.string.search_data_failt, Toast.LENGTH_SHORT)
								.show();
					}
					// Only the first item whose URL matches is updated, because the return ends
					// the search; URLs that are not in the list are ignored.
					for (int i = 0; i < docList.size(); i++) {
						if (realUrl.equals(docList.get(i).getUrl())) {
							int index = i;
							ProgressBar bar = (ProgressBar) views.get(index)
									.findViewById(R.id.picture_view_progressbar);
							if (TextUtils.isEmpty(failts)) {
								// Only a successful load sets the flag, so the save button does
								// nothing for an image that failed.
								docList.get(index).setBitmapLoaded(true);
							}
							if (bar != null) {
								bar.setVisibility(View.GONE);
							}
							return;
						}
					}
				}
			}
		};
		IntentFilter mFilter = new IntentFilter();
		mFilter.addAction(PICTURE_VIEW_ACTION_DISMISS_DIALOG);
		// Registered here and unregistered in onDestroy.
		registerReceiver(mBroadcastReceiver, mFilter);
	}

	/**
	 * Starts the viewer; the list travels as a Serializable extra that init reads back under the
	 * same key.
	 */
	public static void invoke(Context context, ArrayList<ImageItem> list, String title) {
		Intent intent = new Intent();
		intent.setClass(context, PictureViewActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString(KEY_TITLE, title);
		bundle.putSerializable(KEY_DOC_LIST, list);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	/**
	 * Resizes the bottom-aligned bar to index steps wide and 2 px tall; index is 1-based, so with
	 * perSize 200 page 3 gives a 600 px bar.
	 */
	private void setPositionView(int index) {
		Log.d(getClass().getSimpleName(), "onSelected postion  setPostionView=="
				+ index);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				perSize * index, 2);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		positionView.setLayoutParams(params);
		positionView.invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	@Override
	public void onPageSelected(int index) {
		Log.d(getClass().getSimpleName(), "onSelected postion===" + index);
		title.setText(mTitle);
		content.setText(docList.get(index).getIntor());
		mCurrentPosition = index;
		setPositionView(index + 1);
		// The newly shown page's image view gets the pager reference, as page 0 did in init.
		cImageView = (ImageViewTouch) views.get(index).findViewById(
				R.id.pictrue_view_image);
		cImageView.setViewPager(viewPager);
		JsonBean jb;
		// A lower index reports direction "2" and any other index reports "1", including an equal
		// one; moving from page 3 to page 2 reports source "3", target "2".
		if(tempIndex > index) {//左  
			jb = new JsonBean(ReportType.UI_SWIP_EVENT,"01160003","0116","0116","0116");
			jb.setDirection("2");
			jb.setSwip_source(String.valueOf(tempIndex));
			jb.setSwip_target(String.valueOf(index));
			jb.setSet_count(String.valueOf(docList.size()));
			JsonUtil.JsonToString(jb,this);
    	}else if(tempIndex <= index){//右  
    		jb = new JsonBean(ReportType.UI_SWIP_EVENT,"01160003","0116","0116","0116");
			jb.setDirection("1");
			jb.setSwip_source(String.valueOf(tempIndex));
			jb.setSwip_target(String.valueOf(index));
			jb.setSet_count(String.valueOf(docList.size()));
			JsonUtil.JsonToString(jb,this);
    	}
		// Stored so the next selection can be compared against it.
		tempIndex = index;
	}

	@Override
	protected void onDestroy() {
		if (mBroadcastReceiver != null) {
			unregisterReceiver(mBroadcastReceiver);
		}
		super.onDestroy();
	}

	/**
	 * Returns true only when a file with this name exists in the photo save directory; a null name
	 * gives false, and any exception while building the path is printed and also gives false.
	 */
	private boolean isImageSaved(String path) {
		boolean ret = false;
		if (path != null) {
			try {
				File file = new File(FileUtil.getSavePhotoDir()
						.getAbsolutePath() + "/" + path);
				if (file != null && file.exists()) {
					ret = true;
				}
			} catch (Exception e) {

				e.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * The source path is the cover directory plus "p_" and the URL's MD5, with no suffix, while
	 * the saved name adds the suffix taken from the URL; if that name already exists, only a toast
	 * is shown.
	 */
	private void saveImg(String imageUrl) {
		if (imageUrl != null && !TextUtils.isEmpty(imageUrl)) {
			String srcFPath = ProductConfiguration.getCoverDirectoryPath()
					+ "p_" + MD5.md5(imageUrl);
			if (isImageSaved("p_" + MD5.md5(imageUrl)
					+ FileUtil.getFileSuffixFromString(imageUrl))) {
				Toast.makeText(this, R.string.img_file_already_exists,
						Toast.LENGTH_SHORT).show();
			} else {
				new SaveImageTask()
						.execute(
								srcFPath,
								"p_"
										+ MD5.md5(imageUrl)
										+ FileUtil
												.getFileSuffixFromString(imageUrl));
			}
		}

	}

	/**
	 * enterTime is set in onCreate and leaveTime on a back click; their difference in milliseconds
	 * is sent in the direction field of the click report.
	 */
	private long enterTime,leaveTime;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picture_view_back:
				leaveTime = System.currentTimeMillis();
				JsonBean jb = new JsonBean(ReportType.UI_ELEMENT_CLICK,"01160001","0116","0116","0104");
				jb.setDirection(String.valueOf(leaveTime - enterTime));
				JsonUtil.JsonToString(jb,this);
				finish();
				break;
		case R.id.picture_view_save:
			// Saving and its report happen only when the current item exists and its load
			// succeeded; otherwise the tap does nothing.
			if(docList != null && docList.get(mCurrentPosition) != null){
				if(docList.get(mCurrentPosition).isBitmapLoaded()){
					saveImg(docList.get(mCurrentPosition).getUrl());
					JsonBean jbDownload = new JsonBean(ReportType.UI_ELEMENT_CLICK,"01160002","0116","0116","0116");
					JsonUtil.JsonToString(jbDownload,this);
				}
			}
			
			break;

		default:
			break;
		}
	}

	/**
	 * Runs when the show slide of the top bar ends, undoing disableTopButton so back and save work
	 * again.
	 */
	private void enableTopButton() {
		save.setEnabled(true);
		back.setEnabled(true);
	}

	/**
	 * Runs when the hide slide of the bottom bar ends, so back and save stay inactive while the
	 * bars are hidden.
	 */
	private void disableTopButton() {
		save.setEnabled(false);
		back.setEnabled(false);
	}

	@Override
	public void onSingleTapConfirmed() {
		if (top.getVisibility() == View.VISIBLE && inAnimated == true) {
			TranslateAnimation animationTopGone = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f);
			animationTopGone.setDuration(400);
			animationTopGone.setFillAfter(true);
			TranslateAnimation animationBottomGone = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 1.0f);
			animationBottomGone.setDuration(400);
			animationBottomGone.setFillAfter(true);
			animationBottomGone.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					// Each listener clears the shared flag at start and sets it back at end, so it
					// returns to true when the first of the two slides finishes.
					inAnimated = false;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
					bottom.setVisibility(View.GONE);
					inAnimated = true;
					disableTopButton();
				}
			});
			animationTopGone.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					inAnimated = false;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
					inAnimated = true;
					// Visibility changes only when the slide ends, so the tap test above still
					// sees the top bar as visible during the hide.
					top.setVisibility(View.GONE);
					adapter.notifyDataSetChanged();
				}
			});
			top.startAnimation(animationTopGone);
			bottom.startAnimation(animationBottomGone);
		} else if (inAnimated == true) {
			TranslateAnimation animationTopGone = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animationTopGone.setDuration(400);
			animationTopGone.setFillAfter(true);
			TranslateAnimation animationBottomGone = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
					0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			animationBottomGone.setDuration(400);
			animationBottomGone.setFillAfter(true);
			animationTopGone.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					inAnimated = false;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
					top.setVisibility(View.VISIBLE);
					inAnimated = true;
					adapter.notifyDataSetChanged();
					enableTopButton();
				}
			});

			animationBottomGone.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					inAnimated = false;
				}
				@Override
				public void onAnimationRepeat(Animation animation) {

				}
				@Override
				public void onAnimationEnd(Animation animation) {
					bottom.setVisibility(View.VISIBLE);
					inAnimated = true;
					
				}
			});
			top.startAnimation(animationTopGone);
			bottom.startAnimation(animationBottomGone);
		}
	}

	/**
	 * ViewPager适配器
	 */
	class PagerAdapter extends android.support.v4.view.PagerAdapter {

		/**
		 * Count is the item count; the adapter only exists when init found a non-null docList.
		 */
		@Override
		public int getCount() {
			return docList.size();

		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// The page key returned by instantiateItem is the page view itself, so identity
			// comparison is enough.
			return view == object;
		}

		/**
		 * Removes the view from the pager but keeps it in views, so instantiateItem can add it
		 * back later.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView(views.get(position));
		}

		/**
		 * Each time a page is instantiated it registers the tap listener, requests its image with
		 * the flag that scales it to screen width, adds the pre-inflated view and returns that
		 * view as the key.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageViewTouch image = (ImageViewTouch) views.get(position)
					.findViewById(R.id.pictrue_view_image);
			image.setSingleTapListener(PictureViewActivity.this);
			Bundle bundle = new Bundle();
			bundle.putBoolean("key_scalebitmap_to_screen_width",
					true);
			mImageDownloader.download(docList.get(position).getUrl(), image, bundle);
			((ViewPager) container).addView(views.get(position));
			return views.get(position);
		}

	}
	
	
	/**
	 * params[0] is the source path and params[1] the target file name; savedPath is set in the
	 * background and read in onPostExecute for the media scan.
	 */
	private class SaveImageTask extends AsyncTask<String, Void, Boolean> {
		private String savedPath;

		@Override
		protected Boolean doInBackground(String... params) {
			// Fails when there is no photo directory or no name; otherwise the result is whatever
			// copyFile returns.
			boolean result = false;
			File dir = FileUtil.getSavePhotoDir();
			if (dir == null) {
				Log.d(getClass().getSimpleName(), "dir====null");
				result = false;
			} else {
				String fName = params[1];
				if (fName == null) {
					Log.d(getClass().getSimpleName(), "fName=====null");
					result = false;
				} else {
					File srcFile = new File(params[0]);
					// Only logs whether the source exists; the copy is attempted either way.
					Log.d(getClass().getSimpleName(), "image path=="
							+ srcFile.exists());
					savedPath = new File(dir, fName).getAbsolutePath();
					result = FileUtil.copyFile(srcFile, savedPath);
				}
			}

			return result;
		}

		@Override
		protected void onPostExecute(Boolean succ) {
			if (succ) {
				Toast.makeText(PictureViewActivity.this,
						R.string.save_img_file_success, Toast.LENGTH_SHORT)
						.show();
				// The media scanner is asked to scan the saved copy, so it can appear in galleries.
				MediaScannerConnection.scanFile(PictureViewActivity.this,
						new String[] { savedPath }, null, null);
			} else {
				Toast.makeText(PictureViewActivity.this,
						R.string.save_img_file_fail, Toast.LENGTH_SHORT)
						.show();
			}
		}
	}

	@Override
	protected void onStart() {
		// Page-enter report is sent before the base class start; onStop sends the matching leave
		// report with the base class's page duration.
		JsonUtil.ReportPageEnter(getPageID(),null,null,null,this);
		super.onStart();
	}
	@Override
	public String getPageID() {
		return "0116";
	}

	@Override
	protected void onStop() {
		JsonUtil.ReportPageLeave(getPageID(), getPageID(), null,String.valueOf(getPageTimeDuration()),this);
		super.onStop();
	}
}
