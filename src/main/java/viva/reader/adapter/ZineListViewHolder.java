/*
 * Plain holder of a magazine row's image, mark, rating and text views, with public fields and no
 * behavior.
 */
package viva.reader.adapter;

import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

public class ZineListViewHolder  {
    
	public ImageView image;
	public ImageView xuankanMark;
	public ImageView bookmark;
	public RatingBar rating;
	public TextView caption;
	public TextView desc;
	public TextView discaption;
}
