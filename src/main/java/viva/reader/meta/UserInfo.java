/*
 * Mutable user session state: server user and session ids, device and phone fields, login and SIM
 * flags, an APN and an access method that defaults to 3002.
 */
package viva.reader.meta;

public class UserInfo {
	public String user_id = ""; //服务器返回的userid
	public String session_id = "";
	public String IMEI;
	public String phone_number;
	public boolean isLogining;  //是否正在登陆
	public boolean isAutoLogin;//是否自动登陆
	public boolean register_ok;//注册是否成功
	public boolean login_ok;//登陆是否成功
	public boolean isSimReady = false;//SIM卡状态是否处于可用状态
	
	/**
	 * Counts as registered only when user_id has more than one character, e.g. "12" is true; the
	 * default "", a single character and null are all false.
	 */
	public boolean isRegister() {
		return (user_id != null && user_id.length() > 1);
	}
	
	public String apn;
	 
	//注册时的接入点方式
	public int access_method = 3002;
}
