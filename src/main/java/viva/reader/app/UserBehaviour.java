/*
 * Keeps the last login timestamp and turns a session's length into a reading rank from 8 to 99.
 */
package viva.reader.app;

import viva.util.Log;

public class UserBehaviour {

    private static final String TAG = UserBehaviour.class.getSimpleName();
    
	/**
	 * Stays 0 until set; countReadRank treats any value of 0 or below as unset.
	 */
	private long mLastLoginTime;
	
	public long getLastLoginTime() {
		return mLastLoginTime;
	}

	public void setLastLoginTime(long lastLoginTime) {
		mLastLoginTime = lastLoginTime;
		
		Log.d(TAG, "setLastLoginTime:"+lastLoginTime);
	}

	/**
	 * 
	 * 返回值阈值1-99
	 * @param logoutTime
	 *            注销应用时间戳
	 * @return [1 -99), 99表示登录/等出时间有差异
	 */
	public int countReadRank(long logoutTime) {
        Log.d(TAG, "countReadRank logoutTime:"+logoutTime);
	    
	    // 99 covers all out-of-range cases: no login time, logout not after login, or 60 minutes
	    // and more.
	    int rank = 99;
		long loginTime = getLastLoginTime();
		if (loginTime <= 0) { // 时间有差异,不在合理范围内返回最大值99
		    Log.d(TAG, "loginTime="+loginTime);
		    
			return rank;
		} else {
			long intervalMillis = logoutTime - loginTime;
			if (intervalMillis <= 0){ // 时间有差异,不在合理范围内返回最大值99
			    Log.d(TAG, "intervalMillis="+intervalMillis);
			    
				return rank;
			} else {
			    float intervalMinutes = intervalMillis/60000.0f;
			    if(intervalMinutes >= 60) {
                    Log.d(TAG, "intervalMinutes="+intervalMinutes);
                    
			        return rank; // 阅读时长超过60分钟
			    } else {
			        // Rounds the session up to a bucket, e.g. 3 min gives 5, 7 min gives 10, 55
			        // min gives 59.
			        if(intervalMinutes < 5.0f)
			            intervalMinutes=5.0f;
			        else if(intervalMinutes<10.0f)
			            intervalMinutes=10.0f;
			        else if(intervalMinutes<20.0f)
			            intervalMinutes=20.0f;
			        else if(intervalMinutes<30.0f)
			            intervalMinutes=30.0f;
			        else if(intervalMinutes<40.0f)
                        intervalMinutes=40.0f;
			        else if(intervalMinutes<50.0f)
                        intervalMinutes=50.0f;
			        else if(intervalMinutes<60.0f)
                        intervalMinutes=59.0f;
			        
                    Log.d(TAG, "intervalMinutes="+intervalMinutes);
                    // Bucket as a percentage of an hour, truncated: 5 gives 8, 10 gives 16, 59
                    // gives 98.
                    rank = (int) (100.0f*intervalMinutes/60.0f);
                    
			        return rank;
			    }
			}
		}
	}
}
