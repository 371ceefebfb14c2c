/*
 * Shows one MessageItem passed in the Intent under KEY_MESSAGE_ITEM, putting its content into a
 * text view. The close button finishes the screen and the link button opens the item's url through
 * an ACTION_VIEW intent.
 */
package viva.reader.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.TextView;

import viva.reader.app.BaseFragmentActivity;
import viva.reader.meta.MessageItem;

import solnorix.reader.R;

public class MessageActivity extends BaseFragmentActivity implements OnClickListener {
	
	public static final String KEY_MESSAGE_ITEM = "message_item_key";
	TextView mTitle;
	TextView mContent;
	Button mClose;
	Button mClickInTo;
	private MessageItem mMessageItem ;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// The item may come back null; initView and onClick both check for null before using it.
		mMessageItem = (MessageItem) getIntent().getExtras().get(KEY_MESSAGE_ITEM);
		initView();	
	}
	
	private void initView(){
		mContent = (TextView) findViewById(R.id.activity_message_content);
		mTitle = (TextView) findViewById(R.id.activity_message_title);
		mClose = (Button) findViewById(R.id.activity_message_close_button);
		mClickInTo = (Button) findViewById(R.id.activity_message_linkin_button);
		mClose.setOnClickListener(this);
		mClickInTo.setOnClickListener(this);
		if(mMessageItem != null){
			mContent.setText(mMessageItem.getMessageContent());
		}
	}

	private void clickButonLinkTo(String text) {
		// Whatever app handles ACTION_VIEW for the parsed Uri is started.
		Uri uri = Uri.parse(text);
		Intent it = new Intent(Intent.ACTION_VIEW, uri);
		startActivity(it);
	}
	@Override
	public void onClick(View v) {
		// The close button finishes the screen; the link button opens the message's url.
		switch(v.getId()){
		case R.id.activity_message_close_button:
			finish();
			break ;
		case R.id.activity_message_linkin_button:
			if(mMessageItem != null){
				clickButonLinkTo(mMessageItem.getUrl());
			}
			break ;
		}
		
	}

	@Override
	public String getPageID() {
		// This screen reports no page id.
		return null;
	}

}
