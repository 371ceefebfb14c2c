/*
 * Shows a list of recommended apps that is fetched as XML from the server. onCreate starts a
 * background task when the network is available, and the task parses the reply with
 * RecommendSoftHelper into mListItems. When that task returns a list, the adapter, which reads
 * mListItems directly, is installed on the UI thread. Row taps are passed to RecommendSoftHelper
 * and reported, and page enter/leave are reported in onStart and onStop.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

import viva.reader.app.BaseFragmentActivity;
import viva.reader.meta.JsonBean;
import viva.reader.meta.RecommendSoftItem;
import viva.reader.net.YoucanClient;
import viva.reader.system.ProductConfiguration;
import viva.reader.system.RecommendSoftHelper;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.util.ImageDownloader;

import solnorix.reader.R;

public class RecommendSoftActivity extends BaseFragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
	
	private ArrayList<RecommendSoftItem> mListItems;
	private ListView mListView; 
	private ImageDownloader mImageDownloader;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		enterTime = System.currentTimeMillis();
		mImageDownloader = new ImageDownloader(this, ProductConfiguration.getCacheDirectoryPath());
		setContentView(R.layout.activity_recommend);
		((TextView)findViewById(R.id.common_title_textview)).setText(R.string.soft_recommond);
		ImageView close = (ImageView) findViewById(R.id.close_common);
		close.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.activity_recommond_listview);
		mListView.setOnItemClickListener(this);
		// Without a network, only a toast is shown; the list stays empty and nothing retries.
		if (YoucanClient.networkAble(this)) {
			// From Honeycomb on, plain execute runs tasks one at a time, so the thread pool is
			// used to avoid waiting behind other tasks.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new GetRecommendFromServer().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, null);
			} else {
				new GetRecommendFromServer().execute((Void)null);
			}
		} else {
			Toast.makeText(this, R.string.no_content, Toast.LENGTH_SHORT).show();
		}
	}

	class GetRecommendFromServer extends AsyncTask<Void, Void, ArrayList<RecommendSoftItem>>{

		@Override
		protected ArrayList<RecommendSoftItem> doInBackground(Void... params) {
		    
			try {
				String xml = YoucanClient.getAPPRecommend();
				if (xml != null) {
					XmlPullParser parser = Xml.newPullParser();
					parser.setInput(new StringReader(xml));
					// mListItems is assigned on the background thread and is first read by the
					// adapter created later in onPostExecute.
					mListItems = RecommendSoftHelper.getRecommendList(parser);	
					return mListItems;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(ArrayList<RecommendSoftItem> result) {
			// A non-null result installs the adapter even when it is empty, then also shows the
			// failure toast for an empty list; a null result, from no reply or a parse exception,
			// only shows the toast.
			if (result!= null) {
				sucess();
				if (result.size() <= 0) {
					failt();
				}
			}else{
				failt();
			}
			super.onPostExecute(result);
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}
	
	private void sucess(){
		mListView.setAdapter(new APPAdapter()); 
	}
	
	private void failt(){
		Toast.makeText(this, R.string.load_fail_click_retry, Toast.LENGTH_SHORT).show();
	}

	class APPAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return mListItems.size();
		}

		@Override
		public Object getItem(int position) {
			return mListItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView,ViewGroup parent) {
			// Rows are recycled through the Holder stored as the view's tag, so lookups happen
			// once per inflated row.
			Holder holder = null;
			if (convertView == null) {
				convertView = LayoutInflater.from(RecommendSoftActivity.this).inflate(R.layout.recommend_soft_item, null);
				holder = new Holder();
				holder.desc = (TextView) convertView.findViewById(R.id.recommend_soft_item_desc);
				holder.icon = (ImageView) convertView.findViewById(R.id.recommend_soft_item_icon);
				holder.name = (TextView) convertView.findViewById(R.id.recommend_soft_item_name);
				convertView.setTag(holder);
			}else{
				holder = (Holder) convertView.getTag();
			}
			
			// The icon is reset to the default cover before the download, so a recycled row does
			// not keep the previous app's icon while loading.
			holder.icon.setImageResource(R.drawable.default_cover);
			holder.desc.setText(mListItems.get(position).getDesc());
			holder.name.setText(mListItems.get(position).getName());
			mImageDownloader.download(mListItems.get(position).getIcon(), holder.icon);
			return convertView;
		}
		
	}

	class Holder{
		ImageView icon;
		TextView name;
		TextView desc;
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.close_common:
			finish();
			break;
		default:
			break;
		}
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// After RecommendSoftHelper handles the tap, the report carries the item id, the list size
		// and the row position.
		RecommendSoftHelper.onItemClick(mListItems.get(position), this);
		JsonBean jb = new JsonBean(ReportType.UI_NESTED_ELEMENT_CLICK,"01290001",null,"0129",null);
		jb.setItem_id(mListItems.get(position).getId());
		jb.setSet_count(String.valueOf(mListItems.size()));
		jb.setItem_offset(String.valueOf(position));
		JsonUtil.JsonToString(jb, this);
	}
	public static void invoke(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, RecommendSoftActivity.class);
		context.startActivity(intent);
	}
	@Override
	public String getPageID() {
		return "0129";
	}
	private long enterTime;
	@Override
	protected void onStart() {
		JsonUtil.ReportPageEnter(getPageID(), null, null, null, this);
		super.onStart();
	}
	@Override
	protected void onStop() {
		JsonUtil.ReportPageLeave(null, getPageID(), null, String.valueOf(getPageTimeDuration()), this);
		super.onStop();
	}
	
}
