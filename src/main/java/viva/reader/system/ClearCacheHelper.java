/*
 * Clears cached files on a background task while a non-cancelable waiting dialog is shown, then
 * dismisses it and shows a toast. ClearCache starts the task, and onPreExecute calls showDialog.
 * doInBackground empties the cover directory and the data-cache directory under the system data
 * directory, and onPostExecute calls dismissDialog.
 */
package viva.reader.system;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import solnorix.reader.R;

public class ClearCacheHelper {
	private Context context;
	private Dialog waitingdialog;

	public ClearCacheHelper(Context context) {
		this.context = context;
	}

	public void showDialog() {
		waitingdialog = new Dialog(context);
		waitingdialog.setTitle(R.string.waitingcleancache);
		waitingdialog.setCancelable(false);
		waitingdialog.show();
	}

	public void dismissDialog() {
		if (waitingdialog != null)
			waitingdialog.dismiss();
	}

	public void ClearCache() {
		new ClearCacheTask().execute();
	}

	class ClearCacheTask extends AsyncTask {

		@Override
		protected void onPreExecute() {
			showDialog();
		}

		@Override
		protected Object doInBackground(Object... params) {
			File cover_dir = new File(ProductConfiguration.getCoverDirectoryPath());
			if (cover_dir.exists() && cover_dir.isDirectory()
					&& cover_dir.listFiles().length != 0) {
				File[] files = cover_dir.listFiles();
				for (File file : files) {
					// Only direct entries are deleted; File.delete fails on a non-empty
					// subdirectory, so nested content stays.
					file.delete();
				}

			}
			File root = Environment.getDataDirectory();
			// The configured data-cache path is concatenated to the system data directory path
			// with no separator added.
			String path = root.getPath()
					+ ProductConfiguration.getDataCacheDirPath();
			File cover_dir1 = new File(path);
			if (cover_dir1.exists() && cover_dir1.isDirectory()
					&& cover_dir1.listFiles().length != 0) {
				File[] files = cover_dir1.listFiles();
				for (File file : files) {
					file.delete();
				}

			}
			return null;
		}

		@Override
		protected void onPostExecute(Object result) {
			dismissDialog();
			Toast.makeText(context,
					context.getString(R.string.msg_temp_cleared),
					Toast.LENGTH_SHORT).show();
		}

	}
}
