package viva.reader.common.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;

public class TaskProgressDialog {
	
	private ProgressDialog dialog;
	private Activity activity;
	private AsyncTask<?, ?, ?> task;
	
	/**
	 * Create a Dialog , to automate the task with progress bar
	 * @param activity Activity
	 * @param task background task
	 * @param message message to be shown while running in background
	 */
	public TaskProgressDialog(Activity activity, AsyncTask<?, ?, ?> task, String message) {
		this.activity = activity;
		this.task = task;
		
		// ProgressDialog.show already displays the dialog, so it is visible from construction on.
		dialog = ProgressDialog.show(activity, "", message);
		dialog.setCancelable(true);
		dialog.setOnCancelListener(new CancelListener());
	}
	
	public void show(){
		dialog.show();
	}
	
	public void dismiss(){
		dialog.dismiss();
	}
	
	private class CancelListener implements DialogInterface.OnCancelListener{

		/**
		 * Cancelling, for example with the back key, cancels the task with interruption and
		 * finishes the owning activity.
		 */
		@Override
		public void onCancel(DialogInterface dialog) {
			task.cancel(true);
			activity.finish();
		}
	}
}
