/*
 * Fetches push messages from the server at most once per calendar day and turns them into system
 * notifications. onHandleIntent first checks the alert switches and the "isnewuser" flag. It then
 * compares the current time with today's 19:00 through DateUtil.compareTime and checks the stored
 * last-push date. Next it fetches XML with getODPInfo, stamps KEY_LATEST_PUSH_DATE and parses the
 * XML with ODPContentHandler. For each push item type it builds an ACTION_ODP_VIEW intent aimed at
 * one activity and hands it to showNotify. The ids of the shown items are reported through
 * YoucanClient, and a subscription summary notification is posted last.
 */
package viva.reader.service;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.Calendar;

import viva.android.player.VPlayerActivity;
import viva.reader.SplashActivity;
import viva.reader.activity.ArticleActivity;
import viva.reader.activity.SmoothActivity;
import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.ODPContentHandler;
import viva.reader.contenthandler.ODPContentHandler.ODPPushItem;
import viva.reader.contenthandler.ODPContentHandler.ODPSubscribeItem;
import viva.reader.meta.Article;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.reader.system.Constant;
import viva.util.DateUtil;
import viva.util.ODP_Log;

import solnorix.reader.R;

public class OdpService extends IntentService {
    private static final String     TAG                         = OdpService.class.getSimpleName();
    // ODP数据
    public static final String      KEY_ODP_DATA                = "odp_data";
    // 推送目标位置
    public static final String      KEY_ODP_DEST                = "key_odp_dest";
    /**
     * Extra holding the push item id on each per-item intent; the subscription summary intent does
     * not carry it.
     */
    public static final String      KEY_ODP_ITEM_ID             = "key_odp_item_id";
    /**
     * Values for KEY_ODP_DEST: onHandleIntent sets CHANNEL for channel pushes and MYORDER for the
     * subscription summary, and does not set DEFAULT.
     */
    public static final int         ODP_DEST_DEFAULT            = 1;
    public static final int         ODP_DEST_CHANNEL            = 2;
    public static final int         ODP_DEST_MYORDER            = 3;
    // 推送通知点击时使用的action
    public static final String      ACTION_ODP_VIEW             = "viva.intent.action.odp_view";
    // 上次推送数据的时间
    public final static String      KEY_LATEST_PUSH_DATE        = "latest_push_date";
    
    public OdpService(){
        super("odp-service");
    }
    
