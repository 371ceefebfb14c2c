/*
 * Fetches message XML on a background thread, parses it into the shared mMessageList field, then
 * fills a list view on the UI thread. A non-null result goes to sucessfull, which hands the cached
 * and fresh lists to MessageHelper.resetAndSaveMessageList and broadcasts the count it returns. A
 * null result goes to failt, which falls back to the cached list. The adapter reads mMessageList
 * directly, so that field must be set before the adapter is bound. Tapping a row opens a dialog,
 * marks the item read, reports the click, broadcasts a fresh unread total and writes the list back
 * to the cache.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.preference.PreferenceManager;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import viva.reader.app.BaseDialog;
import viva.reader.common.CommonUtils;
import viva.reader.meta.JsonBean;
import viva.reader.meta.MessageItem;
import viva.reader.net.YoucanClient;
import viva.reader.system.ItemClickToCheckUpdateListener;
import viva.reader.system.MessageHelper;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.reader.vme.LifeCycleChangedObserver;

import solnorix.reader.R;

public class MessageCenter implements LifeCycleChangedObserver {

	/**
	 * Extra key that carries the unread count in every "VIVA.READER.ACTION_UPDATE_MESSAGE_UP"
	 * broadcast sent here.
	 */
	public static final String KEY_UNREAD_MESSAGE_COUNT = "key_update_message_unread_count";
	private Context mContext;
	/**
	 * Written on the worker thread in doInBackground and on the UI thread in failt. The adapter
	 * and the click handlers read it at call time rather than holding their own copy.
	 */
	private ArrayList<MessageItem> mMessageList;
	private ListView mMessageListView;
	private MessageListAdapter adapter;

	/**
	 * Set only when the context is a HomeFragmentActivity; otherwise it stays null and every
	 * onUpdate call is skipped.
	 */
	private ItemClickToCheckUpdateListener listener;

	private RelativeLayout progressView;

	public MessageCenter(Context context) {
		this.mContext = context;
		if(context instanceof HomeFragmentActivity){
			listener = (ItemClickToCheckUpdateListener)context;
		}
	}

	@Override
	public void onResume() {

	}

	@Override
	public void onPause() {

	}

	/**
	 * Each call inflates a new view and starts a new fetch. The list view and progress fields are
	 * replaced, so task callbacks act on the most recently inflated view.
	 */
	public View getLayout() {
		
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.fragment_message_center, null);
		mMessageListView = (ListView) view
				.findViewById(R.id.fragment_message_center_listview);

		progressView = (RelativeLayout) view
				.findViewById(R.id.fragment_message_center_progress);
		// From API level 11 on the task runs on the thread pool, so it is not queued behind
		// other AsyncTasks. Below API 11 it takes the plain execute() path.
		if(Build.VERSION.SDK_INT >= 11) {
		    // The argument 0 is passed, but doInBackground never reads its parameters.
		    new GetMessagesFromServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
		}
		else {
		    new GetMessagesFromServer().execute(0);
		}

		return view;

	}

	class GetMessagesFromServer extends AsyncTask<Integer, Integer, ArrayList<MessageItem>> {
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
		}

		/**
		 * Returns null when the server gives null XML or when fetching or parsing throws, which
		 * sends onPostExecute to the cache fallback. On success, mMessageList is assigned here,
		 * before the UI thread sees the result.
		 */
		@Override
		protected ArrayList<MessageItem> doInBackground(Integer... arg0) {

			try {
				String xml = YoucanClient.getMessagesFromServer();
				if(xml != null){
				XmlPullParser parser = Xml.newPullParser();
				parser.setInput(new StringReader(xml));
				mMessageList = MessageHelper.getMessageList(parser);
				return mMessageList;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		/**
		 * Runs on the UI thread. The progress overlay is hidden after either branch has bound or
		 * emptied the list.
		 */
		@Override
		protected void onPostExecute(ArrayList<MessageItem> result) {
			if (result != null) {
				sucessfull();

			} else {
				failt();
			}
			
			progressView.setVisibility(View.GONE);
			
			super.onPostExecute(result);
		}

	}

	/**
	 * Cache fallback. A non-empty cached list becomes mMessageList, its unread count from
	 * MessageHelper is broadcast, and the adapter is bound. A null or empty cache binds no adapter
	 * and shows only the empty-message clue.
	 */
	private void failt() {
		mMessageList = MessageHelper.getMessageListDataFromCache();
		if (mMessageList != null && mMessageList.size() > 0) {
			
			int count = MessageHelper.getUnreadMessageFromList(mMessageList);
			Intent intent = new Intent("VIVA.READER.ACTION_UPDATE_MESSAGE_UP");
			intent.putExtra(KEY_UNREAD_MESSAGE_COUNT, count);
			mContext.sendBroadcast(intent);
			adapter = new MessageListAdapter();
			mMessageListView.setAdapter(adapter);
		} else {
			CommonUtils.setEmptyClue(mMessageListView, R.string.empty_message);
		}
	}

	/**
	 * The adapter is bound even when the fresh list is empty; the size check below then adds the
	 * empty clue on top. The broadcast count is whatever resetAndSaveMessageList returns for the
	 * cached and fresh lists.
	 */
	private void sucessfull() {
		ArrayList<MessageItem> cachedList = MessageHelper
				.getMessageListDataFromCache();
		int counter = MessageHelper.resetAndSaveMessageList(cachedList,
				mMessageList);
		Intent intent = new Intent("VIVA.READER.ACTION_UPDATE_MESSAGE_UP");
		intent.putExtra(KEY_UNREAD_MESSAGE_COUNT, counter);
		mContext.sendBroadcast(intent);
		adapter = new MessageListAdapter();
		mMessageListView.setAdapter(adapter);
		
		if(mMessageList!=null&&mMessageList.size()<=0){
			CommonUtils.setEmptyClue(mMessageListView, R.string.empty_message);
		}
		
		if(listener!=null){
			listener.onUpdate();
		}
	}

	/**
	 * Holds no list of its own: count, items and rows all come from mMessageList, so reassigning
	 * that field changes what a notifyDataSetChanged shows.
	 */
	class MessageListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mMessageList.size();
		}

		@Override
		public Object getItem(int position) {
			return mMessageList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rows are recycled through the Holder tag, so every view field is reset on each bind.
		 * Otherwise a reused row would keep the colours of its previous item.
		 */
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			Holder holder;
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.message_list_item, null);

				holder = new Holder();
				holder.date = (TextView) convertView.findViewById(R.id.message_list_item_day);
				holder.content = (TextView) convertView
						.findViewById(R.id.message_list_item_content);
				holder.month = (TextView) convertView
						.findViewById(R.id.message_list_item_month);
				holder.leftBall = (ImageView) convertView
						.findViewById(R.id.message_list_item_ball_container);

				convertView.setTag(holder);
			} else {
				holder = (Holder) convertView.getTag();
			}

			// A new listener is attached on every bind because it captures the final position. A
			// recycled row would otherwise open the item it showed before.
			holder.content.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View arg0) {
					if (mMessageList.get(position) == null) {

						return;
					}
					BaseDialog dialog = new BaseDialog(mMessageList.get(position),mContext);
					dialog.showDialog(true);
					// The item is marked read before the recount so the tapped item is excluded.
					// For example, with 5 items and 2 unread, tapping an unread one broadcasts 1.
					mMessageList.get(position).setRead(true);
					JsonBean jb = new JsonBean(ReportType.UI_NESTED_ELEMENT_CLICK,"01110001",null,"0111","0111");
					jb.setItem_id(mMessageList.get(position).getId());
					jb.setSet_count(String.valueOf(mMessageList.size()));
					jb.setItem_offset(String.valueOf(position));
					JsonUtil.JsonToString(jb, mContext);
					int unread = 0;
					for(int i=0;i<mMessageList.size();i++){
						if(!mMessageList.get(i).isRead){
							unread++;
						}
					}
					Intent intent = new Intent();
					intent.setAction("VIVA.READER.ACTION_UPDATE_MESSAGE_UP");
					intent.putExtra(KEY_UNREAD_MESSAGE_COUNT, unread);
					mContext.sendBroadcast(intent);

					// 修改界面
					adapter.notifyDataSetChanged();
					// 状态写入本地缓存
					MessageHelper.saveMessageListToCache(mMessageList);
					
					if(listener!=null){
						listener.onUpdate();
					}
				
				}
			});
			
			holder.date.setText(mMessageList.get(position).getmDay());
			holder.content.setText(mMessageList.get(position).getTitle());
			holder.month.setText(mMessageList.get(position).getmMonth());

			// The "skin_mode" preference is read on every row bind and defaults to false, which
			// selects the day colours.
			boolean isNightMode = PreferenceManager.getDefaultSharedPreferences(mContext).getBoolean("skin_mode", false);
			// There are four cases, night or day by read or unread. In night mode, read and unread
			// rows share the same content background and differ in ball, text and date colours.
			if (isNightMode) {
				if (mMessageList.get(position).isRead()) {
					holder.leftBall.setImageResource(R.drawable.message_list_item_pink_read_night);
					holder.date.setTextColor(mContext.getResources().getColor(R.color.message_list_item_month_read_color_night));
					holder.content.setBackgroundResource(R.drawable.message_list_item_content_bg_unselect_night);
					holder.content.setTextColor(mContext.getResources().getColor(R.color.white));
					holder.month.setTextColor(mContext.getResources().getColor(R.color.message_list_item_month_read_color_night));
				} else {
					holder.leftBall.setImageResource(R.drawable.message_list_item_pink_unread_night);
					holder.date.setTextColor(mContext.getResources().getColor(R.color.message_list_item_month_unread_color_night));
					holder.content.setBackgroundResource(R.drawable.message_list_item_content_bg_unselect_night);
					holder.content.setTextColor(mContext.getResources().getColor(R.color.black));
					holder.month.setTextColor(mContext.getResources().getColor(R.color.message_list_item_month_unread_color_night));
				}
			} else {

				if (mMessageList.get(position).isRead()) {
					holder.leftBall.setImageResource(R.drawable.message_list_item_pink_ball_read);
					holder.date.setTextColor(mContext.getResources().getColor(R.color.message_list_item_month_read_color));
					holder.content.setBackgroundResource(R.drawable.message_list_item_content_bg);
					holder.content.setTextColor(mContext.getResources().getColor(R.color.message_list_item_month_read_color));
					holder.month.setTextColor(mContext.getResources().getColor(R.color.message_list_item_month_read_color));
				} else {
					holder.leftBall.setImageResource(R.drawable.message_list_item_pink_ball_unread);
					holder.date.setTextColor(mContext.getResources().getColor(R.color.message_list_item_month_unread_color));
					holder.content.setBackgroundResource(R.drawable.message_list_item_content_bg);
					holder.content.setTextColor(mContext.getResources().getColor(R.color.black));
					holder.month.setTextColor(mContext.getResources().getColor(R.color.message_list_item_month_unread_color));
				}
			}

			return convertView;
		}

	}

	class Holder {
		TextView date, content, month;
		ImageView leftBall, bottomImager;
	}

}
