/*
 * Clears cached files while a modal dialog is showing, then reports how long this took.
 * doInBackground empties the cover directory and a cache directory under the device data
 * directory, one level deep. It then deletes the vmag trees on external storage, only if mounted,
 * and in app-private files. Cancelling the dialog cancels the task, and AsyncTask then skips
 * onPostExecute, so no toast or report is sent.
 */
package viva.reader.tasks;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import java.io.File;

import viva.android.util.FileUtil;
import viva.reader.meta.JsonBean;
import viva.reader.meta.JsonBeanExtra;
import viva.reader.system.ProductConfiguration;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.util.Log;

import solnorix.reader.R;

/**
 * 清理缓存任务
 */
public class ClearCacheTask extends AsyncTask<Void, Void, Void> implements DialogInterface.OnCancelListener {

	private Context mContext;
	private Dialog mDialog;
	private long startTime ; //用于做event统计
	private static final String TAG = ClearCacheTask.class.getSimpleName();

	public ClearCacheTask(Context ctx) {
		mContext = ctx;
	}

	@Override
	protected void onPreExecute() {
		mDialog = new Dialog(mContext);
		mDialog.setOnCancelListener(this);
		mDialog.setTitle("正在清除，请稍后…");
		mDialog.show();
		// The start time is taken after the dialog is shown, so the elapsed figure spans the
		// background work plus thread handoff.
		startTime = System.currentTimeMillis();
	}

	@Override
	protected Void doInBackground(Void... params) {

		// SD卡中的封面图片缓存
		Log.d(TAG, "...Use SD Card...");
		File cover_dir = new File(ProductConfiguration.getCoverDirectoryPath());
		// Only direct children are deleted. File.delete fails on a non-empty subdirectory, so
		// nested content here survives.
		if (cover_dir.exists() && cover_dir.isDirectory() && cover_dir.listFiles().length != 0) {
			File[] delFile = cover_dir.listFiles();
			for (File f : delFile) {
				f.delete();
			}
		}

		Log.d(TAG, "...Use System DATA...");
		// 系统DATA目录中缓存
		File file = Environment.getDataDirectory();
		// The configured relative path is appended to the device data directory root, not to the
		// app's own files directory.
		String path = file.getPath() + ProductConfiguration.getDataCacheDirPath();
		File cover_dir1 = new File(path);
		if (cover_dir1.exists() && cover_dir1.isDirectory() && cover_dir1.listFiles().length != 0) {
			File[] delFile = cover_dir1.listFiles();
			for (File f : delFile) {
				f.delete();
			}
		}

		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// 外存目录缓存
			File sdcardCacheDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ "/solnorix/vmag");
			// External storage is touched only when its state is MEDIA_MOUNTED. The internal tree
			// below is cleared either way.
			FileUtil.deleteFileTree(sdcardCacheDir);
		}
		// 内存目录缓存
		File internalCacheDir = new File(mContext.getFilesDir().getAbsolutePath() + "/solnorix/vmag");
		FileUtil.deleteFileTree(internalCacheDir);

		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		mDialog.dismiss();
		Toast.makeText(mContext, R.string.msg_temp_cleared, Toast.LENGTH_SHORT).show();
		// 做event统计
        long endTime = System.currentTimeMillis();
        // The elapsed time is in milliseconds, stored as text in the extras that JsonUtil merges
        // into the b8 object.
        String elapsed = String.valueOf((endTime - startTime));
		JsonBean jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01130003", null, "0113", null);

        JsonBeanExtra jExtra = new JsonBeanExtra();
        jExtra.setElapsed(elapsed);
        jBean.setJsonBeanExtra(jExtra);

		JsonUtil.JsonToString(jBean, mContext);
	}

	@Override
	public void onCancel(DialogInterface arg0) {
		// Passing true lets the worker thread be interrupted, and it routes completion to
		// onCancelled instead of onPostExecute.
		cancel(true);
	}

}
