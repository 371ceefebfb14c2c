/*
 * Keeps the user's magazine brand subscriptions in step between the server, a serialized cache
 * file and a SQLite table. OrderTask sends a subscribe or cancel request through YoucanClient,
 * parses the reply, then updates the local list and database, the calling activity and a
 * broadcast. OrderDataTask downloads the whole subscription list and update count, replaces the
 * in-memory list and saves it. Every lookup or change first reloads the list from the cache file
 * through getOrderItems, so each change must end with save(). The synchronized methods and the
 * background block share the helper's monitor, so list replacement, reads and writes do not
 * interleave.
 */
package viva.reader.system;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import viva.reader.activity.CoverActivity;
import viva.reader.activity.MagazineDetailActivity;
import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.BaseContentHandler;
import viva.reader.contenthandler.OrderContentHandler;
import viva.reader.meta.OrderItem;
import viva.reader.net.YoucanClient;
import viva.util.CacheObjectInputStream;
import viva.util.Log;
import viva.util.database.SQLiteHelper;

import solnorix.reader.R;

public class OrderHelper {

	/**
	 * Count of updated subscribed brands as given by the server. It drops by one when an item
	 * marked "1" in updated is cancelled, and it is sent as the "order_update_count" broadcast
	 * extra.
	 */
	public int updateCount;
	/**
	 * Replaced wholesale by each cache read and by each server fetch, so references taken earlier
	 * can go stale.
	 */
	public List<OrderItem> orderItems;

	public static final String KEY_ORDER_ITEM = "ORDER_ITEM_KEY";

	private Context context;
	/**
	 * Set when an OrderTask starts and cleared in its onPostExecute, so orderMaga ignores new
	 * requests while one is in flight.
	 */
	public boolean ordering = false;

	SQLiteHelper sqlHelper;

	private static final String TAG = OrderHelper.class.getSimpleName();

	public OrderHelper(Context context) {
		this.context = context;
		this.orderItems = new ArrayList<OrderItem>();
		this.sqlHelper = sqlHelper.getInstance(context);
	}

	public void showDialog() {
		// A new non-cancelable dialog replaces the field on each call, so dismissDialog only
		// closes the latest one.
		waitingdialog = new Dialog(context);
		waitingdialog.setTitle(R.string.operating);
		waitingdialog.setCancelable(false);
		waitingdialog.show();
	}

	public void dismissDialog() {
		if(waitingdialog != null){
			waitingdialog.dismiss();
		}
	}

	private Dialog waitingdialog;
	
