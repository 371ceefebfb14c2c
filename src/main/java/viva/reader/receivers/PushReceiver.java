/*
 * Turns push-SDK broadcasts into system notifications; most actions are only logged. For a
 * received notification, processCustomMessage parses the JSON in EXTRA_EXTRA into an ODPPushItem.
 * It drops the item if all five alert preferences are off, if parsing fails, or if the item is
 * over two hours old. setPushMsgBranch then fills one intent according to the item type and its
 * own preference, and showNotify posts it. Each item that passes the age check is also reported to
 * arrival statistics.
 */
package viva.reader.receivers;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import java.util.ArrayList;

import org.json.JSONException;

import viva.android.player.VPlayerActivity;
import viva.reader.SplashActivity;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.SmoothActivity;
import viva.reader.contenthandler.ODPContentHandler;
import viva.reader.meta.Article;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;

import solnorix.reader.R;

public class PushReceiver extends BroadcastReceiver {
	
	private static final String TAG = PushReceiver.class.getSimpleName();
	/**
	 * Action set on every tap intent; the explicit class set in setPushMsgBranch decides which
	 * activity opens.
	 */
	public static final String ACTION_ODP_VIEW = "viva.intent.action.odp_view";
	
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
	    // printBundle runs before dispatch, so every broadcast's extras are logged, including
	    // unhandled ones.
	    Log.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
	    if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {//注册ID
	        String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
	        Log.d(TAG, "[MyReceiver] 接收Registration Id : " + regId);
	    } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {//自定义消息
	    	Log.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
	        	
	    } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {//通知
	        Log.d(TAG, "[MyReceiver] 接收到推送下来的通知");
	        // Read only for logging; the posted notification's id comes from the push item id in
	        // showNotify.
	        int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
	        Log.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);
	        // Only this branch can lead to a visible notification.
	        processCustomMessage(context, bundle);
	    } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {//通知
	    	Log.d(TAG, "[MyReceiver] 用户点击打开了通知");
	    } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {//通知
	        Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
	    } else if (intent.hasExtra(JPushInterface.EXTRA_NOTIFICATION_TITLE)) {//通知
	    	Log.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
	    } else {
	    	Log.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
	    }
	}
	
	// 打印所有的 intent extra 数据
	private static String printBundle(Bundle bundle) {
		StringBuilder sb = new StringBuilder();
		for (String key : bundle.keySet()) {
			// The notification id is stored as an int, so it needs getInt; Bundle.getString
			// returns null for non-string values.
			if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
				sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
			}else{
				sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
			}
		}
		return sb.toString();
	}
	/**推送的消息处理*/
	private void processCustomMessage(Context context, Bundle bundle){
		// When every category switch is off, nothing is parsed and no arrival is reported.
		if( isPushClosed(context) ){
			return;
		}
		
		// The structured payload travels in EXTRA_EXTRA, not EXTRA_MESSAGE.
		String message = bundle.getString(JPushInterface.EXTRA_EXTRA);
		ODPContentHandler.ODPPushItem msgItem = null;
		
		try {
			msgItem = new ODPContentHandler.ODPPushItem(message);
			
		} catch (JSONException e) {
			e.printStackTrace();
			Log.e(TAG , "Jpush 推送消息格式异常");
			return;
		}
		
		// A constructor either returns an object or throws, so msgItem is non-null here.
		if( msgItem != null ){
			long serverTime = msgItem.getPushTime();
			//根据本地时间和服务器时间不一致的情况，做出修正。
			if( isNeedShowPushContent(serverTime, System.currentTimeMillis()) ){
				setPushMsgBranch(context , msgItem);
			}
		}
	}
	
	/**
	 * 判断推送消息是否仍在两小时有效期内</br>
	 * @param serverTime 服务器推送的时间
	 * @param sysTime 本地的系统时间
	 * @return true 显示消息通知 ； false 不显示消息
	 */
	private boolean isNeedShowPushContent(long serverTime, long sysTime){
		// The window is 2 * 3600 * 1000 = 7,200,000 ms. With serverTime 1,000,000,000 the item is
		// shown only while sysTime < 1,007,200,000. It compares server time with the device clock,
		// so a skewed clock moves the cut-off.
		return serverTime + 2 * 3600 * 1000 > sysTime;
	}
	
	private boolean isPushClosed( Context cont ){
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(cont);
		// Each key defaults to true, so a missing preference counts as enabled; the result is true
		// only when all five are explicitly false.
		return 	!sharedPreference.getBoolean("mag_update_alert", true) &&
				!sharedPreference.getBoolean("article_update_alert", true) &&
				!sharedPreference.getBoolean("channel_update_alert", true) &&
				!sharedPreference.getBoolean("myOrder_update_alert", true)&&
				!sharedPreference.getBoolean("new_version_update_alert", true);
	}
	
	/**
	 * 根据接收到的推送消息的类型，跳转到不同的页面，并显示系统通知
	 * @param context
	 * @param pushItem
	 */
	private void setPushMsgBranch(Context context,ODPContentHandler.ODPPushItem pushItem){
		SharedPreferences sharedPreference = PreferenceManager.getDefaultSharedPreferences(context);
		// One intent is shared by all branches; each case adds its own extras and target class,
		// and every one carries the item id.
		final Intent pushIntent = new Intent(ACTION_ODP_VIEW);
		pushIntent.putExtra( "key_odp_item_id", pushItem.getId());
		pushIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		switch ( pushItem.getType() ) {
			case ODPContentHandler.TYPE_PUSH_MAG://期刊
				if(sharedPreference.getBoolean("mag_update_alert", true)){
					String urlComplex = pushItem.getUrl();
					if( !TextUtils.isEmpty(urlComplex)){
						// Only the part before the first colon is used as the magazine id; a url
						// without a colon is used whole.
						String[] strs = urlComplex.split(":");
						Bundle bundle = new Bundle();
						bundle.putString("vmagid", strs[0]);
						pushIntent.putExtras(bundle);
						pushIntent.setClass(context, SmoothActivity.class);
						showNotify(context, pushItem , pushIntent);
					}
				}
				
				
				break;
			case ODPContentHandler.TYPE_PUSH_ARTICLE://文章
				if(sharedPreference.getBoolean("article_update_alert", true)){
					String urlComplex = pushItem.getUrl();
					if( !TextUtils.isEmpty(urlComplex)){
						String[] strs = urlComplex.split(":");
						// Exactly two parts are required, e.g. "123:5"; any other shape posts
						// nothing for this item.
						if(strs.length == 2){
							String vmagid = strs[0] ;
							int pageIndex = 0;
							try {
								pageIndex = Integer.parseInt(strs[1]);
							} catch (NumberFormatException e) {
								e.printStackTrace();
							}
							ZineInfo zineInfo = new ZineInfo();
							zineInfo.setVmagid(vmagid);
							// The url page is one-based and the player page is zero-based: "123:5"
							// gives pageIndex 5 and cur_page_number 4.
							int currentPage = pageIndex - 1;
							pushIntent.setClass(context, VPlayerActivity.class);
							pushIntent.putExtra("zine_info", zineInfo);
							pushIntent.putExtra("cur_page_number" , currentPage);
							showNotify(context, pushItem , pushIntent);
						}
					}
				}
				
				break;
			case ODPContentHandler.TYPE_PUSH_CHANNEL://频道
				if(sharedPreference.getBoolean("channel_update_alert", true)){
					// The whole url is the channel id, with no splitting or emptiness check.
					String channelId = pushItem.getUrl();
					pushIntent.setClass(context, SplashActivity.class);
					pushIntent.putExtra( "key_odp_dest" , 2);
					pushIntent.putExtra( "key_channel_id" , channelId);
					showNotify(context, pushItem , pushIntent);
				}
				break;
			case ODPContentHandler.TYPE_PUSH_NEW_VERSION://新版本
				if(sharedPreference.getBoolean("new_version_update_alert", true)){
					// Opens the splash screen with only the item id extra.
					pushIntent.setClass(context, SplashActivity.class);
					showNotify(context, pushItem , pushIntent);
				}
				
				break;
				
			case ODPContentHandler.TYPE_PUSH_INDEPENDENT_ARTICLE://文章（url 以 @split 分隔）
				if(sharedPreference.getBoolean("article_update_alert", true)){
					Article article = new Article();
					article.magContent = pushItem.getData();
					// Content, id and image default to empty strings so the article never carries
					// nulls from the payload.
					if( article.magContent == null ){
						article.magContent = "";
					}
					String url = pushItem.getUrl();
					article.id = "";
					article.magImage = "";
					if( !TextUtils.isEmpty(url)){
						// Expects "id@split…@split image"; the middle part is ignored. Any other
						// count keeps the empty id and image but still notifies.
						String[] strs = url.split("@split");
						if(strs.length==3){
							article.id = strs[0];
							article.magImage = strs[2];
						}
					}
					
					pushIntent.setClass(context, ArticleActivity.class);
					// The extra key must match exactly what ArticleActivity reads.
					pushIntent.putExtra("aritcle", article );
					showNotify( context , pushItem , pushIntent);
				}
				
				break;
		}
		
		//添加到送达统计
		ArrayList<String> al = new ArrayList<String>();
		// Runs after the switch for every type, including disabled categories and unmatched types.
		al.add(pushItem.getId());
		YoucanClient.submitOdpArriveRate( al );
	}
	
	/**
	 * 显示系统通知
	 * @param context
	 * @param pushItem
	 * @param intent
	 */
	private void showNotify( Context context, ODPContentHandler.ODPPushItem pushItem, Intent intent){
		
		// Auto-cancel removes the notification once tapped; the default sound and maximum priority
		// make it audible and prominent.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
								.setSmallIcon(R.drawable.viva)
								.setContentTitle(pushItem.getName())
								.setDefaults( NotificationCompat.DEFAULT_SOUND )
								.setPriority( NotificationCompat.PRIORITY_MAX )
								.setContentText(pushItem.getContent()).setAutoCancel(true);
		
		int id = 0 ;
		try {
			// A non-numeric item id falls back to 0, so all such items share one notification slot
			// and one request code.
			id = Integer.valueOf(pushItem.getId());
		} catch (NumberFormatException e) {
		}
		
		// The id doubles as the request code, so distinct numeric ids get separate PendingIntents;
		// FLAG_UPDATE_CURRENT replaces the extras of a matching existing one.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		builder.setContentIntent(pendingIntent);
		
		NotificationManager notifyManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		// A later push with the same id replaces the earlier notification instead of adding
		// another.
		notifyManager.notify(id, builder.build());
	}
	
	
}
