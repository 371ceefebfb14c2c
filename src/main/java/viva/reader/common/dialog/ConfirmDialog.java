/*
 * Shows a two-button alert dialog and leaves the confirm action to a subclass through
 * confirmAction. A new AlertDialog is built on every show or showLongMessage call from the stored
 * context, title and message. So a setTitle call takes effect the next time the dialog is shown.
 */
package viva.reader.common.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import solnorix.reader.R;

public abstract class ConfirmDialog {
	private Context context;
	private String title;
	private String message;
	
	public ConfirmDialog(Context context, String title) {
		this.context = context;
		this.title = title;
	}
	
	public ConfirmDialog(Context context, String title, String message) {
		this.context = context;
		this.title = title;
		this.message = message;
	}
	
	public ConfirmDialog(Context context) {
		// Goes through the two-argument constructor with a null title, so both title and message
		// start as null.
		this(context, null);
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	/**
	 * No message is set here; message is shown only by showLongMessage.
	 */
	public void show(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(title);
		dialog.setPositiveButton(context.getString(R.string.common_button_confirm) , new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the confirm button reaches the subclass hook. Cancel has a null listener,
				// so it just closes the dialog.
				confirmAction();
			}
		});
		dialog.setNegativeButton(context.getString(R.string.common_button_cancel), null);
		// The builder is local to each call, so showing twice opens two separate dialogs.
		AlertDialog confirmDialog = dialog.create();
		confirmDialog.show();
	}
	
	/**
	 * Like show, but message is shown too. message stays null unless the three-argument constructor
	 * was used.
	 */
	public void showLongMessage(){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setPositiveButton(context.getString(R.string.common_button_confirm), new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				confirmAction();
			}
		});
		dialog.setNegativeButton(context.getString(R.string.common_button_cancel), null);
		AlertDialog confirmDialog = dialog.create();
		confirmDialog.show();
	}
	
	protected abstract void confirmAction();
}
