/*
 * Turns one TopicInfo into the rows of a list, one row per title, block or item. The constructor
 * flattens the topic's blocks into mData, which holds three kinds of element: String[] title rows,
 * TopicBlock objects drawn as one composite row, and single TopicItem rows. getView dispatches on
 * the element's class and template number to a builder that reuses or inflates a layout, fills it
 * and loads images through the shared ImageDownloader. Click listeners from the builders open an
 * item with CommonUtils.onFocusClick and then send an analytics bean whose block and item offsets
 * are found by searching mTopicInfo again. The praise button posts a recommend request in the
 * background and records the row position in `article`, so a rebuilt row keeps its praised look.
 */
package viva.reader.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.webkit.URLUtil;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import viva.reader.activity.TopicActivity;
import viva.reader.app.VIVAApplication;
import viva.reader.common.CommonUtils;
import viva.reader.custom.ui.CountView;
import viva.reader.meta.JsonBean;
import viva.reader.meta.JsonBeanExtra;
import viva.reader.meta.TopicBlock;
import viva.reader.meta.TopicInfo;
import viva.reader.meta.TopicItem;
import viva.reader.net.YoucanClient;
import viva.reader.system.ProductConfiguration;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.util.ImageDownloader;
import viva.util.Log;
import viva.widget.view.HorViewLayout;

import solnorix.reader.R;

/**
 * mData is filled only in the constructor and never changes after that, so row positions stay
 * stable for the adapter's whole life. mTopicInfo is kept so the report methods can look blocks up
 * by id. Those methods also replace a null name on it with an empty string.
 */
public class TopicInfoListAdapter extends BaseAdapter {

	private final static String TAG = TopicInfoListAdapter.class.getName();
	private TopicInfo mTopicInfo;
	private LayoutInflater mLayoutInflater;
	/**
	 * Positions in mData of rows whose praise button was pressed. The article builders compare the
	 * row being bound against this list to restore the selected colour. Because it stores
	 * positions, not item ids, it relies on mData never being reordered.
	 */
	ArrayList<Integer> article;
	/**
	 * Holds the most recently loaded praise animation. Each praise click loads a new one and
	 * replaces it.
	 */
	Animation anim;
	/**
	 * Boxed flag, read again from the "skin_mode" preference just before each use. No stale value
	 * is relied on.
	 */
	Boolean isNight;
	/**
	 * Used for inflating, system services, preferences and toasts. Its application context must be
	 * a VIVAApplication, because every report casts it.
	 */
	Context mContext;
	private ImageDownloader mImageDownloader;
	/**
	 * Each element is a String[] {name, moreId}, a TopicBlock or a TopicItem. getView and
	 * getItemViewType branch on exactly these three classes.
	 */
	ArrayList<Object> mData;
	/**
	 * Read from the display metrics in the constructor and written again whenever
	 * Template06Adapter inflates a cover. Wutu model 2, the horizontal row and the big-picture
	 * article size their views from it.
	 */
	private int screenWidth;
	/**
	 * -1 means no ACTION_MOVE has been seen in the current swipe. The field is shared by every
	 * horizontal row this adapter builds.
	 */
	private float firstPress = -1.0F;
	private float secondPress;
	String mTopicInfoId;
	private String mSource;

	/**
	 * Builds mData in one pass over topicInfo.topicBlocks, so a block's title row always comes
	 * directly before its content rows. topicInfo and its blocks list must be non-null.
	 */
	public TopicInfoListAdapter(Context context, TopicInfo topicInfo,
			String source) {
		this.mTopicInfo = topicInfo;
		article = new ArrayList<Integer>();
		mContext = context;
		screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
		mTopicInfoId = topicInfo.id;
		mSource = source;
		mImageDownloader = new ImageDownloader(context,
				ProductConfiguration.getCoverDirectoryPath());
		mLayoutInflater = LayoutInflater.from(context);
		mData = new ArrayList<Object>();

		for (TopicBlock topicBlock : topicInfo.topicBlocks) {
			// A title row needs a non-empty name and at least one item. For templets 17 and 18 it
			// also needs five or more items, the same rule the switch below applies, so a title
			// never appears without its block.
			if (topicBlock.getName() != null
					&& !"".equals(topicBlock.getName())) {
				if (topicBlock.topicItems != null
						&& topicBlock.topicItems.size() > 0) {
					if (topicBlock.getTemplet().equals("17")
							|| topicBlock.getTemplet().equals("18")) {
						if (topicBlock.topicItems.size() >= 5) {
							mData.add(new String[] { topicBlock.getName(),
									topicBlock.moreId });
						}
					} else {
						mData.add(new String[] { topicBlock.getName(),
								topicBlock.moreId });
					}
				}
			}
			// Every block must have a numeric templet and a non-null topicItems list, because this
			// switch parses the one and reads the size of the other without checks. Cases 2, 6, 3,
			// 11, 12, 19, 9 and 5 all fall through to one add. For example, templet "12" with six
			// items gives one TopicBlock row after its title.
			switch (Integer.parseInt(topicBlock.templet)) {
			case 2:
			case 6:
				// 长条模板

			case 3:
				// 单排三列
			case 11:
				// 单排两列
			case 12:
				// 单排四列
			case 19:
				// 3D
			case 9:
			case 5:
				// 滚动图
				if (topicBlock.topicItems.size() > 0) {
					mData.add(topicBlock);
				}
				break;
			case 16:
				// 横滑图
				if (topicBlock.topicItems.size() > 0) {
					mData.add(topicBlock);
				}
				break;
			case 17:
			case 18:
				// Matches the five-or-more test in the title logic above. getTemplateWutuView
				// reads items 0 to 4 by index.
				if (topicBlock.topicItems.size() >= 5) {
					mData.add(topicBlock);
				}
				break;
			// Any other templet is expanded into one row per item. Each item is stamped with the
			// block's templet so that getView can dispatch on the item itself.
			default:
				Log.e("TopicInfoListAdapter", "topicBlock max==="
						+ topicBlock.max);
				// A max of zero or less means no cap. With max 3 and ten items, the loop below
				// adds only items 0 to 2.
				if (topicBlock.max <= 0) {
					for (int i = 0; i < topicBlock.topicItems.size(); i++) {
						TopicItem topicItem = topicBlock.topicItems.get(i);
						topicItem.template = Integer
								.parseInt(topicBlock.templet);
						mData.add(topicItem);
					}
				} else {
					for (int i = 0; i < topicBlock.topicItems.size()
							&& i < topicBlock.max; i++) {
						TopicItem topicItem = topicBlock.topicItems.get(i);
						topicItem.template = Integer
								.parseInt(topicBlock.templet);
						mData.add(topicItem);
					}
				}
				break;
			}

		}

	}

	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * A recycled convertView can come from any earlier row with the same view type. Several
	 * layouts share one type, so each builder checks the recycled view's id before trusting its
	 * tag.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Log.d(TAG, "@@@@@@@@@@@@@@@@@getView@@@@@@@@@@@@@@" + position
				+ "====" + convertView);
		Object obj = mData.get(position);
		View ll;
		if (obj instanceof String[]) {
			ll = getBlockTitleView(position, convertView, (String[]) obj);
		} else if (obj instanceof TopicBlock) {
			TopicBlock topicBlock = (TopicBlock) obj;
			switch (Integer.parseInt(topicBlock.templet)) {
			// The trim replaces the block's own list. The TopicBlock in mData is the same object
			// held in mTopicInfo.topicBlocks, so later getView calls and the set_count in reports
			// see the shorter list. For example, max 4 with seven items leaves four, and later
			// calls find nothing to trim.
			case 5:
				// 滚动图
				if (topicBlock != null && topicBlock.topicItems != null) {
					int size = topicBlock.max;
					if (size > 0 && size < topicBlock.topicItems.size()) {
						ArrayList<TopicItem> list = new ArrayList<TopicItem>();
						for (int i = 0; i < size; i++) {
							list.add(topicBlock.topicItems.get(i));
						}
						topicBlock.topicItems = list;
					}
				}
				ll = getGalleryBannerView(position, convertView, topicBlock);
				break;
			case 2: // 长条模板
			case 6:
				ll = getTemplate06View(position, convertView, topicBlock);
				break;
			// Template 3 shares the template11 row builder. That builder hides any cells beyond
			// the item count.
			case 3: // 单排
				ll = getTemplate11View(position, convertView, topicBlock);
				break;
			// 2列（左右）
			case 11 :
				// Keeps only the first two items when there are more than two, so the two-column
				// row gets exactly two cells.
				if (topicBlock != null && topicBlock.topicItems != null
						&& topicBlock.topicItems.size() > 2) {
					ArrayList<TopicItem> list = new ArrayList<TopicItem>();
					for (int i = 0; i < 2; i++) {
						list.add(topicBlock.topicItems.get(i));
					}
					topicBlock.topicItems = list;
				}
				ll = getTemplate11View(position, convertView, topicBlock);
				break;
			case 12 :
				// Keeps the first four items. When there are exactly four, an identical list is
				// rebuilt.
				if (topicBlock != null && topicBlock.topicItems != null
						&& topicBlock.topicItems.size() >= 4) {
					ArrayList<TopicItem> list = new ArrayList<TopicItem>();
					for (int i = 0; i < 4; i++) {
						list.add(topicBlock.topicItems.get(i));
					}
					topicBlock.topicItems = list;
				}
				ll = getTemplate11View(position, convertView, topicBlock);
				break;
			case 16:
				ll = getTemplateHorizontalView(position, convertView,
						topicBlock);
				break;
			case 17:
				// The last argument picks the arrangement: 1 puts the two big images on the left,
				// 2 puts them on the right.
				ll = getTemplateWutuView(position, convertView, topicBlock, 1);
				break;
			case 18:
				ll = getTemplateWutuView(position, convertView, topicBlock, 2);
				break;
			case 19:
				// 此类型逻辑实现为单排三列。
				ll = getTemplateSantu3D(position, convertView, topicBlock);
				break;
			// Block templets with no builder, and any other class, get an empty View so the list
			// still has a row at that position.
			default:
				ll = new View(mContext);
			}
		} else if (obj instanceof TopicItem) {
			TopicItem topicItem = (TopicItem) obj;
			// The template value was copied from the parent block's templet by the constructor.
			// For items it is the only thing that selects the layout.
			switch (topicItem.template) {
			case 0: // 文字模板
				ll = getTextTemlpateView(position, convertView, topicItem);
				break;
			case 21: // 文章1
				ll = getArticleTemplate2(position, convertView, topicItem);
				break;
			case 4: // 单图模板
			case 7: // 单图模板
				ll = getTemplate04View(position, convertView, topicItem);
				break;
			case 1:// 杂志列表模板
				ll = getZineListView(position, convertView, topicItem);
				break;
			case 13:// 单图模板
				ll = getTemlpate13View(position, convertView, topicItem);
				break;
			case 8:// 杂志横向模板
				ll = getZineHoriView(position, convertView, topicItem);
				break;

			case 22: // 文章3
				ll = getArticleTemplate3(position, convertView, topicItem);
				break;
			case 23: // 文章4
				ll = getArticleTemplate4(position, convertView, topicItem);
				break;
			default:
				ll = new View(mContext);
				break;
			}
		} else {
			ll = new View(mContext);
		}

