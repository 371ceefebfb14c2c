/*
 * Backs a list of favorite articles, each row showing period, title and saved date, and lets the
 * user remove a favorite. A row's delete button, shown only while delete mode is on, starts a
 * background request to the server. On a "success" reply the favorite is also deleted from the
 * local SQLite store and dropped from the adapter's own list. The new row count is then posted to
 * the handler given at construction as MSG_DELETE_FAVOR. Delete mode only shows once rows are
 * redrawn, so set it and then call invalidate().
 */
package viva.reader.adapter;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.BaseContentHandler;
import viva.reader.meta.FavoItem;
import viva.reader.net.YoucanClient;
import viva.util.Log;
import viva.util.database.SQLiteHelper;

import solnorix.reader.R;

public class FavorAdapter extends BaseAdapter {
	/**
	 * The adapter's own copy of the rows, filled from the constructor's list; deletions remove
	 * items here, so the caller's list still holds removed items.
	 */
	Vector<FavoItem> mapList=new Vector<FavoItem>();
	Handler handler ;
	private Context context;
	/**
	 * Value of Message.what posted after a successful delete; arg1 carries the rows left, for
	 * example 2 after deleting one of 3.
	 */
	public static final int MSG_DELETE_FAVOR=85784;
	private boolean deleteVisable=false;
	/**
	 * A null or empty list gives an empty adapter. The handler must be non-null if any delete can
	 * succeed, because the success path sends to it without a check.
	 */
	public FavorAdapter(ArrayList<FavoItem> list,Context context,Handler handler){
		if(list!=null && list.size()>0){
			for(int i=0;i<list.size();i++){
				mapList.add(list.get(i));
			}
		}
		this.handler=handler;
		this.context=context;
	}
	@Override
	public int getCount() {
		return mapList.size();
	}

	@Override
	public Object getItem(int position) {
		return mapList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is only the position, so a row's id shifts when an earlier row is deleted.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		RelativeLayout view = (RelativeLayout)convertView;
		Holder holder ;
		final FavoItem item=(FavoItem)getItem(position);
		
		// A recycled row reuses the Holder stored as its tag, which skips the findViewById
		// lookups.
		if (view == null) {
			view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.favor_item, null,false);
			holder = new Holder();
			holder.period=(TextView)view.findViewById(R.id.favor_item_peroid);
			holder.title=(TextView)view.findViewById(R.id.favor_item_title);
			holder.time=(TextView)view.findViewById(R.id.favor_item_time);
			holder.delete=(Button)view.findViewById(R.id.favor_item_delete);
			view.setTag(holder);
		}else{
			holder = (Holder) view.getTag();
		}
		if(deleteVisable){
			holder.delete.setVisibility(View.VISIBLE);
		}else{
			holder.delete.setVisibility(View.GONE);
		}
		holder.period.setText(item.getPeroid());
		holder.title.setText(item.getTitle());
		// getTime() is read as milliseconds since the epoch and formatted in the device's default
		// time zone; for example 86400000 gives "1970-01-02" when that zone is UTC.
		SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");  
	    String date = sDateFormat.format(new Date(item.getTime()));
		holder.time.setText(context.getResources().getText(R.string.collect_date)+date);
		// The listener is reset on every bind, because a recycled row would otherwise still delete
		// the item it showed before.
		holder.delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Type "1" selects the delete request and the delete failure message.
				deleteFavorItem(item, "1", position);
			}
		});
		return view;
	}
	public boolean isDeleteVisable() {
		return deleteVisable;
	}
	public void setDeleteVisable(boolean deleteVisable) {
		this.deleteVisable = deleteVisable;
	}
	public void invalidate() {
		notifyDataSetChanged();
	}
	class Holder {
		public TextView period; 
		public TextView title;
		public TextView time;
		public Button delete;
	}
	/**
	 * The server call runs off the UI thread behind a progress dialog; the local delete, list
	 * update and messages happen in onPostExecute on the UI thread.
	 */
	private boolean deleteFavorItem(final FavoItem item,final String type,final int position){
		new AsyncTask<Integer, Void, Boolean>(){
			ProgressDialog pd;
			@Override
			protected Boolean doInBackground(Integer... params) {
				String favorXml;
				try {
					favorXml = YoucanClient.addOrDeleteFavorToServer(item.getVmagid(), item.getArticleId(),type);
					// Only a parsed reply whose result message equals "success" counts; a null
					// reply, an XML error or any other message falls through to false.
					if(favorXml!=null){
						BaseContentHandler baseHandler = CommonUtils.parseXml(favorXml,BaseContentHandler.class);
						if ((baseHandler == null)||(baseHandler.getResultMessage()==null)) {
						}else{
							if(baseHandler.getResultMessage().equals("success")){
								return true;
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
				return false;
			}
			@Override
			protected void onPostExecute(Boolean result) {
				if(pd!=null)
					pd.dismiss();
				if(result){
					SQLiteHelper helper=SQLiteHelper.getInstance(context);
					// The local row is removed only after the server agreed; if that fails, the
					// item stays in the list and the delete failure message shows.
					if(helper.deleteFavoItem(item.getVmagid(), item.getArticleId())){
						mapList.remove(item);
						Log.d("FavorAdapter", "mapList===============size======"+mapList.size());
						Message msg=new Message();
						msg.what=MSG_DELETE_FAVOR;
						msg.arg1=mapList.size();
						handler.sendMessage(msg);
						Toast.makeText(context, R.string.delete_article_successful, Toast.LENGTH_SHORT).show();
					}else{
						Toast.makeText(context, R.string.delete_article_failt, Toast.LENGTH_SHORT).show();
					}
					
				}else{
					// A server failure shows the collect failure text for type "0" and the delete
					// failure text for any other type.
					if(type.equals("0"))
						Toast.makeText(context, R.string.collect_article_failt, Toast.LENGTH_SHORT).show();
					else 
						Toast.makeText(context, R.string.delete_article_failt, Toast.LENGTH_SHORT).show();
							
				}
				super.onPostExecute(result);
			}
			@Override
			protected void onPreExecute() {
				if(pd==null){
					pd=new ProgressDialog(context);
				}
				pd.setMessage(context.getResources().getString(R.string.ad_loading_info));
				pd.show();
				super.onPreExecute();
			}
			
		}.execute(0);
		
		return false;
	}
}
