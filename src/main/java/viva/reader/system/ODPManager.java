/*
 * Schedules a daily repeating RTC_WAKEUP broadcast to AlarmReceiver with ACTION_ALARM_START. The
 * push time is drawn once, at a random moment within two hours after 19:00 on the day of the first
 * call. It is stored in the default shared preferences, and each later call reuses only its time
 * of day, moved to today's date. If that time has already passed today, the first trigger moves to
 * tomorrow. Each scheduling is written to ODP_Log.
 */
package viva.reader.system;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Calendar;
import java.util.Random;

import viva.reader.receivers.AlarmReceiver;
import viva.util.ODP_Log;

/**
 * ODP推送时间管理类<br> 1.生成推送时间<br> 2.设置定时
 */
public class ODPManager {

	/** 推送时间记录 */
	public static final String PREF_KEY_ODP_UPDATE_TIME = "pref_key_odp_update_time";
	
	/** ODP的ACTION */
	public static final String ACTION_ODP="action_odp";
	
	/**
	 * 第一次打开杂志,生成时间并设置定时
	 * @param context
	 */
	public static void initODP(Context context){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
		// A stored value of 0 means no push time has been drawn yet.
		long mTime = pref.getLong(PREF_KEY_ODP_UPDATE_TIME, 0);//获取ODP时间，默认为0
		Calendar calendar=null;
		if(mTime==0){
			//第一次打开生成推送时间，存入本地
			calendar=Calendar.getInstance();
			//取出当前日期
			calendar.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
			calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
			calendar.set(Calendar.DAY_OF_MONTH, calendar.get(Calendar.DAY_OF_MONTH));
			//指定推送时间
			calendar.set(Calendar.HOUR_OF_DAY, 19);
			calendar.set(Calendar.MINUTE, 0);
			calendar.set(Calendar.SECOND, 0);
			long millis = calendar.getTimeInMillis();
			
			//在指定时间之后2小时内生成随机数
			Random random=new Random();
			// The offset is in [0, 7,200,000) ms, that is, under two hours. For example, 3,600,000
			// gives 20:00:00.
			long time = random.nextInt(2*60 * 60 * 1000);
			millis+=time;
			
			//保存推送时间
			SharedPreferences.Editor editor = pref.edit();
			editor.putLong(PREF_KEY_ODP_UPDATE_TIME,millis);
			// commit() writes synchronously, so the drawn time is on disk before the alarm is set.
			editor.commit();
			mTime = millis;
			
			//设置calendar为millis的时间，用以显示
			calendar.setTimeInMillis(millis);
			ODP_Log.logToFile(ODP_Log.formatCurDate()+" ODP第一次生成推送时间("+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND)+")");
		}else{
			//若已经生成推送时间，则取出记录在mTime的时间,校正年月日
			Calendar cal = Calendar.getInstance();
			int currYear = cal.get(Calendar.YEAR);
			int currMonth= cal.get(Calendar.MONTH);
			int currDate = cal.get(Calendar.DATE);
			
			calendar=Calendar.getInstance();
			calendar.setTimeInMillis(mTime);
			// Keeps the stored hour, minute, second and millisecond but takes today's date. For
			// example, a value stored as 19:37:12 on an earlier day becomes 19:37:12 today.
			calendar.set(Calendar.YEAR, currYear);
			calendar.set(Calendar.MONTH, currMonth);
			calendar.set(Calendar.DAY_OF_MONTH, currDate);
			mTime = calendar.getTimeInMillis();
		}

		/** 设置定时器 */
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent mIntent = new Intent(context,AlarmReceiver.class);
		mIntent.setAction(ACTION_ALARM_START);

		// Request code 0 with the same intent and FLAG_UPDATE_CURRENT yields an equal
		// PendingIntent on every call. setRepeating therefore replaces any alarm already set
		// through it instead of adding a second one.
		PendingIntent operation = PendingIntent.getBroadcast(
		context, 0,
		mIntent,
		PendingIntent.FLAG_UPDATE_CURRENT);

		//若当前时间超过设置的推送时间，则在第二天推送
		long currentTimeMillis = System.currentTimeMillis();
		// The check includes equality, so a push time equal to now also moves forward by
		// 86,400,000 ms, one day.
		if(currentTimeMillis>=mTime){
			mTime+=(1000 * 60 * 60 * 24);
		}
		am.setRepeating(AlarmManager.RTC_WAKEUP, mTime,
				(1000 * 60 * 60 * 24), operation);
		
		//设置calendar为mTime的时间，用以显示
		calendar=Calendar.getInstance();
		calendar.setTimeInMillis(mTime);
        String info="ODP被定时，触发时间  "+calendar.get(Calendar.YEAR)+"-"+calendar.get(Calendar.MONTH)
		+"-"+calendar.get(Calendar.DAY_OF_MONTH)+" "+calendar.get(Calendar.HOUR_OF_DAY)
		+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND);
        ODP_Log.logToFile(info);
        ODP_Log.logToFile(" ODP推送时间("+calendar.get(Calendar.HOUR_OF_DAY)+":"+calendar.get(Calendar.MINUTE)+":"+calendar.get(Calendar.SECOND)+")","time.log");
	}
	
	public static final String ACTION_ALARM_START = "viva.intent.action.ALARM_START";
	
}
