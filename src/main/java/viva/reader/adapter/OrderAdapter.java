/*
 * Shows subscribed brands, each row with a cover image, brand name, date, caption text and an
 * update mark. In edit mode, set at construction or through setDeleteAble, every row shows a
 * delete button and the row itself is disabled. The button passes the row's brandId and 1 to the
 * OrderHelper given at construction. A change of mode only takes effect when rows are next bound.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.meta.OrderItem;
import viva.reader.system.OrderHelper;
import viva.reader.system.ProductConfiguration;
import viva.util.ImageDownloader;

import solnorix.reader.R;

public class OrderAdapter extends ArrayAdapter<OrderItem> {
    LayoutInflater mLayoutInflater;
    ImageDownloader mImageDownloader;
    private boolean isDeleteAble;
    OrderHelper helper;
    
    public OrderAdapter(Context context,List<OrderItem> objects,boolean editable,OrderHelper helper) {
	super(context, R.layout.brand_item, objects);
	this.isDeleteAble=editable;
	this.helper=helper;
	
	mLayoutInflater = LayoutInflater.from(context);
	// The downloader is built once with the cover directory path and is shared by all rows.
	mImageDownloader = new ImageDownloader(context, ProductConfiguration.getCoverDirectoryPath());
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
	Holder holder;
	final OrderItem item=getItem(position);
	RelativeLayout linearLayout = (RelativeLayout)convertView;
	if (linearLayout == null) {
	    linearLayout = (RelativeLayout) mLayoutInflater.inflate(R.layout.brand_item, null);
	    holder = new Holder();
	    holder.imageView = (ImageView) linearLayout.findViewById(R.id.magazine_poster);
	    holder.bookMarkIV=(ImageView)linearLayout.findViewById(R.id.magazine_being_read);
	    holder.brandNameTV=(TextView)linearLayout. findViewById(R.id.magazine_caption);
	    holder.upadateDateTV=(TextView)linearLayout.findViewById(R.id.magazine_date);
	    holder.periodCountTV=(TextView)linearLayout.findViewById(R.id.magazine_period_count);
	    holder.delete=(Button)linearLayout.findViewById(R.id.brand_item_delete);
	    linearLayout.setTag(holder);
	} else {
	    holder = (Holder) linearLayout.getTag();
	    
	}
	// Both branches set the button visibility and the enabled state, so a recycled row never keeps
	// the other mode's state.
	if(isDeleteAble()){
		holder.delete.setVisibility(View.VISIBLE);
		linearLayout.setEnabled(false);
	}else{
		holder.delete.setVisibility(View.GONE);
		linearLayout.setEnabled(true);
	}
	// Set again on each bind so that a recycled row acts on its current item rather than the one
	// it showed before.
	holder.delete.setOnClickListener(new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			helper.orderMaga(item.brandId, 1);
		}
	});
	
	// Loads the cover from item.img into this row's image view through the shared downloader.
	mImageDownloader.download(item.img, holder.imageView);
	
	holder.periodCountTV.setText(item.caption);
	holder.brandNameTV.setText(item.brandName);
	holder.upadateDateTV.setText(item.date);
	// The mark is hidden when updated trims to "0" or is null, as for a brand subscribed here,
	// and any other value shows it.
	if(item.updated == null || item.updated.trim().equals("0"))
		holder.bookMarkIV.setVisibility(View.GONE);
	else
		holder.bookMarkIV.setVisibility(View.VISIBLE);
	return linearLayout;
    }
    
    /**
     * Caches the row's child views in the view tag so that recycled rows skip the lookups.
     */
    class Holder {
	public ImageView imageView; 

	public TextView brandNameTV;
	public TextView upadateDateTV;
	public ImageView bookMarkIV;
	public TextView periodCountTV;
	public Button delete;
    }

	public boolean isDeleteAble() {
		return isDeleteAble;
	}

	public void setDeleteAble(boolean isDeleteAble) {
		this.isDeleteAble = isDeleteAble;
	}
    
}
