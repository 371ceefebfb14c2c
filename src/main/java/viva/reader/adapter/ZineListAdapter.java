/*
 * Lists magazine issues as rows of the template01 layout, each with a downloaded cover, brand
 * name, period and description. Each row view is inflated once and then recycled through a holder
 * stored as its tag. At construction a short toast warns when CommonUtils reports available
 * storage below 3, and the list is built anyway.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import viva.reader.common.CommonUtils;
import viva.reader.meta.ZineInfo;
import viva.reader.system.ProductConfiguration;
import viva.util.ImageDownloader;

import solnorix.reader.R;

public class ZineListAdapter extends ArrayAdapter<ZineInfo> {
    
    LayoutInflater mLayoutInflater;
    ImageDownloader mImageDownloader;
    
    public ZineListAdapter(Context context, List<ZineInfo> objects) {
	super(context, R.layout.template01, objects);
	 
	 mImageDownloader= new ImageDownloader(context, ProductConfiguration.getCoverDirectoryPath());
	 mLayoutInflater = LayoutInflater.from(context);
	 
	 if(CommonUtils.getAvailStorageSize(context) < 3){
		 Toast.makeText(context, R.string.tip_no_space_for_image, Toast.LENGTH_SHORT).show();
	 }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
	ZineInfo zineInfo = getItem(position);
	
	ViewHolderTemplate1 holder;
	if(convertView == null){
	    convertView = (RelativeLayout) mLayoutInflater.inflate(R.layout.template01, null);
	    
	    holder = new ViewHolderTemplate1();
	    holder.image = (ImageView) convertView.findViewById(R.id.template01_magazine_poster);
	    holder.xuankanMark = (ImageView) convertView.findViewById(R.id.template01_xuan_property);
	    holder.caption = (TextView) convertView.findViewById(R.id.template01_magazine_caption);
	    holder.discaption = (TextView) convertView.findViewById(R.id.template01_magazine_period);
	    holder.desc = (TextView) convertView.findViewById(R.id.template01_magazine_introduce);
	    convertView.setTag(holder);
	}else{
	    holder = (ViewHolderTemplate1) convertView.getTag();
	}
	
	mImageDownloader.download(zineInfo.img, holder.image);
	// The caption is written only if the layout supplied that view; a null brand name shows as
	// empty text.
	if(holder.caption != null){
	    holder.caption.setText(zineInfo.brandname!=null? zineInfo.brandname : "");
	    
	}
	// period is set as given, without the null guard used for the other texts.
	holder.discaption.setText(zineInfo.period);
	// A null description shows as empty text.
	if(zineInfo.getDesc() != null){
	    holder.desc.setText(zineInfo.getDesc());
	}else{
	    holder.desc.setText("");
	}
	return convertView;
    }
    
    /**
     * Holds a row's child views; getView writes the image, caption, period and description through
     * it.
     */
    class ViewHolderTemplate1{
	public ImageView image;
	public ImageView xuankanMark;
	public ImageView bookmark;
	public RatingBar rating;
	public TextView caption;
	public TextView desc;
	public TextView discaption;
    }

}
