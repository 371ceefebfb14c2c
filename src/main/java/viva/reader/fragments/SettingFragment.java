package viva.reader.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.util.List;

import viva.android.util.NetworkUtil;
import viva.reader.SplashActivity;
import viva.reader.activity.AdviceActivity;
import viva.reader.activity.RecommendSoftActivity;
import viva.reader.activity.TencentShareActivity;
import viva.reader.app.VIVAApplication;
import viva.reader.common.AboutActivity;
import viva.reader.custom.ui.TextSizeView;
import viva.reader.meta.ShareInfo;
import viva.reader.meta.ShareItem;
import viva.reader.share.SinaBindDialog;
import viva.reader.system.UpdateHelper;
import viva.reader.tasks.ClearCacheTask;
import viva.util.Log;

import solnorix.reader.R;

public class SettingFragment extends Fragment
	implements View.OnClickListener, CompoundButton.OnCheckedChangeListener,
	TextSizeView.OnFontSizeChangedListener, DialogInterface.OnDismissListener, SinaBindDialog.OnBindFinishListener
{

	private static final String TAG = SettingFragment.class.getSimpleName();
	public static final int TEXT_SIZE_SMALL = -1;
	public static final int TEXT_SIZE_MEDIUM = 0;
	public static final int TEXT_SIZE_LARGE = 1;
	public static final String SKIN_MODE = "skin_mode";
	public static final String FONT_SIZE = "font_size";
	public static final String MAG_UPDATE_ALERT = "mag_update_alert";
	public static final String ARTICLE_UPDATE_ALERT = "article_update_alert";
	public static final String CHANNEL_UPDATE_ALERT = "channel_update_alert";
	public static final String MYORDER_UPDATE_ALERT = "myOrder_update_alert";
	public static final String NEW_VERSION_UPDATE_ALERT = "new_version_update_alert";
	public static final String SHARE_ID_SINA = "1";
	public static final String INTERFACE_KEY_SINA_SHARE = "sina";
	
	public static final String SHARE_ID_TENCENT = "3";
	public static final String INTERFACE_KEY_TENCENT_SHARE = "tencent";
	
	public static final String SHARE_ID_EMAIL = "8987";
	public static final String SHARE_KEY = "share_";
	public static final String VERSION_FILE = "version_";
	private OnSettingEventListener mOnThemeChangedListener;
	private LinearLayout mShareContainer;
	private ShareInfo mShareInfo ;
	private ToggleButton mSinaShareToggle;
	private SinaBindDialog mSinaBindDialog;
	private ToggleButton mTencentShareToggle;
	private ShareItem mSinaShareItem;
	
	public static SettingFragment newInstance() {
		SettingFragment fragment = new SettingFragment();
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mShareInfo = (ShareInfo)SplashActivity.get("shareNew");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			mOnThemeChangedListener = (OnSettingEventListener) activity;
		} catch (ClassCastException e) {
			mOnThemeChangedListener = null;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.fragment_setting, container, false);
		
		// Theme mode.
		layout.findViewById(R.id.clear_cache).setOnClickListener(this);
		layout.findViewById(R.id.back).setOnClickListener(this);
		ToggleButton night = (ToggleButton)layout.findViewById(R.id.night_theme_switch);
		VIVAApplication app = (VIVAApplication)getActivity().getApplication();
		night.setChecked(app.isNightTheme());
		night.setOnCheckedChangeListener(this);

		// Font size.
		TextSizeView textSizeView = (TextSizeView) layout.findViewById(R.id.fontsize);
		textSizeView.setTextSize(PreferenceManager.getDefaultSharedPreferences(getActivity()).getInt(FONT_SIZE, TEXT_SIZE_MEDIUM));
		textSizeView.setOnFontSizeChangedListener(this);

		//设置图书更新提示开关
		ToggleButton pushMag = (ToggleButton)layout.findViewById(R.id.push_mag_switch);
		pushMag.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(MAG_UPDATE_ALERT,true));
		pushMag.setOnCheckedChangeListener(this);

		//设置热文更新提示开关
		ToggleButton pushArticle = (ToggleButton)layout.findViewById(R.id.hot_article_switch);
		pushArticle.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(ARTICLE_UPDATE_ALERT,true));
		pushArticle.setOnCheckedChangeListener(this);

		//设置最新动态更新提示开关
		ToggleButton pushChannel = (ToggleButton)layout.findViewById(R.id.latest_trends_switch);
		pushChannel.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(CHANNEL_UPDATE_ALERT,true));
		pushChannel.setOnCheckedChangeListener(this);

		//设置订阅更新提示开关
		ToggleButton pushOrder = (ToggleButton)layout.findViewById(R.id.update_tip_switch);
		pushOrder.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(MYORDER_UPDATE_ALERT,true));
		pushOrder.setOnCheckedChangeListener(this);
		
		//设置版本更新提示开关
		ToggleButton pushUpdate = (ToggleButton)layout.findViewById(R.id.version_update_switch);
		pushUpdate.setChecked(PreferenceManager.getDefaultSharedPreferences(getActivity()).getBoolean(NEW_VERSION_UPDATE_ALERT,true));
		pushUpdate.setOnCheckedChangeListener(this);
		
		
		//清除缓存
		layout.findViewById(R.id.clear_cache).setOnClickListener(this);
		//意见反馈
		layout.findViewById(R.id.feedback).setOnClickListener(this);
		//关于VIVA
		layout.findViewById(R.id.about_viva).setOnClickListener(this);
		//软件推荐
		layout.findViewById(R.id.app_recommend).setOnClickListener(this);
		//版本更新
		layout.findViewById(R.id.check_update).setOnClickListener(this);
		//分享绑定
		mShareContainer = (LinearLayout) layout.findViewById(R.id.share_container);
		addShareView();

		return layout;
	}
	
	public void showUnbindDialog(final String key)
	{
		AlertDialog.Builder  builder = new AlertDialog.Builder(getActivity());
		builder.setIcon(android.R.drawable.ic_dialog_alert);
		builder.setTitle(R.string.share_cancel_title);
		builder.setMessage(R.string.share_cancel_info);
		builder.setPositiveButton(R.string.common_button_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {	
				Log.e(TAG,"dialog Positive Button click");
				if(key.equals(INTERFACE_KEY_TENCENT_SHARE))
				{
					final SharedPreferences sp = getActivity().getSharedPreferences(SettingFragment.SHARE_KEY + INTERFACE_KEY_TENCENT_SHARE, Context.MODE_PRIVATE);
					sp.edit().clear().commit();
				}else if(key.equals(INTERFACE_KEY_SINA_SHARE))
				{
					SettingFragment.removeShare(getActivity(), SettingFragment.SHARE_ID_SINA);
				}
			}
		});
		builder.setNegativeButton(R.string.common_button_cancel,null);
		
		AlertDialog alert = builder.create();
		
		alert.setOnDismissListener(new DialogInterface.OnDismissListener() {
		            @Override
		            public void onDismiss(DialogInterface dialog) {
		            	refreshShareCheckedState();//状态恢复
		            }
		        });
		
		alert.show();
	}
	
	private void addShareView()
	{
		if(mShareInfo!=null)
		{
			List<ShareItem> shareItems = mShareInfo.shareItems;
			
			if(shareItems!=null)
			{
				for(ShareItem mShareItem:shareItems)
				{
					View layout = View.inflate(getActivity(), R.layout.setting_share_item, null);
					TextView label = (TextView)layout.findViewById(R.id.share_item_label);
					label.setText(mShareItem.getName()+"");					
					
					View.OnClickListener clickListener = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToggleButton toggle = (ToggleButton)v;
							String key = (String)toggle.getTag();
							Log.e(TAG,Thread.currentThread() + "  toggle onclick:" + toggle.isChecked());
							if(toggle.isChecked())
							{	//绑定
								if(key.equals(INTERFACE_KEY_SINA_SHARE)) //绑定新浪微博
								{
									if(mSinaBindDialog == null)
									{
										mSinaBindDialog = new SinaBindDialog(getActivity());
										mSinaBindDialog.setOnDismissListener(SettingFragment.this);
										mSinaBindDialog.setOnBindFinishListener(SettingFragment.this);
									}
									mSinaBindDialog.show();
								}else if(key.equals(INTERFACE_KEY_TENCENT_SHARE))//绑定腾讯微博
								{
									TencentShareActivity.invoke(getActivity());
								}
							}else				//解除绑定
							{
								showUnbindDialog(key);
								
							}
						}
					};
					
					if(mShareItem.getKey().equals(INTERFACE_KEY_TENCENT_SHARE)) //腾讯微博
					{					
						mTencentShareToggle = (ToggleButton)layout.findViewById(R.id.bind_switch);
						mTencentShareToggle.setTag(mShareItem.getKey());
						mTencentShareToggle.setOnClickListener(clickListener);
						
						mShareContainer.addView(layout);
					}else if(mShareItem.getKey().equals(INTERFACE_KEY_SINA_SHARE))//新浪微博
					{
						mSinaShareItem = mShareItem;
						
						mSinaShareToggle = (ToggleButton)layout.findViewById(R.id.bind_switch);
						mSinaShareToggle.setTag(mShareItem.getKey());
						mSinaShareToggle.setOnClickListener(clickListener);
						
						mShareContainer.addView(layout);
					}
				}
			}
		}
	}
 
    
	@Override
	public void onDismiss(DialogInterface dialog) {
		if(dialog == mSinaBindDialog)
		{
			refreshShareCheckedState();
		}
	}
	
	@Override
	public void onBindFinish(boolean succeed) {
	}
	
	
	public static void saveShare(Context ctx, String key, String account, String pwd){
		SharedPreferences prefs= ctx.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
		prefs.edit().putString(SHARE_KEY + key, account + "&" + pwd).commit();
	}
	
	public static String getShare(String key, Context ctx){
		SharedPreferences prefs= ctx.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
		return prefs.getString(SHARE_KEY + key, null);
	}
	
	public static void removeShare(Context ctx, String key){
		SharedPreferences prefs= ctx.getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);
		prefs.edit().remove(SHARE_KEY+key).commit();
	}

	public static boolean isNightTheme(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(SKIN_MODE, false);
	}
	
	public static int getFontSize(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(FONT_SIZE,
				TEXT_SIZE_MEDIUM);
	}
	
	private void refreshShareCheckedState()
	{				
		if(mTencentShareToggle != null)
		{
			boolean isTencentBind = TencentShareActivity.tencentBind(getActivity());
			mTencentShareToggle.setChecked(isTencentBind);
		}					
		
		if(mSinaShareToggle != null && mSinaShareItem != null)
		{
			SharedPreferences sp = getActivity().getSharedPreferences(SHARE_KEY, Context.MODE_PRIVATE);		
			String sina = sp.getString(SHARE_KEY+SHARE_ID_SINA, null);			
			mSinaShareToggle.setChecked(!TextUtils.isEmpty(sina));
		}	
	}
	
	@Override
	public void onResume() {
		super.onResume();
		Log.d(TAG, "onResume");
		refreshShareCheckedState();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.d(TAG, "onPause");
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.back:
			if (mOnThemeChangedListener != null) {
				mOnThemeChangedListener.onBackClicked(5);
			}
			break;
		//清除缓存
		case R.id.clear_cache:
			new ClearCacheTask(getActivity()).execute();
			break;

		//软件推荐
		case R.id.app_recommend:
			RecommendSoftActivity.invoke(getActivity());
			break;

		//意见反馈
		case R.id.feedback:
			Intent feedbackIntent = new Intent();
			feedbackIntent.setClass(getActivity(), AdviceActivity.class);
			startActivity(feedbackIntent);
			break;
			
		//关于viva
		case R.id.about_viva:
			Intent aboutIntent = new Intent(getActivity(), AboutActivity.class);
			startActivity(aboutIntent);
			break;
	        
		case R.id.check_update:
			checkUpdate();
			break;
		}
		
	}
	
	private void checkUpdate() {
		Context context = getActivity();
		if(context != null){
		    //检测网络是否联网
		      if (!NetworkUtil.isNetConnected(getActivity())) {
		          Toast.makeText(context, R.string.msg_network_failure,
		                  Toast.LENGTH_SHORT).show();
		      }else{
		    	  UpdateHelper helper = new UpdateHelper(context);
		    	  helper.doClick();
		      }

		} 
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.night_theme_switch:
			VIVAApplication app = (VIVAApplication)getActivity().getApplication();
			boolean isNightTheme = isChecked;
			app.setNightTheme(isNightTheme);
			if (mOnThemeChangedListener != null) {
				mOnThemeChangedListener.onThemeChanged(isNightTheme);
			}
			break;
		case R.id.push_mag_switch://设置图书更新提示的开关
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(MAG_UPDATE_ALERT, isChecked).commit();
			break;
		case R.id.hot_article_switch://设置热文更新提示的开关
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(ARTICLE_UPDATE_ALERT, isChecked).commit();
			break;
		case R.id.latest_trends_switch://设置最新动态更新提示的开关
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(CHANNEL_UPDATE_ALERT, isChecked).commit();
			break;
		case R.id.update_tip_switch://设置订阅更新提示的开关
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(MYORDER_UPDATE_ALERT, isChecked).commit();
			break;
		case R.id.version_update_switch://设置版本更新提示的开关
			PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean(NEW_VERSION_UPDATE_ALERT, isChecked).commit();
			break;
		}
	}

	@Override
	public void onFontSizeChanged(int fontSize) {
		PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putInt(FONT_SIZE, fontSize).commit();
	}

	public interface OnSettingEventListener {
		void onBackClicked(int position);
		void onThemeChanged(boolean isNightTheme);
	}
}
