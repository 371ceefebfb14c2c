/*
 * Base for dialogs that choose a ZineInfo from zineList. Subclasses build the dialog in
 * createCustomDialog and return the choice from getZineSelected.
 */
package viva.reader.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import java.util.List;

import viva.reader.meta.ZineInfo;

public abstract class ZineDialogBuilder {
	
	protected Activity activity;
	protected List<ZineInfo> zineList;
	
	protected List<View> viewList;
	protected AlertDialog customDialog;
	protected ConfirmDialog confirmDialog;
	
	public ZineDialogBuilder(Activity activity,List<ZineInfo> zineList) {
		this.activity = activity;
		this.zineList = zineList;
	}
	
	/**
	 * Reads from the list passed in, not from the zineList field. An out-of-range index throws
	 * IndexOutOfBoundsException.
	 */
	public ZineInfo get(List<ZineInfo> zineList,int location){
		return zineList.get(location);
	}

	public abstract AlertDialog createCustomDialog();
	
	protected abstract ZineInfo getZineSelected();
}
