/*
 * Base for dialogs that let the user pick from a list of OrderItem entries. Subclasses build the
 * dialog in createCustomDialog and report the choice through getFavoriteItemSelected. They share
 * the activity, view list and confirm dialog fields.
 */
package viva.reader.common.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;

import java.util.List;

import viva.reader.meta.OrderItem;

public abstract class FavoriteDialogBuilder {
	
	protected Activity activity;
	private List<OrderItem> favoriteItems;
	
	protected List<View> viewList;
	protected AlertDialog customDialog;
	protected ConfirmDialog confirmDialog;
	
	public FavoriteDialogBuilder(Activity activity,List<OrderItem> favoriteItems) {
		this.activity = activity;
		this.favoriteItems = favoriteItems;
	}
	
	/**
	 * Reads from the array passed in, not from favoriteItems. An index outside 0 to length minus 1
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public OrderItem get(OrderItem[] items,int location)
	{
		return items[location];
	}

	public abstract AlertDialog createCustomDialog();
	
	protected abstract OrderItem getFavoriteItemSelected();
}
