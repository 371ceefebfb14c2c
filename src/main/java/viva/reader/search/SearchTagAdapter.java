/*
 * Shows search tags as text rows. Tags whose color field is "1" are drawn in a fixed color
 * resource, and all others in the row's default text colors.
 */
package viva.reader.search;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import viva.reader.meta.SearchTagItem;
import viva.util.Log;

import solnorix.reader.R;

public class SearchTagAdapter extends ArrayAdapter<SearchTagItem> {

	public SearchTagAdapter(Context context, int textViewResourceId,
			List<SearchTagItem> objects) {
		super(context, textViewResourceId, objects);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ArrayAdapter builds the row and may reuse convertView.
		TextView txView=(TextView) super.getView(position, convertView, parent);
		String color = this.getItem(position).getColor();
		
		Log.d(this.getClass().getSimpleName(),"coloor is red===="+color);
		// The view's own colors are saved in its tag the first time it is seen, before any
		// recolor. A reused view that showed a colored tag can then be restored to the default.
		if(txView.getTag() == null){
			txView.setTag(txView.getTextColors());
		}
		//1 表示的是红色
		if(color != null && color.equals("1")){
			txView.setTextColor(this.getContext().getResources().getColor(R.color.b03d1e));
		} else {
			txView.setTextColor((ColorStateList) txView.getTag());
		}
		
		return txView;
	}
}
