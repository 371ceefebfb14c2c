/*
 * Singleton that registers push tags with JPush. setTags splits a comma-separated tag string,
 * checks each tag with JPushUtil.isValidTagAndAlias and posts the set to a Handler, which calls
 * JPushInterface.setTags. The callback logs the result and, on timeout, re-posts the same tags
 * after 60 seconds if JPushUtil reports a connection. The context from the most recent setTags
 * call is kept in a shared field that both the handler and the callback use.
 */
package viva.reader.meta;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import java.util.LinkedHashSet;
import java.util.Set;

import viva.reader.util.JPushUtil;

public class PushSet {
	
	/**
	 * Built eagerly when the class loads, together with the Handler below.
	 */
	private static PushSet instance = new PushSet();
	private Context context;
	
	public static PushSet getInstance(){
		return instance;
	}
	

	
	private static final String TAG = PushSet.class.getSimpleName();
	
	private static final int MSG_SET_TAGS = 1002;
	
	private static final int CODE_SUCCESS = 0;
	
	/**
	 * The only failure code that triggers a retry; every other non-zero code is just logged.
	 */
	private static final int CODE_TIMEOUT = 6002;
	
	//测试用户的渠道tag
	String ONLY_TEST_CHANNELS = "CSTSA2480800100";
	 
	private final TagAliasCallback mTagsCallback = new TagAliasCallback() {

        @Override
        public void gotResult(int code, String alias, Set<String> tags) {
        	String logs ;
            switch (code) {
            case CODE_SUCCESS:
                logs = "Set tag and alias success";
                Log.i(TAG, logs);
                break;

            case CODE_TIMEOUT:
                logs = "Failed to set alias and tags due to timeout. Try again after 60s.";
                Log.i(TAG, logs);
                // Retries only while connected. Without a connection the tags are dropped after a
                // log line, and no later retry is scheduled.
                if (JPushUtil.isConnected(context)) {
                    mHandler.sendMessageDelayed(
                            mHandler.obtainMessage(MSG_SET_TAGS, tags), 1000*60);
                } else {
                    Log.i(TAG, "No network");
                }
                break;

            default:
                logs = "Failed with errorCode = " + code;
                Log.e(TAG, logs);
            }
        }
        
    };
	

    /**
     * The no-argument Handler binds to the looper of the thread that loads this class, so PushSet
     * must first be touched on a thread with a looper, such as the main thread.
     */
    private final Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_SET_TAGS:
                    Log.d(TAG, "Set tags in handler.");
                    // msg.obj is the tag set posted by setTags or by the timeout retry. The
                    // unchecked cast relies on MSG_SET_TAGS only ever carrying a Set<String>.
                    JPushInterface.setTags(context, (Set<String>)msg.obj, mTagsCallback);
                    break;
                
                default:
                    Log.i(TAG, "Unhandled msg - " + msg.what);
            }
        }
    };

	public void setTags(Context ctx, String JPushTag){
		context = ctx;
		String logs;
		// The test channel only changes the log text; it is registered like any other tag.
		if(ONLY_TEST_CHANNELS.equals(JPushTag)){
			logs = "ONLY_TEST_CHANNELS："+JPushTag;
		} else {
			logs = "push-tags:"+JPushTag;
		}
        Log.e(TAG, logs );
        
        if(TextUtils.isEmpty(JPushTag)) {
			logs = "jpush-tag can't be empty" ;
			  Log.e(TAG, logs );
			return ;
		} 
		// Tags are not trimmed, so "a, b" gives " b" with a leading space, which goes to the
		// validity check as is.
		String sArray[] = JPushTag.split(",");
	    
	        // Removes duplicates and keeps first-seen order, e.g. "a,b,a" gives [a, b].
	        Set<String> tagSet = new LinkedHashSet<String>();
	        for (String sTagItme : sArray) {
	           
	            // One invalid tag aborts the whole call, so no tags are sent, not even the valid
	            // ones before it.
	            if (!JPushUtil.isValidTagAndAlias(sTagItme)) {
	            	logs = "jpush-tag format is wrong:"+sTagItme ;
	  			  	Log.e(TAG, logs );
	                return;
	            }
	            tagSet.add(sTagItme);
	        }
	        
	        //调用JPush API设置Tag
	        mHandler.sendMessage(mHandler.obtainMessage(MSG_SET_TAGS, tagSet));
    }
	
}