		return ll;
	}

	/**
	 * The listener first opens the item through CommonUtils.onFocusClick with the topic id and
	 * source, then reports the click keyed by the item's block id.
	 */
	private OnClickListener getOnClickListener(final TopicItem topicItem,
			final int position) {
		OnClickListener mOnClickListener = new OnClickListener() {

			@Override
			public void onClick(View v) {
				CommonUtils.onFocusClick(topicItem, mContext, mTopicInfoId,
						mSource);
				ReportToServer(topicItem.bid, topicItem);
			}
		};
		return mOnClickListener;
	}

	/**
	 * The returned listener is attached to the praise TextView. Its selected state doubles as the
	 * "already praised" flag, so only the first tap per bound row sends a recommend request.
	 */
	private OnClickListener getOnClickListenerArticle(
			final TopicItem topicItem, final int position,
			final TextView praise_anim) {
		OnClickListener mOnClickListener = new OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {

				// findViewById also matches the view it is called on. Since v carries the praise
				// id, tv is v itself.
				TextView tv = (TextView) v.findViewById(R.id.praise);
				if (!tv.isSelected()) {
					ConnectivityManager mConnMgr = (ConnectivityManager) mContext
							.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo mNetworkInfo = mConnMgr.getActiveNetworkInfo();
					boolean flag = false;
					// getActiveNetworkInfo returns null when no network is active. In that case
					// flag stays false and the no-network toast is shown.
					if (mNetworkInfo != null) {
						flag = mNetworkInfo
								.isAvailable();
					}
					if (flag) {
						// Set before the request starts, so a second tap finds the button selected
						// and shows recommend_already instead of posting again.
						tv.setSelected(true);
						isNight = PreferenceManager.getDefaultSharedPreferences(
								mContext).getBoolean("skin_mode", false);
						praise_anim.setVisibility(View.VISIBLE);
						anim = AnimationUtils.loadAnimation(mContext,
								R.anim.article_anim);
						// The end callback hides the floating praise_anim label again once its
						// animation finishes.
						anim.setAnimationListener(new AnimationListener() {

							@Override
							public void onAnimationStart(Animation animation) {

							}

							@Override
							public void onAnimationRepeat(Animation animation) {

							}

							@Override
							public void onAnimationEnd(Animation animation) {
								praise_anim.setVisibility(View.GONE);
							}
						});
						if (isNight) {
							praise_anim.setTextColor(mContext.getResources()
									.getColor(R.color.comment_text_night_1));
							tv.setTextColor(mContext.getResources().getColor(
									R.color.comment_text_night_1));
							// With both fill flags off, the label does not keep the animation's
							// start or end transform.
							anim.setFillAfter(false);
							anim.setFillBefore(false);

							praise_anim.setAnimation(anim);
						} else {
							tv.setTextColor(Color.RED);
							praise_anim.setTextColor(Color.RED);
							anim.setFillAfter(false);
							anim.setFillBefore(false);
							praise_anim.setAnimation(anim);
						}
						// From API 11, execute() runs tasks one after another, so the thread pool
						// executor is used to send the request in parallel with other tasks.
						if (Build.VERSION.SDK_INT >= 11) {
							new RecommendTask(topicItem.getId())
									.executeOnExecutor(
											AsyncTask.THREAD_POOL_EXECUTOR);
						} else {
							new RecommendTask(topicItem.getId()).execute();
						}
						// getCount must hold a decimal number, otherwise Integer.valueOf throws.
						// The increment only changes the local item, for example "12" becomes
						// "13". RecommendTask carries the praise to the server.
						int count = Integer.valueOf(topicItem.getCount());
						count++;
						topicItem.setCount(String.valueOf(count));
						tv.setText(topicItem.getCount());
						// Lets the article builders show this position as praised when the row is
						// rebuilt later.
						article.add(position);
						
						String report_id = null;
						// Only templates 21, 22 and 23 have a report id. Any other template sends
						// the bean with a null id.
						switch (topicItem.template) {
						case 21:
							report_id = "09902103";
							break;
						case 22: // 纯图
							report_id = "09902203";
							break;
						case 23: // 文章4
							report_id = "09902003";
							break;
						default:
							break;
						}
						VIVAApplication va = (VIVAApplication)mContext.getApplicationContext();
						JsonBean jb = new JsonBean(
								ReportType.UI_NESTED_ELEMENT_CLICK,
								report_id, va.getCurShowingPageID(),
								"0103", null);
						jb.setItem_id(topicItem.getId());
						jb.setItem_alias("测试用，不上传");
						// blockOffset is the index of the block whose id equals the item's bid. If
						// the bid matches the third block and the item is fourth in it, the
						// offsets are 2 and 3. When no block matches, blockOffset ends at the
						// block count and the set and item fields stay unset.
						int blockOffset = 0;
						for(TopicBlock tb : mTopicInfo.topicBlocks){
							if(tb.id.equals(topicItem.getBid())){
								jb.setSet_count(tb.topicItems.size()+"");
								jb.setSet_id(tb.getId());
								int itemOffset = 0;
								for(TopicItem ti : tb.topicItems){
									if(ti.id.equals(topicItem.getId())){
										jb.setItem_offset(itemOffset+"");
										break;
									}
									itemOffset++;
								}
								break;
							}
							blockOffset++;
						}
						JsonBeanExtra jbe = new JsonBeanExtra();
						jbe.setOffset(blockOffset+"");
						jb.setJsonBeanExtra(jbe);
						JsonUtil.JsonToString(jb, mContext);
						

					} else {
						Toast.makeText(mContext, R.string.article_no_net,
								Toast.LENGTH_SHORT).show();
					}

				} else {
					Toast.makeText(mContext, R.string.recommend_already,
							Toast.LENGTH_SHORT).show();
				}
			}
		};
		return mOnClickListener;
	}

	/**
	 * getItemAtPosition goes through the gallery's adapter. For the endless banner this returns
	 * the wrapped item, not an out-of-range index.
	 */
	private OnItemClickListener getOnItemClickListener() {
		OnItemClickListener mOnItemClickListener = new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				final TopicItem topicItem = (TopicItem) parent
						.getItemAtPosition(position);
				CommonUtils.onFocusClick(topicItem, mContext, mTopicInfoId,
						mSource);
				ReportToServer(topicItem.bid, topicItem);
			}
		};
		return mOnItemClickListener;
	}

	/**
	 * Sends one article recommendation for the item id given at construction. The call runs off
	 * the main thread and its result is ignored.
	 */
	class RecommendTask extends AsyncTask<Void, Void, Void> {
		String cid;

		public RecommendTask(String cid) {
			this.cid = cid;
		}

		@Override
		protected Void doInBackground(Void... params) {

			YoucanClient.addArticleRecommendToServer(cid);
			return null;
		}
	}

	/**
	 * Titles give 0. Blocks give 2 for templet 5, 1 for 3, 11 and 12, and 3 for everything else.
	 * Items give 4 for 0, 6 for 4 and 7, 5 for 1 and 8, and 7 otherwise. Because type 3 covers
	 * several different layouts, and type 5 covers two, the builders check view ids before reuse.
	 */
	@Override
	public int getItemViewType(int position) {
		Object obj = mData.get(position);
		int vt = 0;
		if (obj instanceof String[]) {
			vt = 0;
		} else if (obj instanceof TopicBlock) {
			TopicBlock topicBlock = (TopicBlock) obj;
			switch (Integer.parseInt(topicBlock.templet)) {
			case 5:
				// 滚动图
				vt = 2;
				break;
			case 2: // 长条模板
			case 6:
				vt = 3;
				break;
			case 3:
			case 11: 
			case 12:
				vt = 1;
				break;
			default:
				vt = 3;
			}
		} else if (obj instanceof TopicItem) {
			TopicItem topicItem = (TopicItem) obj;
			switch (topicItem.template) {
			case 0: // 文字模板
				vt = 4;
				break;
			case 4: // 单图模板
			case 7: // 单图模板
				vt = 6;
				break;
			case 10:
				vt = 7;
				break;
			case 1:// 杂志列表模板
			case 8:// 杂志横向模板
				vt = 5;
				break;
			default:
				vt = 7;
			}
		}
		return vt;
	}

	@Override
	public int getViewTypeCount() {
		// Must stay above the largest value getItemViewType returns, which is 7.
		return 8;
	}

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}

	/**
	 * title[0] is the block name and title[1] its moreId. A recycled view is reused only if its id
	 * is template_title, which makes its tag a ViewHolderTemplateTitle.
	 */
	private View getBlockTitleView(int position, View convertView,
			final String[] title) {
		ViewHolderTemplateTitle holder;
		View ll;
		if (convertView != null
				&& convertView.getId() == R.id.template_title) {
			ll = convertView;
			holder = (ViewHolderTemplateTitle) convertView.getTag();
		} else {
			ll = mLayoutInflater.inflate(R.layout.template_title, null);
			holder = new ViewHolderTemplateTitle();
			holder.left = (TextView) ll
					.findViewById(R.id.template_title_left);
			holder.right = (TextView) ll
					.findViewById(R.id.template_title_right);
			ll.setTag(holder);
		}
		// moreId must be null or numeric, otherwise parseInt throws. A value such as "0" hides the
		// more link. Any positive value shows it.
		if (title[1] != null && Integer.parseInt(title[1]) > 0) {
			holder.right.setVisibility(View.VISIBLE);
			// Set again on every bind, so the listener captures this row's title array and not one
			// from a recycled row.
			holder.right.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The click is reported and the activity started only when the network is
					// available. The moreId is passed as the "topicId" extra.
					if(YoucanClient.networkAble(mContext)) {
						ClickMoreReport(title[1]);
						Intent intent = new Intent(mContext, TopicActivity.class);
						intent.putExtra("topicId", title[1]);
						Log.d("titlemore", title[1]);
						mContext.startActivity(intent);
					} else {
						Toast.makeText(mContext, R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
					}
				}
			});
		} else {
			holder.right.setVisibility(View.GONE);
		}
		holder.left.setText(title[0]);
		return ll;
	}

	/**
	 * Shows a Gallery of cover images with a divider line whose length follows the selection.
	 * itemSize is capped by max but only decides whether the second cover is selected at the
	 * start. The adapter gets the full list.
	 */
	private View getTemplate06View(int position, View convertView,
			TopicBlock topicBlock) {
		List<TopicItem> topicItems = topicBlock.topicItems;
		int itemSize = topicItems.size();
		if (topicBlock.max > 0 && itemSize > topicBlock.max) {
			itemSize = topicBlock.max;
		}
		View ll;
		ViewHolderTemplate06 viewHolder;
		if (convertView != null
				&& convertView.getId() == R.id.template06) {
			ll = convertView;
			viewHolder = (ViewHolderTemplate06) convertView.getTag();
		} else {
			ll = mLayoutInflater.inflate(R.layout.template06, null);
			viewHolder = new ViewHolderTemplate06();
			viewHolder.gallery = (Gallery) ll
					.findViewById(R.id.template06_gallery);
			viewHolder.dividerLineRate = (ImageView) ll
					.findViewById(R.id.divider_line);
			ll.setTag(viewHolder);
		}
		viewHolder.gallery.setOnItemClickListener(getOnItemClickListener());
		final ViewHolderTemplate06 template = viewHolder;

		viewHolder.gallery
				.setOnItemSelectedListener(new OnItemSelectedListener() {

					@Override
					public void onItemSelected(AdapterView<?> parent,
							View view, int position, long id) {
						// Assumes three covers are visible, so the last visible one is two past
						// the selection. With 10 items, selection 1 and a 1080px screen, the rate
						// is (10-3)/10 = 0.7 and the padding is 756px. As the selection moves
						// right, the line grows.
						int lastVisableItem = position + 2;
						int itemCount = parent.getAdapter().getCount();
						int screenW = parent.getResources()
								.getDisplayMetrics().widthPixels;
						float rate = (itemCount - lastVisableItem)
								/ (itemCount * 1.0f);
						int paddingRight = (int) (screenW * rate);

						template.dividerLineRate.setPadding(0, 0,
								paddingRight, 0);
						template.dividerLineRate.requestLayout();
						template.dividerLineRate.invalidate();
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {

					}
				});
		// A new adapter on every bind resets the gallery to this block's items.
		Template06Adapter adapter = new Template06Adapter(topicItems);
		viewHolder.gallery.setAdapter(adapter);
		if (itemSize > 1) {
			// Covers are a third of the width and Gallery centres the selected child, so selecting
			// index 1 puts indexes 0 to 2 side by side.
			viewHolder.gallery.setSelection(1);
		}

		return ll;
	}

	/**
	 * Supplies the plain image views for the template06 gallery, one per item.
	 */
	class Template06Adapter extends BaseAdapter {
		private List<TopicItem> topicItems;

		public Template06Adapter(List<TopicItem> topicItems) {
			this.topicItems = topicItems;
		}

		@Override
		public int getCount() {
			return topicItems.size();
		}

		@Override
		public Object getItem(int position) {
			return topicItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;

		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView itemView;

			// A recycled view here always comes from this same adapter, so it is the
			// template06_item ImageView.
			if (convertView != null) {
				itemView = (ImageView) convertView;
			} else {
				itemView = (ImageView) mLayoutInflater.inflate(
						R.layout.template06_item, null);
				Resources res = mLayoutInflater.getContext().getResources();
				int screenW = res.getDisplayMetrics().widthPixels;
				int edge = res
						.getDimensionPixelSize(R.dimen.homepage_content_edge);
				int gallerySpace = res
						.getDimensionPixelSize(R.dimen.homepage_template06_gallery_space);
				// The screen minus both edges and two gaps is split into three covers, 4:3 tall.
				// With 1080px, an edge of 20 and a gap of 10, each is 340 by 452.
				int coverW = (screenW - edge * 2 - gallerySpace * 2) / 3;
				Log.d("width",coverW+"");
				int coverH = (int) (coverW * 1.33);
				Log.d("height",coverH+"");
				screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
				itemView.setLayoutParams(new Gallery.LayoutParams(coverW,
						coverH));
			}
			TopicItem topicItem = topicItems.get(position);
			// The placeholder is shown while the download runs, so a recycled view never shows the
			// previous item's cover.
			itemView.setImageResource(R.drawable.default_cover);
			mImageDownloader.download(topicItem.img, itemView);
			return itemView;
		}
	}

	/**
	 * Fills a row of cells. Each child of the root LinearLayout is a RelativeLayout whose image
	 * and text are found by the tags "img" and "txt". Cells past the item count are hidden, which
	 * is how templates 3, 11 and 12 share this layout.
	 */
	private View getTemplate11View(int position, View convertView,
			TopicBlock topicBlock) {

		View ll;
		if (convertView != null && convertView.getId() == R.id.template11) {
			ll = convertView;
		} else {
			ll = mLayoutInflater.inflate(R.layout.template11, null);
		}

		for (int i = 0; i < ((LinearLayout) ll).getChildCount(); i++) {

			RelativeLayout iv = (RelativeLayout) ((LinearLayout) ll)
					.getChildAt(i);
			if (i < topicBlock.topicItems.size()) {

				ImageView imgView = (ImageView) iv.findViewWithTag("img");
				TextView textView = (TextView) iv.findViewWithTag("txt");
				TopicItem topicItem = topicBlock.topicItems.get(i);

				// An empty or null title hides the caption, so the cell shows only the image.
				if (topicItem.title != null && !topicItem.title.equals("")) {
					textView.setText(topicItem.title);
					textView.setVisibility(View.VISIBLE);
				} else {
					textView.setVisibility(View.GONE);
				}

				Bundle bundle = new Bundle();
				Resources res = mLayoutInflater.getContext().getResources();
				int edge = res
						.getDimensionPixelSize(R.dimen.homepage_content_edge);
				int gallerySpace = res
						.getDimensionPixelSize(R.dimen.homepage_template06_gallery_space);
				int screenW = ll.getResources().getDisplayMetrics().widthPixels;
				// The scale width is the usable width divided by the item count. With 1080px, an
				// edge of 20, a gap of 10 and three items, (1020 + 0.5) / 3 is about 340.17,
				// stored as 340. The count is at least one here, because i is below it.
				bundle.putInt("template_scale_width", (int) ((screenW - edge
						* 2 - gallerySpace * 2 + 0.5) / topicBlock.topicItems
						.size()));
				Log.d("width1", "" + (screenW - edge * 2 - gallerySpace * 2)
						/ topicBlock.topicItems.size());
				mImageDownloader.download(topicItem.img, imgView, bundle);
				// Every cell's listener receives the row position, not the cell index.
				iv.setOnClickListener(getOnClickListener(topicItem, position));
				iv.setVisibility(View.VISIBLE);
			} else {
				iv.setVisibility(View.GONE);
			}
		}
		return ll;
	}

	// 文字模板
	private View getTextTemlpateView(int position, View convertView,
			final TopicItem topicItem) {

		// Reuses a recycled view only if it is the template00 TextView itself. The whole row is
		// that one TextView.
		final TextView title;

		if (convertView != null && convertView.getId() == R.id.template00) {
			title = (TextView) convertView;
		} else {
			title = (TextView) mLayoutInflater.inflate(R.layout.template00,
					null, false);
		}
		// The text is title, two spaces, then the subtitle, or nothing if the subtitle is null.
		// title must be non-null, because the StringBuilder constructor throws on null.
		String content = new StringBuilder(topicItem.title).append("  ")
				.append(topicItem.getSubTitle() == null ? "" : topicItem
						.getSubTitle()).toString();
		title.setText(content);
		title.setOnClickListener(getOnClickListener(topicItem, position));

		return title;
	}

	class ViewHolderTemplate7 {
		ImageView img;
		TextView title;
		TextView subTitle;
		LinearLayout bottom;
	}

	/**
	 * Reuses any recycled view without an id check. View type 6 comes only from templates 4 and 7,
	 * and both build the template07 layout.
	 */
	private View getTemplate04View(int position, View convertView,
			TopicItem topicItem) {

		View ll;
		ViewHolderTemplate7 holder7;
		Log.d(TAG, "getTemplate04View 单图模板");
		if (convertView == null) {
			holder7 = new ViewHolderTemplate7();
			ll = (RelativeLayout) mLayoutInflater.inflate(R.layout.template07,
					null, false);
			holder7.img = (ImageView) ll.findViewById(R.id.template07_img);
			holder7.title = (TextView) ll.findViewById(R.id.template07_title);
			holder7.subTitle = (TextView) ll
					.findViewById(R.id.template07_subtitle);
			holder7.bottom = (LinearLayout) ll
					.findViewById(R.id.template07_bottom);
			ll.setTag(holder7);
		} else {
			ll = convertView;
			holder7 = (ViewHolderTemplate7) ll.getTag();
		}
		Bundle mBundle = new Bundle();
		int screenW = ll.getResources().getDisplayMetrics().widthPixels;
		// The full screen width is passed as the scale width, so the image spans the row.
		mBundle.putInt("template_scale_width", screenW);
		holder7.img.setImageResource(R.drawable.default_image);
		mImageDownloader.download(topicItem.img, holder7.img, mBundle);
		// The bottom bar shows when either text is non-null, even if it is empty. Both null hides
		// it.
		boolean bottomShow = topicItem.title != null
				|| topicItem.subTitle != null;
		holder7.bottom.setVisibility(bottomShow ? View.VISIBLE : View.GONE);
		holder7.title.setText(topicItem.title == null ? "" : topicItem.title);
		holder7.subTitle.setText(topicItem.subTitle == null ? ""
				: topicItem.subTitle);
		ll.setOnClickListener(getOnClickListener(topicItem, position));
		return ll;
	}

	/**
	 * Shared by the template01 and template08 layouts. captionColors saves the caption's original
	 * colour list, so a highlighted caption can be restored when the view is reused.
	 */
	class ViewHolderTemplate1 {
		public TextView discaption;
		public RatingBar rating;
		public TextView caption;
		public TextView desc;
		public ImageView bookmark;
		public ImageView image;
		public ImageView xuankanMark;
		public ColorStateList captionColors;
	}

	/**
	 * View type 5 covers both the template01 and template08 layouts, so the id check decides
	 * whether the recycled holder fits.
	 */
	private View getZineListView(int position, View convertView,
			TopicItem topicItem) {
		View ll;
		ViewHolderTemplate1 holder;
		if (convertView != null && convertView.getId() == R.id.template01) {
			ll = convertView;
			holder = (ViewHolderTemplate1) convertView.getTag();
		} else {
			ll = (RelativeLayout) mLayoutInflater.inflate(R.layout.template01,
					null);
			holder = new ViewHolderTemplate1();
			holder.image = (ImageView) ll
					.findViewById(R.id.template01_magazine_poster);
			holder.xuankanMark = (ImageView) ll
					.findViewById(R.id.template01_xuan_property);
			holder.caption = (TextView) ll
					.findViewById(R.id.template01_magazine_caption);
			holder.discaption = (TextView) ll
					.findViewById(R.id.template01_magazine_period);
			holder.desc = (TextView) ll
					.findViewById(R.id.template01_magazine_introduce);
			holder.captionColors = holder.caption.getTextColors();
			ll.setTag(holder);
		}
		holder.image.setImageResource(R.drawable.default_cover);
		mImageDownloader.download(topicItem.img, holder.image);
		// action must be numeric when present. The mark shows only for the two XK action types and
		// is hidden for all others.
		if (holder.xuankanMark != null && topicItem.action != null) {
			int action = Integer.parseInt(topicItem.action);
			holder.xuankanMark
					.setVisibility(action == TopicItem.TYPE_DOWNLOAD_XK
							|| action == TopicItem.TYPE_OPEN_XK_DETAIL ? View.VISIBLE
							: View.GONE);
		}

		// Title and subtitle must be non-null, because both are trimmed unguarded. A null
		// description becomes an empty string.
		holder.caption.setText(topicItem.getTitle().trim());
		String sign = topicItem.getRecommendSign();
		// A recommend sign of "1" gives the caption the highlight colour. Any other value restores
		// the saved colours, so a reused row does not keep the highlight.
		if (sign != null && sign.equals("1")) {
			holder.caption.setTextColor(mContext.getResources().getColor(
					R.color.fa7300));
		} else {
			holder.caption.setTextColor(holder.captionColors);
		}
		holder.discaption.setText(topicItem.getSubTitle().trim());
		if (topicItem.getDesc() != null) {
			holder.desc.setText(topicItem.getDesc().trim());
		} else {
			holder.desc.setText("");
		}
		ll.setOnClickListener(getOnClickListener(topicItem, position));
		return ll;
	}

	class ViewHolderTemplate11 {
		ImageView[] images;
	}

	/**
	 * Same binding rules as getZineListView, using the template08 layout and ids.
	 */
	private View getZineHoriView(int position, View convertView,
			TopicItem topicItem) {
		View ll;
		ViewHolderTemplate1 holder;
		if (convertView != null && convertView.getId() == R.id.template08) {
			ll = convertView;
			holder = (ViewHolderTemplate1) convertView.getTag();
		} else {
			ll = (RelativeLayout) mLayoutInflater.inflate(R.layout.template08,
					null);
			holder = new ViewHolderTemplate1();
			holder.image = (ImageView) ll
					.findViewById(R.id.template08_magazine_poster);
			holder.xuankanMark = (ImageView) ll
					.findViewById(R.id.template08_xuan_property);
			holder.caption = (TextView) ll
					.findViewById(R.id.template08_magazine_caption);
			holder.discaption = (TextView) ll
					.findViewById(R.id.template08_magazine_period);
			holder.desc = (TextView) ll
					.findViewById(R.id.template08_magazine_introduce);
			holder.captionColors = holder.caption.getTextColors();
			ll.setTag(holder);
		}
		holder.image.setImageResource(R.drawable.default_cover);
		mImageDownloader.download(topicItem.img, holder.image);
		if (holder.xuankanMark != null && topicItem.action != null) {
			int action = Integer.parseInt(topicItem.action);
			holder.xuankanMark
					.setVisibility(action == TopicItem.TYPE_DOWNLOAD_XK
							|| action == TopicItem.TYPE_OPEN_XK_DETAIL ? View.VISIBLE
							: View.GONE);
		}

		holder.caption.setText(topicItem.getTitle().trim());
		String sign = topicItem.getRecommendSign();
		if (sign != null && sign.equals("1")) {
			holder.caption.setTextColor(mContext.getResources().getColor(
					R.color.fa7300));
		} else {
			holder.caption.setTextColor(holder.captionColors);
		}
		holder.discaption.setText(topicItem.getSubTitle().trim());
		if (topicItem.getDesc() != null) {
			holder.desc.setText(topicItem.getDesc().trim());
		} else {
			holder.desc.setText("");
		}
		ll.setOnClickListener(getOnClickListener(topicItem, position));
		return ll;
	}

	class ViewHolderTemplate5 {
		Gallery pager;
		public CountView radio;
		TextView title;
	}

	/**
	 * Builds the endless banner. The pager's tag holds the id of the block it currently shows,
	 * which lets a recycled banner skip rebinding.
	 */
	private View getGalleryBannerView(int position, View convertView,
			TopicBlock topicBlock) {
		final List<TopicItem> topicItems = topicBlock.topicItems;
		View ll;
		if (convertView != null && convertView.getId() == R.id.template05) {
			ll = convertView;
			final ViewHolderTemplate5 holder5 = (ViewHolderTemplate5) ll
					.getTag();
			// The indicator, adapter and selection listener are replaced only when the recycled
			// banner showed another block. The same block keeps its adapter and scroll position.
			// The click listener set at creation reads through the adapter, so it still fits the
			// new one.
			if (!topicBlock.id.equals(holder5.pager.getTag())) {
				holder5.pager.setTag(topicBlock.id);
				holder5.radio.setCount(topicItems.size());
				holder5.pager.setAdapter(new Template05Adapter(topicItems));
				holder5.pager
						.setOnItemSelectedListener(new OnItemSelectedListener() {
							@Override
							public void onItemSelected(AdapterView<?> parent,
									View view, int position, long id) {
								// Maps the endless gallery position onto the real items. With 3
								// items, position 7 is item 1.
								int realPos = position % topicItems.size();
								holder5.title
										.setText(topicItems.get(realPos)
												.getTitle());
								holder5.radio.setSelected(realPos);
							}

							@Override
							public void onNothingSelected(AdapterView<?> parent) {
							}
						});
			}

		} else {
			ll = mLayoutInflater.inflate(R.layout.template05,
					null);
			final ViewHolderTemplate5 holder5 = new ViewHolderTemplate5();
			holder5.pager = (Gallery) ll
					.findViewById(R.id.template05_flipper);
			holder5.radio = (CountView) ll.findViewById(R.id.template05_radio);
			holder5.title = (TextView) ll
					.findViewById(R.id.template05_textview);
			ll.setTag(holder5);
			holder5.radio.setCount(topicItems.size());
			holder5.pager.setAdapter(new Template05Adapter(topicItems));
			holder5.pager.setOnItemSelectedListener(new OnItemSelectedListener() {

				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// A single-item adapter reports its real count, so wrapping is only needed
					// with two or more items.
					if (topicItems.size() > 1) {
						position = position % topicItems.size();
					}
					holder5.title.setText(topicItems.get(position).getTitle());
					holder5.radio.setSelected(position);
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
			holder5.pager.setTag(topicBlock.id);
			holder5.pager.setOnItemClickListener(getOnItemClickListener());
		}

		return ll;
	}

	/**
	 * Each time an instance is built, one background request is sent to the monitor URL of every
	 * ad item. Send exceptions are printed and ignored, so a failed monitor request does not
	 * affect the banner.
	 */
	private class Template05Adapter extends BaseAdapter {
		List<TopicItem> mTopicItems;
		
		@SuppressLint("NewApi")
		public Template05Adapter(List<TopicItem> topicItems) {
			mTopicItems = topicItems;
			if(topicItems != null && topicItems.size() > 0) {
				for(int i=0;i<topicItems.size(); i++) {
					if(topicItems.get(i).itemtype != null && !TextUtils.isEmpty(topicItems.get(i).itemtype) &&
							topicItems.get(i).itemtype.equals("ad") && !TextUtils.isEmpty(topicItems.get(i).admonitor) && URLUtil.isHttpUrl(topicItems.get(i).admonitor)) {
						
						if (Build.VERSION.SDK_INT >= 11) {
							new AsyncTask<String, Void, Void>() {
								@Override
								protected Void doInBackground(String... params) {
									try {
										YoucanClient.send(params[0]);
									} catch (Exception e) {
										e.printStackTrace();
									}
									return null;
								}
							}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, topicItems.get(i).admonitor);
						} else {
							new AsyncTask<String, Void, Void>() {
								@Override
								protected Void doInBackground(String... params) {
									try {
										YoucanClient.send(params[0]);
									} catch (Exception e) {
										e.printStackTrace();
									}
									return null;
								}
							}.execute(topicItems.get(i).admonitor);
						}
					}
				}
			}
		}

		@Override
		public int getCount() {
			// With two or more items, the count of Integer.MAX_VALUE lets the gallery keep
			// scrolling. getItem and getView fold positions back with modulo. With 4 items,
			// position 10 shows item 2.
			return mTopicItems.size() > 1 ? Integer.MAX_VALUE : mTopicItems
					.size();
		}

		@Override
		public Object getItem(int position) {
			return mTopicItems.size() > 1 ? mTopicItems.get(position
					% mTopicItems.size()) : mTopicItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TopicItem item = mTopicItems.size() > 1 ? mTopicItems
					.get(position % mTopicItems.size()) : mTopicItems
					.get(position);

			if (convertView == null) {
				convertView = mLayoutInflater.inflate(R.layout.template05_item,
						null);
				// The banner height is 7/12 of the screen width. A 1080px screen gives 1080 by
				// 630.
				int screenW = convertView.getResources().getDisplayMetrics().widthPixels;
				convertView.setLayoutParams(new Gallery.LayoutParams(screenW,
						screenW * 7 / 12));
			}
			((ImageView) convertView).setImageResource(R.drawable.default_cover);
			mImageDownloader.download(item.img,
					(ImageView) convertView);
			return convertView;
		}
	}

	class ViewHolderTempate9 {
		ImageView img;
		TextView content;
	}

	/**
	 * title must be non-null, because it is passed to the StringBuilder constructor.
	 */
	private View getTemlpate13View(int position, View convertView,
			TopicItem topicItem) {
		Log.d(TAG, "template13-------------");
		View ll;
		ViewHolderTempate9 holder;
		if (convertView != null && convertView.getId() == R.id.template13) {
			ll = convertView;
			holder = (ViewHolderTempate9) convertView.getTag();
		} else {
			ll = (LinearLayout) mLayoutInflater.inflate(R.layout.template13,
					null, false);
			holder = new ViewHolderTempate9();
			holder.img = (ImageView) ll.findViewById(R.id.template13_img);
			holder.content = (TextView) ll
					.findViewById(R.id.templat13_content);
			ll.setTag(holder);
		}
		String content = new StringBuilder(topicItem.title).toString();
		holder.content.setText(content);
		mImageDownloader.download(topicItem.getImg(), holder.img);
		ll.setOnClickListener(getOnClickListener(topicItem, position));
		return ll;
	}

	/**
	 * Draws a five-image block. Model 1 inflates template_wutu2 with two big images on the left
	 * ids and three small ones on the right. Model 2 inflates template_wutu1 with the big images
	 * on the right ids. Items 0 to 4 must exist, which the constructor's five-or-more rule
	 * provides.
	 */
	private View getTemplateWutuView(int position, View convertView,
			TopicBlock topicBlock, int model) {
		final List<TopicItem> topicItems = topicBlock.topicItems;

		if (model == 1) {
			View ll;
			ViewHolderWu viewHolderWu;
			if (convertView != null && convertView.getId() == R.id.template_0705_l2r3) {
				ll = convertView;
				viewHolderWu = (ViewHolderWu) convertView.getTag();
			} else {
				ll = (RelativeLayout) mLayoutInflater.inflate(R.layout.template_wutu2, null, false);
				viewHolderWu = new ViewHolderWu();
				viewHolderWu.l2r3 = (RelativeLayout) ll.findViewById(R.id.template_0705_l2r3);
				viewHolderWu.image_big1 = (ImageView) ll.findViewById(R.id.left_big_up);
				viewHolderWu.image_big2 = (ImageView) ll.findViewById(R.id.left_big_down);
				viewHolderWu.image_small1 = (ImageView) ll.findViewById(R.id.right_small_up);
				viewHolderWu.image_small2 = (ImageView) ll.findViewById(R.id.right_small_middle);
				viewHolderWu.image_small3 = (ImageView) ll.findViewById(R.id.right_small_down);

				// Sizes are set once, when the layout is inflated. The local screenWidth comes
				// from the default display and hides the field of the same name.
				DisplayMetrics dm = new DisplayMetrics();
				((WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getMetrics(dm);
				int screenWidth = dm.widthPixels;
				// The width minus 20 is split into five units: 2 for a small image and 3 for a big
				// one. A big image is 1.5 times as tall as a small one, so two big ones stack to
				// the height of three small ones. At 1080px, a is 212, small images are 424 by 563
				// and big ones 636 by 845.
				float a = (float) ((screenWidth - 20) / 5.00);

				ViewGroup.LayoutParams lp_small_up = viewHolderWu.image_small1.getLayoutParams();
				lp_small_up.width = (int) (a * 2);
				lp_small_up.height = (int) (a * 2 * 1.33);
				viewHolderWu.image_small1.setLayoutParams(lp_small_up);

				ViewGroup.LayoutParams lp_small_middle = viewHolderWu.image_small2.getLayoutParams();
				lp_small_middle.width = (int) (a * 2);
				lp_small_middle.height = (int) (a * 2 * 1.33);
				viewHolderWu.image_small2.setLayoutParams(lp_small_middle);

				ViewGroup.LayoutParams lp_small_down = viewHolderWu.image_small3.getLayoutParams();
				lp_small_down.width = (int) (a * 2);
				lp_small_down.height = (int) (a * 2 * 1.33);
				viewHolderWu.image_small3.setLayoutParams(lp_small_down);

				ViewGroup.LayoutParams lp_big_up = viewHolderWu.image_big1.getLayoutParams();
				lp_big_up.width = (int) (a * 3);
				lp_big_up.height = (int) (a * 2 * 1.33 * 3 / 2);
				viewHolderWu.image_big1.setLayoutParams(lp_big_up);

				ViewGroup.LayoutParams lp_big_down = viewHolderWu.image_big2.getLayoutParams();
				lp_big_down.width = (int) (a * 3);
				lp_big_down.height = (int) (a * 2 * 1.33 * 3 / 2);
				viewHolderWu.image_big2.setLayoutParams(lp_big_down);
				ll.setTag(viewHolderWu);
			}
			viewHolderWu.l2r3.setVisibility(View.VISIBLE);
			viewHolderWu.image_big1.setImageResource(R.drawable.default_cover);
			viewHolderWu.image_big2.setImageResource(R.drawable.default_cover);
			viewHolderWu.image_small1.setImageResource(R.drawable.default_cover);
			viewHolderWu.image_small2.setImageResource(R.drawable.default_cover);
			viewHolderWu.image_small3.setImageResource(R.drawable.default_cover);
			if (topicItems.size() >= 5) {
				// Big images load from getBigImg, small ones from getImg.
				mImageDownloader.download(topicItems.get(0).getBigImg(), viewHolderWu.image_big1);
				mImageDownloader.download(topicItems.get(1).getBigImg(), viewHolderWu.image_big2);
				mImageDownloader.download(topicItems.get(2).getImg(), viewHolderWu.image_small1);
				mImageDownloader.download(topicItems.get(3).getImg(), viewHolderWu.image_small2);
				mImageDownloader.download(topicItems.get(4).getImg(), viewHolderWu.image_small3);

				viewHolderWu.image_big1.setOnClickListener(getOnClickListener(
						topicItems.get(0), 0));
				viewHolderWu.image_big2.setOnClickListener(getOnClickListener(
						topicItems.get(1), 1));
				viewHolderWu.image_small1.setOnClickListener(getOnClickListener(
						topicItems.get(2), 2));
				viewHolderWu.image_small2.setOnClickListener(getOnClickListener(
						topicItems.get(3), 3));
				viewHolderWu.image_small3.setOnClickListener(getOnClickListener(
						topicItems.get(4), 4));
			}
			return ll;
		} else {
			View ll;
			ViewHolderWu viewHolderWu;
			if (convertView != null && convertView.getId() == R.id.template_wutu) {
				ll = convertView;
				viewHolderWu = (ViewHolderWu) convertView.getTag();
			} else {
				ll = (RelativeLayout) mLayoutInflater.inflate(
						R.layout.template_wutu1, null, false);
				viewHolderWu = new ViewHolderWu();
				viewHolderWu.l3r2 = (RelativeLayout) ll
						.findViewById(R.id.template_wutu_l3r2);
				viewHolderWu.image_big1 = (ImageView) ll
						.findViewById(R.id.right_big_up);
				viewHolderWu.image_big2 = (ImageView) ll
						.findViewById(R.id.right_big_down);
				viewHolderWu.image_small1 = (ImageView) ll
						.findViewById(R.id.left_small_up);
				viewHolderWu.image_small2 = (ImageView) ll
						.findViewById(R.id.left_small_middle);
				viewHolderWu.image_small3 = (ImageView) ll
						.findViewById(R.id.left_small_down);
				ll.setTag(viewHolderWu);
			}
			// Unlike model 1, model 2 recomputes the same sizes on every bind, from the
			// screenWidth field.
			float a = (float) ((screenWidth - 20) / 5.00);

			ViewGroup.LayoutParams rp_small_up = viewHolderWu.image_small1
					.getLayoutParams();
			rp_small_up.width = (int) (a * 2);
			rp_small_up.height = (int) (a * 2 * 1.33);
			Log.d("l3r2", rp_small_up.width + "");
			viewHolderWu.image_small1.setLayoutParams(rp_small_up);

			ViewGroup.LayoutParams rp_small_middle = viewHolderWu.image_small2
					.getLayoutParams();
			rp_small_middle.width = (int) (a * 2);
			rp_small_middle.height = (int) (a * 2 * 1.33);
			viewHolderWu.image_small2.setLayoutParams(rp_small_middle);

			ViewGroup.LayoutParams rp_small_down = viewHolderWu.image_small3
					.getLayoutParams();
			rp_small_down.width = (int) (a * 2);
			rp_small_down.height = (int) (a * 2 * 1.33);
			viewHolderWu.image_small3.setLayoutParams(rp_small_down);

			ViewGroup.LayoutParams rp_big_up = viewHolderWu.image_big1
					.getLayoutParams();
			rp_big_up.width = (int) (a * 3);
			rp_big_up.height = (int) (a * 2 * 1.33 * 3 / 2);
			viewHolderWu.image_big1.setLayoutParams(rp_big_up);

			ViewGroup.LayoutParams rp_big_down = viewHolderWu.image_big2
					.getLayoutParams();
			rp_big_down.width = (int) (a * 3);
			rp_big_down.height = (int) (a * 2 * 1.33 * 3 / 2);
			viewHolderWu.image_big2.setLayoutParams(rp_big_down);

			viewHolderWu.image_big1.setImageResource(R.drawable.default_cover);
			viewHolderWu.image_big2.setImageResource(R.drawable.default_cover);
			viewHolderWu.image_small1
					.setImageResource(R.drawable.default_cover);
			viewHolderWu.image_small2
					.setImageResource(R.drawable.default_cover);
			viewHolderWu.image_small3
					.setImageResource(R.drawable.default_cover);
			// Images load when there are at least 5 items. The click listeners below are still
			// bound to items 0 to 4, which relies on the at-least-5 rule enforced in the
			// constructor.
			if (topicItems.size() >= 5) {
				// Model 2 places items 3 and 4, loaded from getMimg, in the big views, and items 0
				// to 2, from getImg, in the small ones.
				mImageDownloader.download(topicItems.get(3).getMimg(),
						viewHolderWu.image_big1);
				mImageDownloader.download(topicItems.get(4).getMimg(),
						viewHolderWu.image_big2);
				mImageDownloader.download(topicItems.get(0).getImg(),
						viewHolderWu.image_small1);
				mImageDownloader.download(topicItems.get(1).getImg(),
						viewHolderWu.image_small2);
				mImageDownloader.download(topicItems.get(2).getImg(),
						viewHolderWu.image_small3);
			}
			viewHolderWu.image_big1.setOnClickListener(getOnClickListener(
					topicItems.get(3), 3));
			viewHolderWu.image_big2.setOnClickListener(getOnClickListener(
					topicItems.get(4), 4));
			viewHolderWu.image_small1.setOnClickListener(getOnClickListener(
					topicItems.get(0), 0));
			viewHolderWu.image_small2.setOnClickListener(getOnClickListener(
					topicItems.get(1), 1));
			viewHolderWu.image_small3.setOnClickListener(getOnClickListener(
					topicItems.get(2), 2));
			return ll;
		}

	}

	/**
	 * Draws three image and caption cells. Each cell holds children with the same ids, santu_image
	 * and santu_text, so they are found through their own cell and not through the root.
	 */
	private View getTemplateSantu3D(int position, View convertView,
			TopicBlock topicBlock) {
		final List<TopicItem> topicItems = topicBlock.topicItems;
		View ll;
		ViewHolderSanTu3D viewHolderSanTu3D;
		if (convertView != null
				&& convertView.getId() == R.id.template_santu_3d) {
			ll = convertView;
			viewHolderSanTu3D = (ViewHolderSanTu3D) convertView.getTag();
		} else {

			viewHolderSanTu3D = new ViewHolderSanTu3D();
			ll = (RelativeLayout) mLayoutInflater.inflate(
					R.layout.template_santu3d, null, false);

			viewHolderSanTu3D.santu_left = (LinearLayout) ll
					.findViewById(R.id.santu_left);
			viewHolderSanTu3D.left = (ImageView) viewHolderSanTu3D.santu_left
					.findViewById(R.id.santu_image);
			viewHolderSanTu3D.text_left = (TextView) viewHolderSanTu3D.santu_left
					.findViewById(R.id.santu_text);

			viewHolderSanTu3D.santu_middle = (LinearLayout) ll
					.findViewById(R.id.santu_middle);
			viewHolderSanTu3D.middle = (ImageView) viewHolderSanTu3D.santu_middle
					.findViewById(R.id.santu_image);
			viewHolderSanTu3D.text_middle = (TextView) viewHolderSanTu3D.santu_middle
					.findViewById(R.id.santu_text);

			viewHolderSanTu3D.santu_right = (LinearLayout) ll
					.findViewById(R.id.santu_right);
			viewHolderSanTu3D.right = (ImageView) viewHolderSanTu3D.santu_right
					.findViewById(R.id.santu_image);
			viewHolderSanTu3D.text_right = (TextView) viewHolderSanTu3D.santu_right
					.findViewById(R.id.santu_text);

			int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels;
			// Each cell is a third of the width plus 20, at 4:3. A 1080px screen gives (1100 / 3)
			// = 366.67, so 366 by 487.
			float a = (float) (((float) screenWidth + 20) / 3.00);

			ViewGroup.LayoutParams lp1 = viewHolderSanTu3D.left
					.getLayoutParams();
			lp1.width = (int) a;
			lp1.height = (int) (a * 1.33);
			viewHolderSanTu3D.left.setLayoutParams(lp1);

			ViewGroup.LayoutParams lp2 = viewHolderSanTu3D.middle
					.getLayoutParams();
			lp2.width = (int) a;
			lp2.height = (int) (a * 1.33);
			viewHolderSanTu3D.middle.setLayoutParams(lp2);

			ViewGroup.LayoutParams lp3 = viewHolderSanTu3D.right
					.getLayoutParams();
			lp3.width = (int) a;
			lp3.height = (int) (a * 1.33);
			viewHolderSanTu3D.right.setLayoutParams(lp3);

			ll.setTag(viewHolderSanTu3D);
		}

		viewHolderSanTu3D.left.setImageResource(R.drawable.default_cover);
		viewHolderSanTu3D.middle.setImageResource(R.drawable.default_cover);
		viewHolderSanTu3D.right.setImageResource(R.drawable.default_cover);

		// Images, captions, background and listeners are bound only when there are at least three
		// items. With fewer, only the placeholders remain.
		if (topicItems.size() >= 3) {
			mImageDownloader.download(topicItems.get(0).img,
					viewHolderSanTu3D.left);
			mImageDownloader.download(topicItems.get(1).img,
					viewHolderSanTu3D.middle);
			mImageDownloader.download(topicItems.get(2).img,
					viewHolderSanTu3D.right);

			viewHolderSanTu3D.text_left.setText(topicItems.get(0).title);
			viewHolderSanTu3D.text_middle.setText(topicItems.get(1).title);
			viewHolderSanTu3D.text_right.setText(topicItems.get(2).title);

			// The middle cell's background follows the "skin_mode" preference, read fresh here
			// into a local.
			boolean isNight = PreferenceManager.getDefaultSharedPreferences(
					mContext).getBoolean("skin_mode", false);
			if (!isNight) {
				viewHolderSanTu3D.santu_middle
						.setBackgroundResource(R.drawable.template_santu3d_background);
			} else {
				viewHolderSanTu3D.santu_middle
						.setBackgroundResource(R.drawable.template_santu3d_background_night);
			}

			viewHolderSanTu3D.santu_left.setOnClickListener(getOnClickListener(
					topicItems.get(0), position));
			viewHolderSanTu3D.santu_middle
					.setOnClickListener(getOnClickListener(topicItems.get(1),
							position));
			viewHolderSanTu3D.santu_right
					.setOnClickListener(getOnClickListener(topicItems.get(2),
							position));
		}

		return ll;
	}

	/**
	 * Draws a horizontally scrolling row filled by HsViewAdapter. itemSize, capped by max, is
	 * handed to HorViewLayout next to an adapter that holds the full list. The scroll view's touch
	 * listener reports each swipe's direction.
	 */
	private View getTemplateHorizontalView(int position, View convertView,
			TopicBlock topicBlock) {
		final List<TopicItem> topicItems = topicBlock.topicItems;
		int itemSize = topicItems.size();
		if (topicBlock.max > 0 && itemSize > topicBlock.max) {
			itemSize = topicBlock.max;
		}

		final View ll;
		ViewHolderHor viewHolderHor;
		if (convertView != null
				&& convertView.getId() == R.id.template_hor) {
			ll = convertView;
			viewHolderHor = (ViewHolderHor) convertView.getTag();
		} else {

			ll = mLayoutInflater.inflate(R.layout.template_hor, null);
			viewHolderHor = new ViewHolderHor();
			viewHolderHor.horViewLayout = (HorViewLayout) ll
					.findViewById(R.id.template_hsview_item);
			viewHolderHor.hsl = (HorizontalScrollView) ll
					.findViewById(R.id.template_hor);
			viewHolderHor.hsl.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// The listener returns false, so the scroll view still handles every event and
					// scrolls normally.
					int action = event.getAction();
					switch (action) {
					case MotionEvent.ACTION_DOWN:

						break;
					case MotionEvent.ACTION_MOVE:
						// Records the x of the first move of the gesture. Later moves leave it
						// unchanged until ACTION_UP resets it.
						if (firstPress == -1) {
							firstPress = event.getX();
						}
						Log.d("action", event.getX() + "");
						break;
					case MotionEvent.ACTION_UP:
						
						String current_page;
						// Replaces a null name with an empty string on the shared TopicInfo, so
						// equals below cannot fail. The same page choice is repeated in
						// ReportToServer and ClickMoreReport.
						if(mTopicInfo.name == null) {
							mTopicInfo.name = "";
						}
						// The name "热文" or id "5" gives "0103". Otherwise type "topicmore" gives
						// "0125" and anything else "0102". type must be non-null whenever the
						// first test fails.
						if (mTopicInfo.name.equals("热文") || mTopicInfo.id.equals("5")) {
							current_page = "0103";
						} else if (mTopicInfo.type
								.equals("topicmore")) {
							current_page = "0125";
						} else {
							current_page = "0102";
						}
						VIVAApplication va = (VIVAApplication)mContext.getApplicationContext();
						JsonBean jb = new JsonBean(
								ReportType.UI_SWIP_EVENT_WITH_NONE_ITEMS,
								"09901602", va.getCurShowingPageID(),
								current_page, null);
						secondPress = event.getX();
						// "1" means the finger ended right of its first move. Everything else
						// gives "2", including a gesture with no move. For example, a first x of
						// 300 and an up x of 120 gives "2".
						if (firstPress != -1 && secondPress - firstPress > 0) {
							jb.setDirection("1");
						} else {
							jb.setDirection("2");
						}
						JsonUtil.JsonToString(jb, mContext);
						// Resets the marker, so the next gesture records its own first move.
						firstPress = -1;
						break;
					}
					return false;
				}
			});
			ll.setTag(viewHolderHor);
		}
		// A new adapter on every bind, sized from the screenWidth field.
		HsViewAdapter adapter = new HsViewAdapter(mContext, screenWidth,
				topicItems);
		viewHolderHor.horViewLayout.setAdapter(adapter, itemSize);
		return ll;
	}

	private View getTemplatePinPaiView(int position, View convertView,
			TopicBlock topicBlock) {
		final List<TopicItem> topicItems = topicBlock.topicItems;
		int itemSize = topicItems.size();
		if (topicBlock.max != 0 && itemSize > topicBlock.max) {
			itemSize = topicBlock.max;
		}
		View ll;
		ViewHolderPinPai viewHolderPinPai;
		if (convertView != null
				&& convertView.getId() == R.id.template_pinpai) {
			ll = convertView;
			viewHolderPinPai = (ViewHolderPinPai) convertView.getTag();
		} else {

			ll = mLayoutInflater.inflate(R.layout.template_pinpai, null);
			viewHolderPinPai = new ViewHolderPinPai();
			viewHolderPinPai.left = (RelativeLayout) ll
					.findViewById(R.id.pinpai_left);
			viewHolderPinPai.middle = (RelativeLayout) ll
					.findViewById(R.id.pinpai_middle);
			viewHolderPinPai.right = (RelativeLayout) ll
					.findViewById(R.id.pinpai_right);

			viewHolderPinPai.left_des = (TextView) viewHolderPinPai.left
					.findViewById(R.id.template_pinpai_des);
			viewHolderPinPai.left_image = (ImageView) viewHolderPinPai.left
					.findViewById(R.id.template_pinpai_image);
			viewHolderPinPai.left_title = (TextView) viewHolderPinPai.left
					.findViewById(R.id.template_pinpai_title);

			viewHolderPinPai.mid_des = (TextView) viewHolderPinPai.middle
					.findViewById(R.id.template_pinpai_des);
			viewHolderPinPai.mid_image = (ImageView) viewHolderPinPai.middle
					.findViewById(R.id.template_pinpai_image);
			viewHolderPinPai.mid_title = (TextView) viewHolderPinPai.middle
					.findViewById(R.id.template_pinpai_title);

			viewHolderPinPai.right_des = (TextView) viewHolderPinPai.right
					.findViewById(R.id.template_pinpai_des);
			viewHolderPinPai.right_image = (ImageView) viewHolderPinPai.right
					.findViewById(R.id.template_pinpai_image);
			viewHolderPinPai.right_title = (TextView) viewHolderPinPai.right
					.findViewById(R.id.template_pinpai_title);
			float a = (float) ((screenWidth - 80) / 3.00);
			float b = (float) (a * 1.33);
			Gallery.LayoutParams lp_left = (Gallery.LayoutParams) viewHolderPinPai.left_image
					.getLayoutParams();
			lp_left.width = (int) a;
			lp_left.height = (int) b;
			viewHolderPinPai.left_image.setLayoutParams(lp_left);

			Gallery.LayoutParams lp_middle = (Gallery.LayoutParams) viewHolderPinPai.mid_image
					.getLayoutParams();
			lp_middle.width = (int) a;
			lp_middle.height = (int) b;
			viewHolderPinPai.mid_image.setLayoutParams(lp_middle);

			Gallery.LayoutParams lp_right = (Gallery.LayoutParams) viewHolderPinPai.right_image
					.getLayoutParams();
			lp_right.width = (int) a;
			lp_right.height = (int) b;
			viewHolderPinPai.right_image.setLayoutParams(lp_right);

			ll.setTag(viewHolderPinPai);
		}

		mImageDownloader.download(topicItems.get(0).url,
				viewHolderPinPai.left_image);
		mImageDownloader.download(topicItems.get(0).url,
				viewHolderPinPai.mid_image);
		mImageDownloader.download(topicItems.get(0).url,
				viewHolderPinPai.right_image);
		return ll;

	}

	class ViewHolderHor {
		HorizontalScrollView hsl;
		HorViewLayout horViewLayout;
	}

	/**
	 * Reports a click on an item. The template is found from the block whose id equals blockID. If
	 * none matches, template stays -1 and report_id stays null, as it does for templates without a
	 * case.
	 */
	public void ReportToServer(String blockID, TopicItem topicItem) {

		int template = -1;
		for (TopicBlock tb : mTopicInfo.topicBlocks) {
			if (tb.id.equals(blockID)) {
				// The matching block's templet must be numeric, otherwise Integer.valueOf throws.
				template = Integer.valueOf(tb.getTemplet());
				break;
			}
		}
		String report_id = null;
		switch (template) {
		case 21:
			report_id = "09902102";
			break;
		case 22: // 纯图
			report_id = "09902202";
			break;
		case 23: // 文章4
			report_id = "09902002";
			break;
		case 0: // 文字
			report_id = "09900002";
			break;
		case 1: // 杂志列表
			report_id = "09900102";
			break;
		case 11: // 两列
			report_id = "09901102";
			break;
		case 8: // 杂志横向
			report_id = "09900802";
			break;
		case 13: // 单图
			report_id = "09901302";
			break;
		case 16: // 横滑
			report_id = "09901602";
			break;
		case 5: // 滚动图
			report_id = "09900502";
			break;
		case 6:
			report_id = "09900602";
			break;
		case 12:
			report_id = "09901202";
			break;
		case 7: // 单图3
			report_id = "09900702";
			break;
		default:
			break;
		}
		
		if(mTopicInfo.name == null) {
			mTopicInfo.name = "";
		}
		String current_page;
		if (mTopicInfo.name.equals("热文") || mTopicInfo.id.equals("5")) {
			current_page = "0103";
		} else if (mTopicInfo.type
				.equals("topicmore")) {
			current_page = "0125";
		} else {
			current_page = "0102";
		}
		String target_page = null;
		
		// action must be a decimal string, otherwise Integer.valueOf throws. Actions without a
		// case leave target_page null.
		int action_type = Integer.valueOf(topicItem.action);
		switch(action_type) {
			case 0: // 文章
				// For action 0, the url is split on ':'. A positive number in the second part
				// gives "0118". Zero, a negative number or no second part gives "0117". For
				// example, "x:5" gives "0118" and "x" gives "0117". The second part must be
				// numeric.
				String[] contents = topicItem.url.split(":");
				if(contents.length>=2) {
					if(Integer.valueOf(contents[1].trim()) > 0) {
						target_page = "0118";
					}else {
						target_page = "0117";
					}
				} else {
					target_page = "0117";
				}
				break;
			case 13: // 播客
				target_page = "0126";
				break;
			case 11: // 专题
				target_page = "0124";
				break;
			case 7: // vod
				target_page = "0123";
				break;
			case 6:
				target_page = "0125";
				break;
		}
		
		VIVAApplication va = (VIVAApplication)mContext.getApplicationContext();
		JsonBean jb = new JsonBean(ReportType.UI_NESTED_ELEMENT_CLICK,
				report_id, va.getCurShowingPageID(),
				current_page, target_page);
		JsonBeanExtra jbe = new JsonBeanExtra();
		jb.setItem_id(topicItem.getId());
		jb.setItem_alias("动作为：" + topicItem.getAction());
		// set_id always comes from the item's bid. set_count, the block offset and item_offset are
		// filled only when a block with that id is found.
		jb.setSet_id(topicItem.getBid());
		int blockOffset = 0;
		for(TopicBlock tb : mTopicInfo.topicBlocks){
			if(tb.id.equals(topicItem.getBid())){
				jb.setSet_count(tb.topicItems.size()+"");
				jbe.setOffset(blockOffset+"");
				int itemOffest = 0;
				// Items are matched on id, so the offset is the first item in the block with an
				// equal id. If none matches, item_offset stays unset.
				for (TopicItem ti : tb.topicItems) {
					if (ti.id.equals(topicItem.id)) {
						jb.setItem_offset(itemOffest+"");
					break;
					}
					itemOffest++;
				}
				break;
			}
			blockOffset++;
		}
		jb.setSet_alias("调试用");
		jb.setJsonBeanExtra(jbe);
		JsonUtil.JsonToString(jb, mContext);
	}
	
	/**
	 * Reports a tap on a block's more link, always with target page "0125". The template is looked
	 * up by block id as in ReportToServer. No match, template 10 and any unlisted template all
	 * leave report_id null.
	 */
	public void ClickMoreReport(String blockID) {
		
		int template = -1;
		for (TopicBlock tb : mTopicInfo.topicBlocks) {
			if (tb.id.equals(blockID)) {
				template = Integer.valueOf(tb.getTemplet());
				break;
			}
		}
		String report_id = null;
		
		switch (template) {
		case 21:
			report_id = "09902101";
			break;
		case 22: // 纯图
			report_id = "09902201";
			break;
		case 23: // 文章4
			report_id = "09902001";
			break;
		case 0: // 文字
			report_id = "09900001";
			break;
		case 1: // 杂志列表
			report_id = "09900101";
			break;
		case 10:
			break;
		case 11: // 两列
			report_id = "09901101";
			break;
		case 8: // 杂志横向
			report_id = "09900801";
			break;
		case 13: // 单图
			report_id = "09901301";
			break;
		case 16: // 横滑
			report_id = "09901601";
			break;
		case 5: // 滚动图
			report_id = "09900501";
			break;
		case 6:
			report_id = "09900601";
			break;
		case 12:
			report_id = "09901201";
			break;
		case 7: // 单图3
			report_id = "09900701";
			break;
		default:
			report_id = null;
			break;
		}
		
		if(mTopicInfo.name == null) {
			mTopicInfo.name = "";
		}
		String current_page;
		if (mTopicInfo.name.equals("热文") || mTopicInfo.id.equals("5")) {
			current_page = "0103";
		} else if (mTopicInfo.type
				.equals("topicmore")) {
			current_page = "0125";
		} else {
			current_page = "0102";
		}
		
		VIVAApplication va = (VIVAApplication)mContext.getApplicationContext();
		JsonBean jb = new JsonBean(ReportType.UI_ELEMENT_CLICK,
				report_id, va.getCurShowingPageID(), current_page,
				"0125");
		JsonUtil.JsonToString(jb, mContext);
	}

	class ViewHolderTemplateTitle {
		TextView left;
		TextView right;
	}

	class ViewHolderPinPai {
		RelativeLayout left;
		RelativeLayout middle;
		RelativeLayout right;

		TextView left_des;
		ImageView left_image;
		TextView left_title;

		TextView mid_des;
		ImageView mid_image;
		TextView mid_title;

		TextView right_des;
		ImageView right_image;
		TextView right_title;
	}

	/**
	 * Each cell is a LinearLayout holding an image and a caption, with the same child ids in all
	 * three.
	 */
	class ViewHolderSanTu3D {

		LinearLayout santu_left;
		LinearLayout santu_middle;
		LinearLayout santu_right;

		ImageView left;
		ImageView middle;
		ImageView right;

		TextView text_left;
		TextView text_middle;
		TextView text_right;

	}

	/**
	 * One holder type serves both wutu models. Model 1 sets only l2r3 and model 2 only l3r2. The
	 * other stays null.
	 */
	class ViewHolderWu {

		RelativeLayout l3r2;

		ImageView image_big1;
		ImageView image_big2;
		ImageView image_small1;
		ImageView image_small2;
		ImageView image_small3;

		RelativeLayout l2r3;

	}

	/**
	 * Creates the cells for HorViewLayout. Each cell is sized from the screen width passed in, not
	 * from the parent's measured size.
	 */
	class HsViewAdapter extends BaseAdapter {

		List<TopicItem> topicItems;
		Context context;
		LayoutInflater in;
		int screenWidth;

		public HsViewAdapter(Context ctx, int screenWidth,
				List<TopicItem> topicItems) {
			this.context = ctx;
			this.topicItems = topicItems;
			in = LayoutInflater.from(context);
			this.screenWidth = screenWidth;

		}

		@Override
		public int getCount() {
			return topicItems.size();
		}

		@Override
		public Object getItem(int position) {
			return topicItems.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			Item item;
			if (convertView == null) {
				item = new Item();
				convertView = LayoutInflater.from(context).inflate(
						R.layout.template_hor_item, null);
				item.image = (ImageView) convertView
						.findViewById(R.id.template_hor_item_image);
				item.text = (TextView) convertView
						.findViewById(R.id.template_hor_item_text);
				item.linerlayout = (LinearLayout) convertView
						.findViewById(R.id.template_hor_item);
				convertView.setTag(item);
				Log.d("hor", position + "");
			} else {
				item = (Item) convertView.getTag();
			}
			// The image is 24% of the width at 4:3 and the text is 36% wide with the same height.
			// At 1080px that gives a 259 by 344 image and a 388 by 344 text block.
			ViewGroup.LayoutParams lp_item_picture = item.image
					.getLayoutParams();
			lp_item_picture.width = (int) (screenWidth * 0.24);
			lp_item_picture.height = (int) (lp_item_picture.width * 1.33);
			int text_height = lp_item_picture.height;
			item.image.setLayoutParams(lp_item_picture);

			ViewGroup.LayoutParams lp_item_text = item.text.getLayoutParams();
			lp_item_text.width = (int) (screenWidth * 0.36);
			lp_item_text.height = text_height;
			item.text.setLayoutParams(lp_item_text);

			item.text.setText(topicItems.get(position).title);

			item.image.setImageResource(R.drawable.default_cover);
			mImageDownloader.download(topicItems.get(position).getImg(),
					item.image);
			// Set again on every bind, so the click uses the position this view now shows. It then
			// follows the same open-then-report order as getOnClickListener.
			item.linerlayout.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					CommonUtils.onFocusClick(topicItems.get(position),
							mContext, mTopicInfoId, mSource);
					ReportToServer(topicItems.get(position).bid,
							topicItems.get(position));
				}
			});
			return convertView;
		}

		class Item {
			ImageView image;
			TextView text;
			LinearLayout linerlayout;
		}

	}

	class ViewHolderTemplate06 {
		Gallery gallery;
		ImageView dividerLineRate;
	}

	class ArticleAllText {

		TextView title;
		TextView desc;
		TextView origin;
		TextView praise;
		TextView praise_anim;
	}

	/**
	 * Binds template 21, a text-only article with a praise button. The row and the praise button
	 * get separate listeners, and a tap on the button is handled by the button's own listener.
	 */
	private View getArticleTemplate2(int position, View convertView,
			TopicItem topicItem) {
		ArticleAllText articleAllText;
		View ll;
		if (convertView != null
				&& convertView.getId() == R.id.article_all_text) {
			ll = convertView;
			articleAllText = (ArticleAllText) convertView.getTag();
		} else {
			ll = mLayoutInflater.inflate(R.layout.article_module_text, null);
			articleAllText = new ArticleAllText();
			articleAllText.title = (TextView) ll.findViewById(R.id.title);
			articleAllText.desc = (TextView) ll.findViewById(R.id.desc);
			articleAllText.origin = (TextView) ll.findViewById(R.id.origin);
			articleAllText.praise = (TextView) ll.findViewById(R.id.praise);
			articleAllText.praise_anim = (TextView) ll
					.findViewById(R.id.praise_anim);
			ll.setTag(articleAllText);
		}
		// Ad items hide the praise button. Other items show it only for actions "0" and "7".
		// getAction must be non-null when itemtype is null.
		if (topicItem.getItemtype() != null) {
			if (topicItem.getItemtype().equals("ad")) {
				articleAllText.praise.setVisibility(View.GONE);
			}
		} else {
			if (topicItem.getAction().equals("0")
					|| topicItem.getAction().equals("7")) {
				articleAllText.praise.setVisibility(View.VISIBLE);
				// Scans the praised positions. A non-matching entry resets the button to
				// unselected and grey. A match marks it selected in red, or in the night colour,
				// and stops. A row found anywhere in the list therefore ends selected.
				if (article.size() > 0) {
					for (int i = 0; i < article.size(); i++) {
						if (position == article.get(i)) {
							articleAllText.praise.setSelected(true);
							isNight = PreferenceManager
									.getDefaultSharedPreferences(mContext)
									.getBoolean("skin_mode", false);
							if (isNight) {
								articleAllText.praise
										.setTextColor(mContext
												.getResources()
												.getColor(
														R.color.comment_text_night_1));

							} else {
								articleAllText.praise.setTextColor(Color.RED);
							}
							break;
						} else {
							articleAllText.praise.setSelected(false);
							articleAllText.praise
									.setTextColor(mContext.getResources()
											.getColor(
													R.color.comment_text_night_2));
						}
					}
				}
			} else {
				articleAllText.praise.setVisibility(View.GONE);
			}
		}

		articleAllText.title.setText(topicItem.getTitle());
		articleAllText.desc.setText(topicItem.getDesc());
		// getCount is shown as the praise number. The praise listener raises it in place, so a
		// rebuilt row shows the new value.
		articleAllText.praise.setText(topicItem.getCount());
		articleAllText.origin.setText(topicItem.getSubTitle());
		articleAllText.praise.setOnClickListener(getOnClickListenerArticle(
				topicItem, position, articleAllText.praise_anim));
		ll.setOnClickListener(getOnClickListener(topicItem, position));
		return ll;
	}
	
	class ArticlePictureText {

		TextView title;
		TextView desc;
		TextView origin;
		TextView praise;
		ImageView imageView;
		TextView praise_anim;
	}
	
	class ArticlePictureText1 {

		TextView title;
		TextView desc;
		TextView origin;
		TextView praise;
		ImageView imageView;
		TextView praise_anim;
	}
	
	class ArticleAllPicture {
		
		LinearLayout praise_lin;
		TextView praise;
		ImageView imageview;
		TextView praise_anim;
	}
	
	private View getArticleTemplate1(int position, View convertView,
			TopicItem topicItem) {

		ArticlePictureText articlePictureText;
		View ll;
		if (convertView != null
				&& convertView.getId() == R.id.article_module_vertical_pic) {
			ll = convertView;
			articlePictureText = (ArticlePictureText) convertView.getTag();
		} else {
			articlePictureText = new ArticlePictureText();
			ll = mLayoutInflater.inflate(R.layout.article_module_vertical_pic,
					null);
			articlePictureText.imageView = (ImageView) ll
					.findViewById(R.id.picture);
			articlePictureText.title = (TextView) ll.findViewById(R.id.title);
			articlePictureText.desc = (TextView) ll.findViewById(R.id.desc);
			articlePictureText.origin = (TextView) ll.findViewById(R.id.origin);
			articlePictureText.praise = (TextView) ll.findViewById(R.id.praise);
			articlePictureText.praise_anim = (TextView) ll
					.findViewById(R.id.praise_anim);
			ll.setTag(articlePictureText);

		}
		if (article.size() > 0) {
			for (int i = 0; i < article.size(); i++) {
				if (position == article.get(i)) {
					articlePictureText.praise.setSelected(true);
					isNight = PreferenceManager.getDefaultSharedPreferences(
							mContext).getBoolean("skin_mode", false);
					if (isNight) {
						articlePictureText.praise.setTextColor(mContext
								.getResources().getColor(
										R.color.comment_text_night_1));
					} else {
						articlePictureText.praise.setTextColor(Color.RED);
					}
					break;
				} else {
					articlePictureText.praise.setSelected(false);
					articlePictureText.praise
							.setTextColor(mContext.getResources().getColor(
									R.color.comment_text_night_2));
				}
			}
		}

		Log.d("desc", topicItem.getDesc() + "");
		articlePictureText.desc.setText(topicItem.getDesc());
		articlePictureText.praise.setText(topicItem.getCount());
		articlePictureText.title.setText(topicItem.title);
		articlePictureText.origin.setText(topicItem.getSubTitle());

		articlePictureText.imageView.setImageResource(R.drawable.default_cover);
		
		int articlePictureWidth = screenWidth / 2 - 40;
		Bundle bundle = new Bundle();
		bundle.putInt("vode_key_image_width", articlePictureWidth);
		mImageDownloader.download(topicItem.img, articlePictureText.imageView,
				bundle);
		ll.setOnClickListener(getOnClickListener(topicItem, position));
		articlePictureText.praise.setOnClickListener(getOnClickListenerArticle(
				topicItem, position, articlePictureText.praise_anim));
		return ll;
	}

	/**
	 * Binds template 22, a full-width picture with a praise button laid over it. Here the button
	 * is made INVISIBLE rather than GONE, so it keeps its space in the layout.
	 */
	private View getArticleTemplate3(int position, View convertView,
			TopicItem topicItem) {

		ArticleAllPicture articleAllPicture;
		View ll;

		if (convertView != null
				&& convertView.getId() == R.id.article_module_big_pic) {
			ll = convertView;
			articleAllPicture = (ArticleAllPicture) convertView.getTag();
		} else {
			ll = mLayoutInflater.inflate(R.layout.article_module_big_pic, null);
			articleAllPicture = new ArticleAllPicture();
			articleAllPicture.praise_lin = (LinearLayout) ll
					.findViewById(R.id.praise_lin);
			articleAllPicture.imageview = (ImageView) ll
					.findViewById(R.id.picture);
			articleAllPicture.praise = (TextView) ll.findViewById(R.id.praise);
			articleAllPicture.praise_anim = (TextView) ll
					.findViewById(R.id.praise_anim);
			ll.setTag(articleAllPicture);

		}
		int screenW = mContext.getResources().getDisplayMetrics().widthPixels;
		isNight = PreferenceManager
				.getDefaultSharedPreferences(mContext).getBoolean(
						"skin_mode", false);
			if (topicItem.getItemtype() != null) {
				if (topicItem.getItemtype().equals("ad")) {
						articleAllPicture.praise.setVisibility(View.INVISIBLE);
				}
			} else {
				if (topicItem.getAction().equals("0")||topicItem.getAction().equals("7")) {
					articleAllPicture.praise.setVisibility(View.VISIBLE);
					if (article.size() > 0) {
						for (int i = 0; i < article.size(); i++) {
							if (position == article.get(i)) {
								articleAllPicture.praise.setSelected(true);
								if (isNight) {
									articleAllPicture.praise.setTextColor(mContext
											.getResources().getColor(
													R.color.comment_text_night_1));
	
								} else {
									articleAllPicture.praise.setTextColor(Color.RED);
								}
								break;
							} else {
								articleAllPicture.praise.setSelected(false);
								articleAllPicture.praise
										.setTextColor(mContext.getResources()
												.getColor(
														R.color.comment_text_night_2));
							}
						}
					}
				} else {
					articleAllPicture.praise.setVisibility(View.INVISIBLE);
				}
			}
			isNight = PreferenceManager
					.getDefaultSharedPreferences(mContext).getBoolean(
							"skin_mode", false);
			// The button's background follows the skin mode: black at night, white otherwise.
			if (isNight) {
				articleAllPicture.praise.setBackgroundColor(mContext
						.getResources().getColor(R.color.black));
			} else {
				articleAllPicture.praise.setBackgroundColor(mContext
						.getResources().getColor(R.color.white));
			}
			
			// 220 of 255 leaves the background about 86% opaque, so the picture shows faintly
			// through the button.
			articleAllPicture.praise.getBackground().setAlpha(220);
			
			int articlePictureWidth = screenWidth;
			articleAllPicture.praise.setText(topicItem.getCount());
			articleAllPicture.imageview.setImageResource(R.drawable.default_cover);
			articleAllPicture.praise.setOnClickListener(getOnClickListenerArticle(
					topicItem, position, articleAllPicture.praise_anim));
			ll.setOnClickListener(getOnClickListener(topicItem, position));
			ViewGroup.LayoutParams lp = articleAllPicture.imageview.getLayoutParams();
			lp.width = articlePictureWidth;
			// The picture is 0.4 as tall as it is wide. With screenWidth 1080 it is 1080 by 432.
			lp.height = (int) (0.4 * articlePictureWidth);
			articleAllPicture.imageview.setLayoutParams(lp);
			mImageDownloader.download(topicItem.img,
					articleAllPicture.imageview);
		
		return ll;
	}

	/**
	 * Binds template 23, a side picture next to text. Its praise rules match getArticleTemplate2,
	 * except that a hidden button keeps its space as INVISIBLE.
	 */
	private View getArticleTemplate4(int position, View convertView,
			TopicItem topicItem) {

		ArticlePictureText1 articlePictureText1;
		View ll;
		if (convertView != null
				&& convertView.getId() == R.id.article_module_vertical_pic1) {
			ll = convertView;
			articlePictureText1 = (ArticlePictureText1) convertView.getTag();
		} else {
			articlePictureText1 = new ArticlePictureText1();
			ll = mLayoutInflater.inflate(R.layout.article_module_vertical_pic1,
					null);
			articlePictureText1.imageView = (ImageView) ll
					.findViewById(R.id.picture);
			articlePictureText1.title = (TextView) ll.findViewById(R.id.title);
			articlePictureText1.desc = (TextView) ll.findViewById(R.id.desc);
			articlePictureText1.origin = (TextView) ll.findViewById(R.id.origin);
			articlePictureText1.praise = (TextView) ll.findViewById(R.id.praise);
			articlePictureText1.praise_anim = (TextView) ll
					.findViewById(R.id.praise_anim);
			ll.setTag(articlePictureText1);

		}
		
		// The picture is 34% of the screen width and 0.86 as tall. A 1080px screen gives 367 by
		// 315.
		int articlePictureWidth = (int) (0.34 * mContext.getResources().getDisplayMetrics().widthPixels);
		ViewGroup.LayoutParams lp = articlePictureText1.imageView.getLayoutParams();
		lp.width = articlePictureWidth;
		lp.height = (int) (articlePictureWidth * 0.86);
		articlePictureText1.imageView.setLayoutParams(lp);
		
		if (topicItem.getItemtype() != null) {
			if (topicItem.getItemtype().equals("ad")) {
				articlePictureText1.praise.setVisibility(View.INVISIBLE);
			}
		} else {
			if (topicItem.getAction().equals("0")||topicItem.getAction().equals("7")) {
				articlePictureText1.praise.setVisibility(View.VISIBLE);
				if (article.size() > 0) {
					for (int i = 0; i < article.size(); i++) {
						if (position == article.get(i)) {
							articlePictureText1.praise.setSelected(true);
							isNight = PreferenceManager
									.getDefaultSharedPreferences(mContext)
									.getBoolean("skin_mode", false);
							if (isNight) {
								articlePictureText1.praise
										.setTextColor(mContext
												.getResources()
												.getColor(
														R.color.comment_text_night_1));

							} else {
								articlePictureText1.praise.setTextColor(Color.RED);
							}
							break;
						} else {
							articlePictureText1.praise.setSelected(false);
							articlePictureText1.praise
									.setTextColor(mContext.getResources()
											.getColor(
													R.color.comment_text_night_2));
						}
					}
				}
			} else {
				articlePictureText1.praise.setVisibility(View.INVISIBLE);
			}
		}

		articlePictureText1.desc.setText(topicItem.getDesc());
		articlePictureText1.praise.setText(topicItem.getCount());
		articlePictureText1.title.setText(topicItem.title);
		articlePictureText1.origin.setText(topicItem.getSubTitle());

		articlePictureText1.imageView.setImageResource(R.drawable.default_cover);

		ll.setOnClickListener(getOnClickListener(topicItem, position));
		articlePictureText1.praise.setOnClickListener(getOnClickListenerArticle(
				topicItem, position, articlePictureText1.praise_anim));
		
		mImageDownloader.download(topicItem.img,
				articlePictureText1.imageView);
		return ll;

	}
}
