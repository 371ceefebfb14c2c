/*
 * Shows one Article passed in the intent: its title and text, sized by the font setting, and an
 * image downloaded in the background before the content becomes visible. When started with the
 * "viva.intent.action.odp_view" action, it also submits the item's click. On leaving by that
 * route, it starts SplashActivity. A like button sends the article id to the server at most once
 * per screen visit. Page entry, leave and button clicks are reported through JsonUtil.
 */
package viva.reader.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import viva.android.util.NetworkUtil;
import viva.reader.SplashActivity;
import viva.reader.app.BaseFragmentActivity;
import viva.reader.fragments.SettingFragment;
import viva.reader.meta.Article;
import viva.reader.meta.JsonBean;
import viva.reader.net.YoucanClient;
import viva.reader.tasks.SubmitOdpClickTask;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;

import solnorix.reader.R;

public class ArticleActivity extends BaseFragmentActivity implements View.OnClickListener {
	static final String TAG = ArticleActivity.class.getSimpleName();
	
	/**
	 * The extra key under which readArticle stores the Article; onCreate reads it back with the
	 * same key.
	 */
	public static final String KEY_ARTICLE = "aritcle";
	public static final String KEY_FROM_ODP = "from_odp";
	/**
	 * Text sizes passed to TextView.setTextSize, which takes sp by default, chosen by the
	 * font-size setting; title and body sizes each step by 3 together.
	 */
	private static final int TITLE_TEXT_SIZE_SMALL = 22;
	private static final int TITLE_TEXT_SIZE_MEDIUM = 25;
	private static final int TITLE_TEXT_SIZE_LARGE = 28;
	private static final int CONTENT_TEXT_SIZE_SMALL = 15;
	private static final int CONTENT_TEXT_SIZE_MEDIUM = 18;
	private static final int CONTENT_TEXT_SIZE_LARGE = 21;

	private Article mArticle;
	private TextView mContentTitle;
	private TextView mContentText;
	private ImageView mContentImage;
	private ProgressBar mProgress;
	private TextView mSayGoodView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String action = getIntent().getAction();
		if (action != null && action.equals("viva.intent.action.odp_view")) {
			String itemId = getIntent().getStringExtra("key_odp_item_id");
			if (!TextUtils.isEmpty(itemId)) {
				// The click is submitted only for intents that carry this action and a non-empty
				// item id extra.
				new SubmitOdpClickTask().executeParallel(itemId);
			}
		}
		// The article is used below without a null check, so every launch must carry it under
		// KEY_ARTICLE, as readArticle does.
		mArticle = (Article) intent.getSerializableExtra(KEY_ARTICLE);
		setContentView(R.layout.article);
		findViewById(R.id.close_common).setOnClickListener(this);
		mSayGoodView = (TextView) findViewById(R.id.good);
		mSayGoodView.setOnClickListener(this);

		// 标题
		mContentTitle = (TextView) findViewById(R.id.content_title);
		// 中间文字
		mContentText = (TextView) findViewById(R.id.content_text);
		// 当前字体
		int fontSize = SettingFragment.getFontSize(this);
		// A font size outside the three known values leaves the sizes defined in the layout.
		switch (fontSize) {
		case SettingFragment.TEXT_SIZE_SMALL:
			// 标题：小22，中25，大28
			mContentTitle.setTextSize(TITLE_TEXT_SIZE_SMALL);
			// 正文：小15，中18，大21
			mContentText.setTextSize(CONTENT_TEXT_SIZE_SMALL);
			break;
		case SettingFragment.TEXT_SIZE_MEDIUM:
			// 标题：小22，中25，大28
			mContentTitle.setTextSize(TITLE_TEXT_SIZE_MEDIUM);
			// 正文：小15，中18，大21
			mContentText.setTextSize(CONTENT_TEXT_SIZE_MEDIUM);
			break;
		case SettingFragment.TEXT_SIZE_LARGE:
			// 标题：小22，中25，大28
			mContentTitle.setTextSize(TITLE_TEXT_SIZE_LARGE);
			// 正文：小15，中18，大21
			mContentText.setTextSize(CONTENT_TEXT_SIZE_LARGE);
			break;
		default:
			break;
		}

