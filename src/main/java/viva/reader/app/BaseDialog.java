/*
 * Builds and shows non-cancelable dialogs on a no-title style, either for a pushed message or for
 * an app update. The message constructor keeps a MessageItem and creates an image downloader,
 * which showDialog needs; the update constructor keeps the update text, URL and force flag, which
 * showUpdateDialog needs. Each show method creates a new Dialog, stores it in builder, wires the
 * buttons and shows it. Button taps either dismiss builder, open a link through CommonUtils and
 * log a click, or open the update URL in another app.
 */
package viva.reader.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import viva.reader.common.CommonUtils;
import viva.reader.meta.JsonBean;
import viva.reader.meta.MessageItem;
import viva.reader.meta.TopicItem;
import viva.reader.system.ProductConfiguration;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.util.ImageDownloader;

import solnorix.reader.R;

public class BaseDialog implements View.OnClickListener {

	/**
	 * Created only by the message constructor; loads the message picture into mImage.
	 */
	private ImageDownloader imageDownloader = null;
	private Button mClose;
	private Button mLinkIn;
	private TextView mTitle;
	private TextView mContent;
	private ImageView mImage;
	/**
	 * The dialog most recently created by a show method; click handlers dismiss this one.
	 */
	private Dialog builder;
	private Context mContext;
	private MessageItem mItem;
	private String updateInfo;
	private String updateUrl;
	/**
	 * When true, the second button is hidden and the process exits after the update URL is opened.
	 */
	private boolean isForceUpdate;//是否强制升级

	public BaseDialog(MessageItem item, Context context) {
		mItem = item;
		mContext = context;
		imageDownloader = new ImageDownloader(context, ProductConfiguration.getCacheDirectoryPath());
	}

	/**
	 * 升级对话框
	 * @param context
	 * @param updateInfo
	 * @param updateUrl
	 * @param isForceUpdate
	 */
	public BaseDialog(Context context,String updateInfo,String updateUrl,boolean isForceUpdate){
		
		// Leaves mItem and imageDownloader null, so an instance built here must only call
		// showUpdateDialog.
		this.mContext=context;
		this.updateInfo=updateInfo;
		this.updateUrl=updateUrl;		
		this.isForceUpdate=isForceUpdate;
	}

	public void showUpdateDialog(){
		
		builder = new Dialog(mContext, R.style.NoTitleDialogStyle);
		// The back key cannot close the dialog, so only the buttons can dismiss it.
		builder.setCancelable(false);
		builder.setContentView(R.layout.dialog_update);

		android.view.WindowManager.LayoutParams layoutParams = builder.getWindow().getAttributes();

		// 设置LayoutParams属性
		float denity = mContext.getResources().getDisplayMetrics().density;

		final int topMargin = (int) (8 * denity);
		final int leftMargin = (int) (15 * denity);
		final int rightMargin = (int) (15 * denity);

		builder.getWindow().setAttributes(layoutParams);


		mTitle = (TextView) builder.findViewById(R.id.common_title_textview);
		mTitle.setText(R.string.update_title);
		
		mContent = (TextView) builder.findViewById(R.id.activity_message_content);	
		mContent.setText(updateInfo);

		mClose = (Button) builder.findViewById(R.id.activity_message_close_button);
		mLinkIn = (Button) builder.findViewById(R.id.activity_message_linkin_button);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		lp.setMargins(leftMargin, topMargin, rightMargin, 0);

		// A forced update removes the close button's right margin and hides mLinkIn, so mClose is
		// the only way out and it always goes through the URL path.
		if (isForceUpdate) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mClose.getLayoutParams();
			params.rightMargin = 0;
			mClose.setLayoutParams(params);
			mLinkIn.setVisibility(View.GONE);
		}
		
