/*
 * Row view for one brand that toggles the user's subscription to it on click. setBrand fills the
 * name and sets the check mark, whose visibility then serves as the current subscription state;
 * onClick picks subscribe or unsubscribe from it, and SubscribeTask sends the request off the UI
 * thread behind a wait dialog, then updates the mark, shows a result message and mirrors the
 * change in the local database. The subscribing flag keeps a second task from starting until the
 * first finishes.
 */
package viva.reader.custom.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import viva.reader.meta.SubscribeBrand;
import viva.reader.net.YoucanClient;
import viva.reader.util.SubscribeHelper;
import viva.util.database.SQLiteHelper;

import solnorix.reader.R;

/**
 * 品牌订阅条目
 * 
 */
public class SubscribeBrandItem extends LinearLayout implements View.OnClickListener {

	// 品牌名
	TextView brandName;
	Context context;
	SQLiteHelper sqlHelper;
	/* 品牌id */
	String brandId;
	/* 选中标识 */
	private ImageView mSelected_flag;
	private Dialog waitingdialog;
	/**
	 * Set by the click that starts a task and cleared only at the end of its onPostExecute.
	 */
	boolean subscribing;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文
	 */
	public SubscribeBrandItem(Context context, SQLiteHelper sqlhelper) {
		super(context);
		this.context = context;
		sqlHelper = sqlhelper;
		// Inflates into this layout itself, so the findViewById calls in init find the inflated
		// children.
		LayoutInflater.from(context).inflate(R.layout.subscribe_brand_item, this);
		init();

	}

	/**
	 * 初始化
	 */
	public void init() {
		// 品牌条目点击
		findViewById(R.id.brand_item).setOnClickListener(this);
		// 品牌名
		brandName = (TextView) findViewById(R.id.brand_name);

		mSelected_flag = (ImageView) findViewById(R.id.selected_flag);
	}

	/**
	 * 获得品牌实体
	 * 
	 * @param sBrand
	 *            品牌实体
	 */
	public void setBrand(SubscribeBrand sBrand) {
		// A null brand leaves the row unchanged.
		if (sBrand != null) {
			// 品牌id
			brandId = sBrand.brandId;

			brandName.setText(sBrand.brandName);
			setSubscrbeState(sBrand.isSubscribe);
		}
	}

	private void setSubscrbeState(boolean subscribe) {
		if (subscribe) {
			mSelected_flag.setVisibility(View.VISIBLE);
		}
		else {
			mSelected_flag.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		if (YoucanClient.networkAble(context)) {
			// A visible mark means already subscribed, so the click sends type "1" to unsubscribe.
			if (mSelected_flag.getVisibility() == View.VISIBLE) {
				if (!subscribing) {
					subscribing = true;
					SubscribeTask task = new SubscribeTask();
					task.execute("1");
				}
			}
			else {
				// New subscriptions stop at 50 brands counted in the local database; unsubscribing
				// is allowed at any count.
				if (sqlHelper.getSubscribeBrandNum() >= 50) {
					Toast.makeText(context, R.string.can_not_subscribe_more, Toast.LENGTH_SHORT).show();
				}
				else {
					if (!subscribing) {
						subscribing = true;
						SubscribeTask task = new SubscribeTask();
						task.execute("0");
					}
				}
			}
		}
		else {
			Toast.makeText(context, R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
		}
	}

	public void showDialog() {
		waitingdialog = new Dialog(context);
		waitingdialog.setTitle(R.string.operating);
		// Cancelling only closes the dialog; the task keeps running and still updates the row.
		waitingdialog.setCancelable(true);
		waitingdialog.show();
	}

	public void dismissDialog() {
		if (waitingdialog != null) {
			waitingdialog.dismiss();
		}
	}

	// 更改订阅状态
	class SubscribeTask extends AsyncTask<String, Object, Boolean> {
		String type;

		@Override
		protected void onPreExecute() {
			showDialog();
		};

		@Override
		protected Boolean doInBackground(String... params) {
			type = params[0];
			// Runs on a worker thread; the returned flag picks the success or failure branch in
			// onPostExecute.
			return new SubscribeHelper().subscribeBrand(brandId, type);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dismissDialog();
			// On success the mark, the message and the database all follow the direction given by
			// type; on failure only an alert with a confirm button appears and the mark stays as
			// it was.
			if (result) {
				if ("0".equals(type)) {
					setSubscrbeState(true);
					Toast.makeText(context, "订阅成功", Toast.LENGTH_SHORT).show();
					sqlHelper.addSubscribeBrand(brandId);
				}
				else if ("1".equals(type)) {
					setSubscrbeState(false);
					Toast.makeText(context, "退订成功", Toast.LENGTH_SHORT).show();
					sqlHelper.delSubscribe(brandId,2);
				}
			}
			else {

				if ("0".equals(type)) {
					new AlertDialog.Builder(context).setMessage("订阅失败，一会在试吧！").setPositiveButton(R.string.common_button_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}
				else if ("1".equals(type)) {
					new AlertDialog.Builder(context).setMessage("退订失败，一会在试吧！").setPositiveButton(R.string.common_button_confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
								}
							}).show();
				}

			}
			subscribing = false;
		}
	}
}
