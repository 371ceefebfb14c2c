/*
 * Collects phone and display details and turns them into request headers and a user-agent string.
 * The constructor fills the static display, devices, ua and os fields and the shared static
 * telephony manager. Static helpers such as addHeader and getPhoneInfo therefore depend on at
 * least one instance having been created first. The instance getters read from that shared
 * manager.
 */
package viva.reader.net;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.apache.http.client.methods.HttpGet;

import viva.reader.app.VIVAApplication;
import viva.reader.common.CommonUtils;
import viva.reader.system.ProductConfiguration;

public class PhoneHelper{
	/**
	 * These static fields stay null until the first constructor call. Each later instance
	 * overwrites them.
	 */
	public static String devices = null;
	public static String display = null;
	public static String os = null;
	public static String ua = null;
	/**
	 * Shared by all instances and the static methods. Instance getters such as getIMSI assume the
	 * constructor has set it.
	 */
	private static TelephonyManager telManager;
	private Context ctx;
	public PhoneHelper(Context ctx){
		this.ctx = ctx;
		// This must run before getPhoneDisplayParam's values are used by addHeader or
		// getPhoneInfo.
		telManager = getTelephonyManager();
		getPhoneDisplayParam();
	}
	
	/**
	 * 获取到手机的IMSI
	 * @return SimCard IMSI
	 */
	public String getIMSI() {
		return telManager.getSubscriberId();
	}
	/**
	 * 获取手机信息
	 * @return 
	 */
	public static String getIMEI(){
		// Gives an empty string instead of failing when no manager has been obtained yet.
		return telManager!=null?telManager.getDeviceId():"";
	}
	public static String getIMEI(Context context){
		// Creates the shared manager from the given context only if none exists, so a later
		// constructor call still replaces it.
		if(telManager==null) telManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return getIMEI();
	}
	/**
	 * 获取SIM Card 状态
	 * @return SIM card state
	 */
	public int getSimState(){
		return telManager.getSimState();
	}
	/**
	 * 获取Data Connection State
	 * @return
	 */
	public int getDataState(){
		return telManager.getDataState();
	}
	/**
	 * 获取Call State
	 * @return
	 */
	public int getCallState(){
		return telManager.getCallState();
	}
	private TelephonyManager getTelephonyManager(){
		return (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
	}
	public String phone_status(){
		// Returns the literal text "null" if any telephony call throws, because the exception is
		// swallowed.
		String s = "null";
		try
	  	{		  		
			TelephonyManager tm = getTelephonyManager();
			StringBuilder sb = new StringBuilder();
			sb.append("DeviceId(IMEI) = " + tm.getDeviceId() + "\n");
			sb.append("DeviceSoftwareVersion = " + tm.getDeviceSoftwareVersion() + "\n");
			sb.append("Line1Number = " + tm.getLine1Number() + "\n");
			sb.append("NetworkCountryIso = " + tm.getNetworkCountryIso() + "\n");
			sb.append("NetworkOperator = " + tm.getNetworkOperator() + "\n");
			sb.append("NetworkOperatorName = " + tm.getNetworkOperatorName() + "\n");
			sb.append("NetworkType = " + tm.getNetworkType() + "\n");
			sb.append("PhoneType = " + tm.getPhoneType() + "\n");
			sb.append("SimCountryIso = " + tm.getSimCountryIso() + "\n");
			sb.append("SimOperator = " + tm.getSimOperator() + "\n");
			sb.append("SimOperatorName = " + tm.getSimOperatorName() + "\n");
			sb.append("SimSerialNumber = " + tm.getSimSerialNumber() + "\n");
			sb.append("SimState = " + tm.getSimState() + "\n");
			sb.append("SubscriberId(IMSI) = " + tm.getSubscriberId() + "\n");
			sb.append("VoiceMailNumber = " + tm.getVoiceMailNumber() + "\n");
	  		sb.append("CallState=" + tm.getCallState() + "\n");
	  		sb.append("DataState=" + tm.getDataState() + "\n");
	  		sb.append("DataActivity=" + tm.getDataActivity() + "\n");
	  		s = sb.toString();
		}catch(Exception e){}
		return s;
	}
	
	private void getPhoneDisplayParam() {
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		// The format is height, width, then density. Example: 800 by 480 at density 1.5 gives
		// "800x480x1.5".
		display = new StringBuilder().append(dm.heightPixels).append("x").append(dm.widthPixels).append("x").append(dm.density).toString();
		devices = Build.BRAND + " " + ((Build.MODEL==null)?"":Build.MODEL); 
		// The field named ua holds the build display id, not a browser agent.
		ua = (Build.DISPLAY==null)?"":Build.DISPLAY; 
		os = "Android" + ((android.os.Build.VERSION.RELEASE==null)?"":android.os.Build.VERSION.RELEASE);
	}
	public static void addHeader(HttpGet method){
		// The IMEI is taken from the stored user info first, then from the device, then an empty
		// string. It is then hashed, so the mid header never carries the raw value.
		String IMEI = ProductConfiguration.getUserInfo().IMEI;
		if(IMEI==null&& telManager!=null) IMEI = telManager.getDeviceId();
		if(IMEI==null)IMEI= "";
		String deviceID = CommonUtils.md5(IMEI);
		// Before any PhoneHelper has been constructed, these four static values are still null.
		method.addHeader("display", display);
		method.addHeader("device", devices);
		method.addHeader("ua", ua);
		method.addHeader("os", os);
		method.addHeader("Cache-Control", "no-cache");
		method.addHeader("platform", "android");
		method.addHeader("mid", deviceID);
		method.addHeader("clentversion",VIVAApplication.sChannel);
		method.addHeader("installversion", ProductConfiguration.CURRENT_VERSION);
		// The uid header is only added for a user with an id.
		if(ProductConfiguration.getUserInfo().user_id!=null) method.addHeader("uid", ProductConfiguration.getUserInfo().user_id);
	}
	public static String getPhoneInfo(){
		String UA = null;
		// Null here signals that no instance has been constructed yet. NetProxy then falls back to
		// its fixed agent string.
		if(display!=null){
			UA = "devices:" + devices + ",display:"+display + ",ua:" + ua+",os:"+os;
		}
		return UA;
	}
	/**
	 * 返回屏幕宽度
	 * @return
	 */
	public int getScreenWidth(){
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}
	/**
	 * 返回屏幕高度
	 * @return
	 */
	public int getScreenHeight(){
		DisplayMetrics dm = ctx.getResources().getDisplayMetrics();
		return dm.heightPixels;
	}
	/**
	 * 获得网络运营商信息
	 * @return
	 */
	public String getOperator(){
		return telManager.getNetworkOperator();
	}
}
