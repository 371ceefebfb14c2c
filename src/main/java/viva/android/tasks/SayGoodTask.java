/*
 * Submits a recommendation for an article in the background. The success toast is shown on the UI
 * thread first, and then the magazine id and article id go to YoucanClient.submitSayGood.
 */
package viva.android.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import viva.reader.net.YoucanClient;

import solnorix.reader.R;

public class SayGoodTask extends AsyncTask<String, Void, Void> {

	private Context mContext;// 上下文环境，用于弹出toast提示用户
	public SayGoodTask(Context context) {
		super();
		mContext = context;
	}

	@Override
	protected void onPreExecute() {
		// onPreExecute runs before doInBackground, so this toast appears before the request is
		// sent and does not depend on its outcome.
		String article_recomment_succ = mContext.getResources().getString(
				R.string.recomment_succ);
		Toast toast = Toast.makeText(mContext, article_recomment_succ,
				Toast.LENGTH_SHORT);
		toast.show();
	}

	@Override
	protected Void doInBackground(String... params) {

		// Callers must pass at least two strings, magazine id then article id; fewer throws
		// ArrayIndexOutOfBoundsException.
		String magId = params[0];
		String articleId = params[1];
		YoucanClient.submitSayGood(magId, articleId);
		return null;
	}
}