    @Override
    protected void onHandleIntent(Intent originIntent){
        // Leaves before any network request when every one of the five alert switches is off.
        if(isPushClosed()){
            return;
        }
        // The flag defaults to true, so nothing is fetched until false has been stored under
        // "isnewuser" in that preference file.
        SharedPreferences sharePre = getSharedPreferences("isnewuser", 0);
        boolean flag = sharePre.getBoolean("isnewuser", true);
        if(flag){
            return;
        }
        // Builds today's 19:00:00 in the device time zone; milliseconds keep their current value,
        // and the comparison below must return a positive value for the fetch to go ahead.
        Calendar calender = Calendar.getInstance();
        calender.set(Calendar.HOUR_OF_DAY, 19);
        calender.set(Calendar.MINUTE, 0);
        calender.set(Calendar.SECOND, 0);
        if(DateUtil.compareTime(System.currentTimeMillis(), calender.getTimeInMillis()) > 0){
            long latestTime = PreferenceManager.getDefaultSharedPreferences(this).getLong(KEY_LATEST_PUSH_DATE, 0);
            // A previous successful fetch on the same calendar date ends the run; the default 0
            // stands for "never fetched".
            if(DateUtil.isSameDate(System.currentTimeMillis(), latestTime)){
                return;
            }
            Log.e(TAG, "服务开启，去后台取数据");
            ODP_Log.logToFile(ODP_Log.formatCurDate() + "  服务开启，去后台取数据");
            String xmlString = getODPInfo();
            if(xmlString != null){
                // Stamped right after a non-null response and before parsing, so a response that
                // fails to parse still uses up today's fetch.
                PreferenceManager.getDefaultSharedPreferences(this).edit().putLong(KEY_LATEST_PUSH_DATE, System.currentTimeMillis()).commit();
                ODPContentHandler handler = null;
                try{
                    // Parse failures are logged and leave handler null, which skips every
                    // notification and the arrive-rate report.
                    handler = CommonUtils.parseXml(xmlString, ODPContentHandler.class);
                }
                catch(Exception e){
                    Log.e(TAG, e.getMessage());
                }
                if(handler != null){
                    ArrayList<ODPContentHandler.ODPPushItem> pushItems = handler.getPushItems();
                    if(pushItems != null){
                        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
                        // Collects only the ids of items that produced a notification; items
                        // skipped by a switch, an empty url or a malformed url are left out.
                        ArrayList<String> statisticsShowItem = new ArrayList<String>(); 
                        for(ODPPushItem pushItem : pushItems){
                            // A fresh intent per item; FLAG_ACTIVITY_CLEAR_TOP removes activities
                            // above the target when it is already in the task.
                            Intent intent = new Intent(ACTION_ODP_VIEW);
                            intent.putExtra(KEY_ODP_ITEM_ID, pushItem.getId());
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            // Types not handled below produce no notification and are not counted.
                            switch(pushItem.getType()){
                                // 刊更新
                                case ODPContentHandler.TYPE_PUSH_MAG:
                                    if(sp.getBoolean("mag_update_alert", true)){
                                        final String urlComplex = pushItem.getUrl();
                                        // content存放 vmagid, 100这样格式的数据
                                        if(TextUtils.isEmpty(urlComplex)){
                                            break;
                                        }
                                        // Only the text before the first colon is used: "m123:100"
                                        // yields vmagid "m123", and a url without a colon is used
                                        // whole.
                                        final String[] strs = urlComplex.split(":");
                                        final Bundle bundle = new Bundle();
                                        bundle.putString("vmagid", strs[0]);
                                        intent.putExtras(bundle);
                                        intent.setClass(this, SmoothActivity.class);
                                        showNotify(pushItem, intent);
                                        statisticsShowItem.add(pushItem.getId());
                                    }
                                    break;
                                // 文章更新
                                case ODPContentHandler.TYPE_PUSH_ARTICLE:
                                    if(sp.getBoolean("article_update_alert", true)){
                                        String urlComplex = pushItem.getUrl();
                                        if(TextUtils.isEmpty(urlComplex)){
                                            break;
                                        }
                                      String[] strs = urlComplex.split(":");
                                        // Requires exactly one colon; any other piece count shows
                                        // nothing for this item.
                                        if(strs.length == 2){
                                            final String vmagid = strs[0];
                                            int pageIndex = 0;
                                            try{
                                                pageIndex = Integer.parseInt(strs[1]);
                                            }
                                            catch(NumberFormatException e){
                                                e.printStackTrace();
                                            }
                                            ZineInfo zineInfo = new ZineInfo();
                                            zineInfo.setVmagid(vmagid);
                                            // Shifted down by one before being passed on: "m123:5"
                                            // gives cur_page_number 4, and an unparsable page
                                            // keeps 0 and so gives -1.
                                            pageIndex = pageIndex - 1;
                                            intent.setClass(this, VPlayerActivity.class);
                                            intent.putExtra("zine_info", zineInfo);
                                            intent.putExtra("cur_page_number", pageIndex);
                                            showNotify(pushItem, intent);
                                            statisticsShowItem.add(pushItem.getId());
                                        }
                                    }
                                    break;
                                // 栏目更新
                                case ODPContentHandler.TYPE_PUSH_CHANNEL:
                                    if(sp.getBoolean("channel_update_alert", true)){
                                        // The url is the channel id itself and is passed on
                                        // without an emptiness check.
                                        final String channelId = pushItem.getUrl();
                                        intent.setClass(this, SplashActivity.class);
                                        intent.putExtra(KEY_ODP_DEST, ODP_DEST_CHANNEL);
                                        intent.putExtra("key_channel_id", channelId);
                                        showNotify(pushItem, intent);
                                        statisticsShowItem.add(pushItem.getId());
                                    }
                                    break;
                                // 新版本
                                case ODPContentHandler.TYPE_PUSH_NEW_VERSION:
                                    if(sp.getBoolean("new_version_update_alert", true)){
                                        intent.setClass(this, SplashActivity.class);
                                        showNotify(pushItem, intent);
                                        statisticsShowItem.add(pushItem.getId());
                                    }
                                    break;
                                // 推荐文章，url格式为 id@split...@split图片
                                case ODPContentHandler.TYPE_PUSH_INDEPENDENT_ARTICLE:
                                    // Uses the same article_update_alert switch as
                                    // TYPE_PUSH_ARTICLE.
                                    if(sp.getBoolean("article_update_alert", true)){
                                        Article article = new Article();
                                        final String description = pushItem.getData(); 
                                        article.magContent = description;
                                        // A missing description becomes an empty string so the
                                        // Article always carries non-null content.
                                        if(article.magContent == null){
                                            article.magContent = "";
                                        }
                                        final String urlComplex = pushItem.getUrl();
                                        article.id="";
                                        article.magImage="";
                                        if(!TextUtils.isEmpty(urlComplex)){
                                            final String[] strs = urlComplex.split("@split");
                                            if(strs.length == 3){
                                                article.id = strs[0];
                                                article.magImage = strs[2];
                                            }
                                        }
                                        intent.setClass(this, ArticleActivity.class);
                                        intent.putExtra("aritcle", article);
                                        showNotify(pushItem, intent);
                                        statisticsShowItem.add(pushItem.getId());
                                    }
                                    break;
                            }
                        }
                        // Reports the ids that were shown; it is called even when the list is
                        // empty.
                        YoucanClient.submitOdpArriveRate(statisticsShowItem);
                        ODPSubscribeItem subItem = handler.getSubscribeItem();
                        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                        // The summary needs a subscription entry with a positive count and update
                        // count, and the myOrder switch on.
                        if(subItem != null && subItem.getCount() > 0 && subItem.getUpdateCount() > 0 && sp.getBoolean("myOrder_update_alert", true)){
                            NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.viva).setContentTitle(subItem.getDesc()).setAutoCancel(true);
                            Intent intent = new Intent(ACTION_ODP_VIEW);
                            intent.setClass(this, SplashActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(KEY_ODP_DEST, ODP_DEST_MYORDER);
                            // Request code and notification id are both fixed at -1, so a newer
                            // summary replaces the previous one.
                            PendingIntent resultPendingIntent = PendingIntent.getActivity(this, -1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                            mBuilder.setContentIntent(resultPendingIntent);
                            mNotifyMgr.notify(-1, mBuilder.build());
                        }
                        return;
                    }
                }
            }
        }
    }
    
    /**
     * Posts one auto-cancelling notification titled with the item name and showing its content;
     * tapping it launches the prepared intent.
     */
    private void showNotify(ODPPushItem pushItem, Intent intent){
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.viva)
        		.setContentTitle(pushItem.getName()).setContentText(pushItem.getContent()).setAutoCancel(true);
        int requestCode = 0;
        try{
            // The numeric item id serves as both request code and notification id, so different
            // ids give separate notifications and a repeated id replaces the earlier one; ids that
            // are not numbers fall back to 0 and share one slot.
            requestCode = Integer.valueOf(pushItem.getId());
        }
        catch(NumberFormatException superExe){
        }
        // FLAG_UPDATE_CURRENT swaps in the new extras when a PendingIntent with the same request
        // code exists, so a reused id opens the newest target.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(this, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mBuilder.setContentIntent(resultPendingIntent);
        NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotifyMgr.notify(requestCode, mBuilder.build());
    }
    
    /**
     * Builds the request URL from Constant.SERVICE_INTERFACE_NEW with subscribeSwitch 1 or 0
     * following myOrder_update_alert; a null return makes onHandleIntent stop without stamping the
     * date.
     */
    private String getODPInfo(){
        StringBuffer sb = new StringBuffer();
        sb.append(Constant.SERVICE_INTERFACE_NEW).append("xml/pushAndrdMsgV2.vxml?");
        if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("myOrder_update_alert", true)){
            sb.append("subscribeSwitch=1");
        }else{
            sb.append("subscribeSwitch=0");
        }
        return YoucanClient.sendForXMLString(sb.toString());
    }
    
    /**
     * True only when all five switches are off; a switch that was never stored counts as on.
     */
    private boolean isPushClosed(){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
        return !sp.getBoolean("mag_update_alert", true) && !sp.getBoolean("article_update_alert", true)
                && !sp.getBoolean("channel_update_alert", true) && !sp.getBoolean("myOrder_update_alert", true) && !sp.getBoolean("new_version_update_alert", true);
    }
}