	/**
	 * 接口调用order杂志
	 * 
	 * @param brandId
	 * @param type
	 *            0:subscribe ;1:used for cancle subscribe
	 */
	public void orderMaga(String brandId, int type) {
		// Requests are dropped when a subscribe would pass the 50-item limit (maxItems also shows
		// a toast), when another order is running, or when brandId is null.
		if (!maxItems(type)&&!ordering) {
			if (brandId != null) {
			ordering = true;
		// From API 11 on the task runs on the shared thread pool, so it is not queued behind other
		// AsyncTasks on the default serial executor.
		if(Build.VERSION.SDK_INT>=11){
			new OrderTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, brandId,type);
		}else{
			new OrderTask().execute(brandId,type);
		}
			}
		}
	}

	/**
	 * 接口调用order杂志列表
	 * 
	 */
	public void getOrderMaga(boolean editable) {
		if(Build.VERSION.SDK_INT>=11){
			new OrderDataTask(editable).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}else{
			new OrderDataTask(editable).execute();
		}
		
		
	}

	

	/**
	 * 订阅、取消订阅
	 * 
	 * 
	 */
	public class OrderTask extends AsyncTask {
		String brandId;
		//取消订阅1，订阅0
		String type;

		@Override
		protected void onPreExecute() {
				showDialog();

			super.onPreExecute();

		}

		@Override
		protected Object doInBackground(Object... params) {
			Boolean result = null;
			// The int type passed to execute becomes "0" for subscribe or "1" for cancel, and
			// onPostExecute compares these strings.
			brandId = params[0].toString();
			type = params[1].toString();
			String response = null;
			try {
				// trim() runs before the null check, so a null response throws here and the catch
				// below returns a null result.
				response = YoucanClient.orderMagazine(brandId, type).trim();
				if (response == null) {
					return result;
				}
			} catch (Exception e) {
				Log.e(TAG, "[orderMaga====]", e);
				return result;
			}
			try {
				BaseContentHandler homePageHandler = CommonUtils
						.parseXml(response, BaseContentHandler.class);
				if (homePageHandler != null) {
					// Stays null when parsing throws or yields no handler; onPostExecute treats
					// null like an unsuccessful reply.
					result = homePageHandler.isSuccess();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
				dismissDialog();

			// Cleared before branching so that failure paths also let a new order start.
			ordering = false;
			if (result != null && Boolean.parseBoolean(result.toString())) {
				if (type.equals("0")) {
					if (context instanceof MagazineDetailActivity) {
						((MagazineDetailActivity) context)
								.setOrderButtonBackgoundByType(1);
					}
					Log.d("OrderHelper", "orderMaga====brandid===" + brandId);

					addOrderItem(brandId);
					if (context instanceof CoverActivity) {
						((CoverActivity) context).resetType(brandId);
					}
					Toast.makeText(context, context.getString(R.string.oder_succ),
							Toast.LENGTH_SHORT).show();
					
				} else {
					
					if (context instanceof MagazineDetailActivity) {
						((MagazineDetailActivity) context)
								.setOrderButtonBackgoundByType(0);
					}
					
					// Looked up before delOrderItem removes it, so its updated flag can still be
					// checked. For example, with updateCount 3 and updated "1", the broadcast
					// carries 2.
					OrderItem cancelledItem = getOrderItem(brandId);
					if(updateCount>0&&cancelledItem!=null&&"1".equals(cancelledItem.updated))
						updateCount--;
					Log.d(TAG, "order cancel_succ  update Count=" + updateCount);
					Intent intent = new Intent("VIVA.READER.ACTION_UPDATE_ORDER_UI");
				    intent.putExtra("order_update_count", updateCount);
				    context.sendBroadcast(intent);
					delOrderItem(brandId); // 将删除BRANDID的操作加在这里
					if (context instanceof CoverActivity) {
						((CoverActivity) context).resetType(brandId);
					}
					Toast.makeText(context,
							context.getString(R.string.oder_cancel_succ),
							Toast.LENGTH_SHORT).show();
					
				}
			} else {
				if (type.equals("0")) {
					Toast.makeText(context, context.getString(R.string.oder_fail),
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(context,
							context.getString(R.string.oder_cancel_fail),
							Toast.LENGTH_SHORT).show();
				}
			}
		}

	}

	/**
	 * 获取订阅列表
	 * 
	 * 
	 */
	public class OrderDataTask extends AsyncTask {
		
		boolean editable;

		public OrderDataTask(boolean editable) {
			this.editable = editable;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Object doInBackground(Object... params) {
			Boolean result = null;
			String response = null;
			try {
				response = YoucanClient.getOrderMagazine();
				if (response == null) {
					return result;
				}
			} catch (Exception e) {
				Log.e(TAG, "[OrderDataTask====]", e);
				return result;
			}
			try {
				OrderContentHandler homePageHandler = CommonUtils
						.parseXml(response.trim(), OrderContentHandler.class);
				if (homePageHandler != null) {
					// Locks the outer helper, the same monitor as save and the synchronized list
					// methods, so the list swap and file write are not mixed with a concurrent add
					// or delete.
					synchronized (OrderHelper.this) {
					orderItems = homePageHandler.orderBrands;
					if (homePageHandler.updateCount != null){
						// A non-numeric count throws and is caught below. The list has already
						// been replaced but is not saved, and the result stays null.
						updateCount = Integer.parseInt(homePageHandler.updateCount.trim());
					}
					save();
					}
					result = homePageHandler.isSuccess();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(Object result) {
			// Broadcast on success and on failure, carrying whatever updateCount currently holds.
			Intent intent = new Intent("VIVA.READER.ACTION_UPDATE_ORDER_UI");
			intent.putExtra("order_update_count", updateCount);
			context.sendBroadcast(intent);
			if (result != null) {
				Log.d(TAG, "updateCount===" + updateCount);

			} else {
				Toast.makeText(context, R.string.tip_check_network,
						Toast.LENGTH_SHORT).show();
			}
		}

	}

	/**
	 * Serializes the whole orderItems list into the cache file with Java object serialization.
	 * FileOutputStream truncates any existing content, and failures are only logged.
	 */
	public synchronized void save() {

		File fileName = CacheManager.getFileInCache(FILE_ORDER_BRAND_LIST);

		try {

			if (!fileName.exists()) {
				// 文件不存在时建立新文件
				fileName.createNewFile();
			} else {
				fileName.deleteOnExit();
			}
			FileOutputStream fos = new FileOutputStream(fileName);
			try {
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(orderItems);
			oos.flush();
			oos.close();
			} finally {
			fos.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "[save]", e);
		}
	}

	public static final String FILE_ORDER_BRAND_LIST = "order_brand_list";

	public static final String KEY_ORDER_UPDATE_COUNT = "order_update_count";

	private void deleteOrderFile() {
		File fileName = CacheManager.getFileInCache(FILE_ORDER_BRAND_LIST);
		if (fileName != null) {
			if (fileName.exists()) {
				try {
					fileName.delete();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Only subscribing (type 0) is limited: with 50 or more cached items, a centered toast is
	 * shown and true is returned. Cancelling is never blocked.
	 */
	public boolean maxItems(int type) {
		boolean maxitems = false;
		List<OrderItem> orderItemslist = getOrderItems();
		if (orderItemslist != null && orderItemslist.size() >= 50
				&& type == 0) {
			Toast toast_msg = Toast.makeText(context, R.string.oder_info_max,
					Toast.LENGTH_SHORT);
			toast_msg.setGravity(Gravity.CENTER, 0, 0);
			toast_msg.show();
			maxitems = true;
		}
		return maxitems;
	}

	/**
	 * Each call reads the list back from the cache file and replaces orderItems. If the file is
	 * absent or the read fails, the current in-memory list is returned unchanged.
	 */
	public synchronized List<OrderItem> getOrderItems() {

		File cacheFile = CacheManager.getCacheFile(FILE_ORDER_BRAND_LIST);
		if (cacheFile != null) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(cacheFile);
				try {
				ObjectInputStream ois = new CacheObjectInputStream(fis);
				orderItems = (List<OrderItem>) ois.readObject();
				ois.close();
				} finally {
				fis.close();
				}
			} catch (Exception e) {
				Log.e(TAG, "[getHomePageFromCache]", e);
			}

		}

		return orderItems;

	}
	
	/**
	 * 	如果有订阅的品牌id
	 * @param brandid
	 */
	public synchronized boolean searchOrderItem(String brandid){
		boolean flag = false;
		OrderItem orderItem = null;
		getOrderItems();
		// Calls equals on the stored item's brandId, so an item whose brandId is null would throw
		// here.
		for(int position = 0;position<orderItems.size();position++){
			orderItem = orderItems.get(position);
			if(orderItem.brandId.equals(brandid)){
				flag = true;
				return flag;
			}
		}
		return flag;
	}

	/**
	 * 添加品牌订阅
	 * 
	 * @param brandid
	 */
	public synchronized void addOrderItem(String brandid) {
		OrderItem orderItem = null;
		// Entries with the same brandId are removed, and a fresh item carrying only brandId is
		// appended. Re-subscribing therefore moves the brand to the end and drops its other
		// fields.
		getOrderItems();
		for(int position = 0;position<orderItems.size();position++){
			orderItem = orderItems.get(position);
			if(orderItem.brandId.equals(brandid)){
				orderItems.remove(orderItem);
			}
		}
		orderItem = new OrderItem();
		orderItem.brandId = brandid;
		orderItems.add(orderItem);
		save();
		// The database mirrors the file so both stores record the new subscription.
		sqlHelper.addSubscribeBrand(brandid);
	}

	
	/**
	 * Returns the first cached item whose brandId matches, or null when none does.
	 */
	public synchronized OrderItem getOrderItem(String brandid){
		OrderItem orderItem = null;
		
		getOrderItems();
		for(int position = 0;position<orderItems.size();position++){
			orderItem = orderItems.get(position);
			if(orderItem.brandId.equals(brandid)){
				return orderItem;
			}
		}
		return null;
	}
	
	public synchronized void delOrderItem(String brandid) {
		OrderItem orderItem = null;
		getOrderItems();
		for(int position = 0;position<orderItems.size();position++){
			orderItem = orderItems.get(position);
			if(orderItem.brandId.equals(brandid)){
				orderItems.remove(orderItem);
			}
		}
		save();
		sqlHelper.delSubscribe(brandid, 2);
	}

	
	/**
	 * Orders items by date, descending, using the default-locale collator. For example, "b" sorts
	 * before "a".
	 */
	private class SoftComparetor implements java.util.Comparator {

		public int compare(Object lhs, Object rhs) {
			OrderItem dl1 = (OrderItem) lhs;
			OrderItem dl2 = (OrderItem) rhs;
			Collator nameCollator = Collator.getInstance();
			return nameCollator.compare(dl1.date, dl2.date) > 0 ? -1
					: nameCollator.compare(dl1.date, dl2.date) < 0 ? 1 : 0;
		}

	}

	/**
	 * Orders items by orderDate, ascending, using a collator for Locale.CHINA.
	 */
	private class SortOrderDateComparetor implements java.util.Comparator {

		public int compare(Object lhs, Object rhs) {
			OrderItem dl1 = (OrderItem) lhs;
			OrderItem dl2 = (OrderItem) rhs;
			Collator nameCollator = Collator.getInstance(Locale.CHINA);
			return nameCollator.compare(dl1.orderDate, dl2.orderDate) < 0 ? -1
					: nameCollator.compare(dl1.orderDate, dl2.orderDate) > 0 ? 1
							: 0;
		}
	}
}