		// 图片
		mContentImage = (ImageView) findViewById(R.id.content_image);
		mProgress = (ProgressBar) findViewById(R.id.progress);
		// The image load starts only after every view is found, because its callbacks use
		// mProgress and the content views.
		new ImageTask().execute(mArticle.magImage);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		JsonUtil.ReportPageEnter(getPageID(),null,null,null, this, TAG);
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
		JsonUtil.ReportPageLeave(null,getPageID(), null,String.valueOf(getPageTimeDuration()),this, TAG);
	}

	// 点赞
	private class SayGoodTask extends AsyncTask<String, Void, Void> {
		@Override
		protected void onPreExecute() {
			// 得到当前的资源文件的对象
			Resources res = ArticleActivity.this.getResources();
			// 根据id读取内容
			String str = res.getString(R.string.recomment_succ);
			// The success toast appears before the request runs, whatever the request's outcome.
			Toast toast = Toast.makeText(getApplicationContext(), str, Toast.LENGTH_SHORT);
			toast.show();
		}

		@Override
		protected Void doInBackground(String... params) {
			String articleId = params[0];
			// An empty id skips the request; the task returns nothing in either case.
			if (!TextUtils.isEmpty(articleId)) {
				YoucanClient.submitSingleArticleSayGood(params[0]);
			}
			return null;
		}
	}

	// 加载图片
	class ImageTask extends AsyncTask<String, Void, Bitmap> {
		@Override
		protected void onPreExecute() {
			mProgress.setVisibility(View.VISIBLE);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			String imgUrl = params[0];
			// Only http and https URLs are downloaded; anything else yields null, and setContent
			// then hides the image view.
			if (!TextUtils.isEmpty(imgUrl) && (URLUtil.isHttpUrl(imgUrl) || URLUtil.isHttpsUrl(imgUrl))) {
				// Both timeouts are 30 seconds.
				return NetworkUtil.downloadBitmap(imgUrl, 30000, 30 * 1000);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			mProgress.setVisibility(View.GONE);
			// The scroll view is shown only here, whether or not the image loaded, so text never
			// appears before the image slot is settled.
			findViewById(R.id.content_scroll).setVisibility(View.VISIBLE);
			setContent(result);
		}
	}

	private void setContent(Bitmap bitmap) {
		// 标题
		if (TextUtils.isEmpty(mArticle.magTitle)) {
			ViewGroup.LayoutParams lp = mContentTitle.getLayoutParams();
			// An empty title collapses its view to zero height rather than hiding it.
			lp.height = 0;
			mContentTitle.setLayoutParams(lp);
			mContentTitle.setText("");
		} else {
			mContentTitle.setText(mArticle.magTitle);
		}
		if (bitmap == null) {
			mContentImage.setVisibility(View.GONE);
		} else {
			int screenW = getResources().getDisplayMetrics().widthPixels;
			// Fits the image to screen width and keeps its aspect ratio, e.g. a 600x400 bitmap on
			// a 1080-pixel screen gives 400*1080/600 = 720; integer division truncates.
			int imageViewH = bitmap.getHeight() * screenW / bitmap.getWidth();
			ViewGroup.LayoutParams lp = mContentImage.getLayoutParams();
			lp.height = imageViewH;
			mContentImage.setLayoutParams(lp);
			mContentImage.setImageBitmap(bitmap);
		}
		if (TextUtils.isEmpty(mArticle.magContent)) {
			mContentText.setVisibility(View.GONE);
		} else {
			mContentText.setText(mArticle.magContent);
		}
	}

	// 完成，返回
	private void doFinish() {
		String action = getIntent().getAction();
		// For any other action only finish runs, which returns to whatever started this screen.
		if (action != null && action.equals("viva.intent.action.odp_view")) {
			// 启动Splash，找不到回退栈，会显示为首页
			Intent splashIntent = new Intent(this, SplashActivity.class);
			// FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing SplashActivity in
			// the task.
			splashIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(splashIntent);
		}
		finish();
	}
	
	@Override
	public void onBackPressed(){
		// Routes the system back key through doFinish, the same path as the close button but
		// without the click report.
		doFinish();
	}

	// 外部调用接口
	public static void readArticle(Context ctx, Article article) {
		Intent intent = new Intent();
		intent.setClass(ctx, ArticleActivity.class);
		intent.putExtra(ArticleActivity.KEY_ARTICLE, article);
		ctx.startActivity(intent);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.close_common:
				// The close button reports its click, then leaves through doFinish.
				backPressed();
				break;
			case R.id.good:
				sayGood();
				break;
		}
	}
	
	private void backPressed() {
		JsonBean jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01230001", null, getPageID(),null);
		JsonUtil.JsonToString(TAG, jBean, this);
		doFinish();
	}

	@SuppressLint("NewApi")
	private void sayGood() {
		JsonBean jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01230002", null, getPageID(), null);
		JsonUtil.JsonToString(TAG, jBean, this);
		// Continues only when showToastIfNetDisable returns true. The button is then disabled, so
		// further taps during this visit send nothing.
		if(NetworkUtil.showToastIfNetDisable(this)){
			mSayGoodView.setEnabled(false);
			 SayGoodTask task = new SayGoodTask();
			 // From Honeycomb on, the task goes to the thread pool executor so it does not wait
			 // behind other AsyncTasks on the serial default executor; earlier versions use plain
			 // execute.
			 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				 task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mArticle.id);
			 } else {
				 task.execute(mArticle.id);
	         }
		}		
	}

	@Override
	public String getPageID() {
		return "0123";
	}
}