		// In the update dialog this button only dismisses; it does not open the URL.
		mLinkIn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (builder != null)
					builder.dismiss();
			}
		});
		mClose.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only http or https URLs are acted on; any other value makes the tap do nothing
				// and the dialog stays open.
				if (URLUtil.isHttpUrl(updateUrl) || URLUtil.isHttpsUrl(updateUrl)) {

					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri url = Uri.parse(updateUrl);
						intent.setData(url);
						// If startActivity throws, the catch below skips both the dismiss and the
						// forced exit.
						mContext.startActivity(intent);
						if (builder != null)
							builder.dismiss();
						if(isForceUpdate){
							// Ends the process once the URL is handed off, so a forced update
							// cannot be skipped.
							System.exit(1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});

		builder.show();

	}
	
	public void showDialog(boolean isShowLinkIn) {
		// Type "2" shows a picture-only dialog with the title and text hidden; any other type
		// shows title, text and picture. getType() must not return null, or equals throws.
		if (mItem.getType().equals("2")) {

			builder = new Dialog(mContext, R.style.NoTitleDialogStyle);
			builder.setCancelable(false);

			// The dialog takes 90% of the display width and 70% of its height, e.g. 1080x1920
			// gives 972x1344.
			int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels * 9 / 10;
			int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels * 7 / 10;

			builder.setContentView(R.layout.activity_message);

			android.view.WindowManager.LayoutParams layoutParams = builder.getWindow().getAttributes();
			layoutParams.width = screenWidth;
			layoutParams.height = screenHeight;
			
			float denity = mContext.getResources().getDisplayMetrics().density;
			// Converts dp to pixels: at density 3.0 this is 24px on top and 45px on each side.
			final int topMargin = (int) (8 * denity);
			final int leftMargin = (int) (15 * denity);
			final int rightMargin = (int) (15 * denity);

			builder.getWindow().setAttributes(layoutParams);

			mTitle = (TextView) builder.findViewById(R.id.activity_message_title);
			mTitle.setVisibility(View.GONE);

			mContent = (TextView) builder.findViewById(R.id.activity_message_content);
			mContent.setVisibility(View.GONE);

			mClose = (Button) builder.findViewById(R.id.activity_message_close_button);
			mLinkIn = (Button) builder.findViewById(R.id.activity_message_linkin_button);
			mImage = (ImageView) builder.findViewById(R.id.activity_message_imageView);

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.setMargins(leftMargin, topMargin, rightMargin, 0);
			// The picture fills the width less the side margins, and FIT_XY stretches it to the
			// view bounds.
			mImage.setLayoutParams(lp);
			mImage.setScaleType(ImageView.ScaleType.FIT_XY);

			if (!isShowLinkIn)
				mLinkIn.setVisibility(View.GONE);

			mClose.setOnClickListener(this);
			mLinkIn.setOnClickListener(this);

			if (!TextUtils.isEmpty(mItem.getPictureurl())) {
				Bundle bundleExtra = new Bundle();
				// Scale width is the dialog width minus both side margins, e.g. 972 - 2*45 = 882.
				bundleExtra.putInt("template_scale_width", screenWidth-leftMargin*2);
				imageDownloader.download(mItem.getPictureurl(), mImage, bundleExtra);
			}

			builder.show();

		} else {
			builder = new Dialog(mContext, R.style.NoTitleDialogStyle);
			builder.setCancelable(false);

			int screenWidth = mContext.getResources().getDisplayMetrics().widthPixels * 9 / 10;
			int screenHeight = mContext.getResources().getDisplayMetrics().heightPixels * 7 / 10;

			builder.setContentView(R.layout.activity_message);

			android.view.WindowManager.LayoutParams layoutParams = builder.getWindow().getAttributes();
			layoutParams.width = screenWidth;
			layoutParams.height = screenHeight;
			builder.getWindow().setAttributes(layoutParams);

			mTitle = (TextView) builder.findViewById(R.id.activity_message_title);
			mContent = (TextView) builder.findViewById(R.id.activity_message_content);
			mClose = (Button) builder.findViewById(R.id.activity_message_close_button);
			mLinkIn = (Button) builder.findViewById(R.id.activity_message_linkin_button);
			mImage = (ImageView) builder.findViewById(R.id.activity_message_imageView);

			mImage.setScaleType(ImageView.ScaleType.FIT_XY);

			// The text dialog also hides the link button when the item has no URL to open.
			if (!isShowLinkIn)
				mLinkIn.setVisibility(View.GONE);
			else if (TextUtils.isEmpty(mItem.getUrl()))
				mLinkIn.setVisibility(View.GONE);

			mClose.setOnClickListener(this);
			mLinkIn.setOnClickListener(this);

			mTitle.setText(mItem.getTitle());
			mContent.setText(mItem.getMessageContent());

			if (!TextUtils.isEmpty(mItem.getPictureurl())) {
				Bundle bundleExtra = new Bundle();
				// The text dialog scales the picture to two thirds of the dialog width, e.g.
				// 972*2/3 = 648.
				bundleExtra.putInt("template_scale_width", screenWidth * 2 / 3);
				imageDownloader.download(mItem.getPictureurl(), mImage, bundleExtra);
			}

			builder.show();
		}
	}

	@Override
	public void onClick(View v) {
		// One listener serves both buttons from showDialog, so the view id picks the action.
		switch (v.getId()) {
		case R.id.activity_message_close_button:
			if (builder != null)
				builder.dismiss();
			break;
		case R.id.activity_message_linkin_button:
			// Copies the message's action, id, URL and title into a TopicItem and hands it to
			// CommonUtils.onFocusClick; the dialog is not dismissed here.
			TopicItem topicItem = new TopicItem();
			topicItem.action = mItem.getAction();
			topicItem.id = mItem.getId();
			topicItem.url = mItem.getUrl();
			topicItem.title = mItem.getTitle();
			CommonUtils.onFocusClick(topicItem, mContext, null, "");
			
			// Builds a UI-element-click report for this button and passes it to
			// JsonUtil.JsonToString with the context.
			JsonBean jb = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01110004", "0111", "0111", "0111");
			JsonUtil.JsonToString(jb, mContext);
			break;
		}
	}

}
