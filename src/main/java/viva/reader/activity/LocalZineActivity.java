package viva.reader.activity;

import android.os.Bundle;

import viva.reader.app.BaseFragmentActivity;

/**
 * The offline shelf: the downloads page on its own, opened by the splash when there is no login.
 */
public class LocalZineActivity extends BaseFragmentActivity {

	private DownloadPage mDownloadPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mDownloadPage = new DownloadPage(this, false);
		setContentView(mDownloadPage.getLayout());
	}

	@Override
	protected void onResume() {
		super.onResume();
		mDownloadPage.onResume();
	}

	@Override
	protected void onPause() {
		mDownloadPage.onPause();
		super.onPause();
	}

	@Override
	public String getPageID() {
		return null;
	}
}
