/*
 * Binds a list of Download records to rows of the local_zine_list_item layout. getView reuses a
 * row only when its id is local_zine, and keeps the child views in a LocalZineHolder stored as the
 * row's tag. fillLocalZineItemView then fills caption, period, cover, delete button and date line
 * from the record. The delete button calls LocalZineManager.deleteLocalZine first and then the
 * optional OnZineDeleteListener. refreshListData swaps the backing list, and the list redraws only
 * after notifyDataSetChanged is called.
 */
package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

import viva.reader.activity.DownloadPage;
import viva.reader.system.ProductConfiguration;
import viva.reader.util.StringUtil;
import viva.util.ImageDownloader;
import viva.util.Log;
import viva.util.download.Download;

import solnorix.reader.R;

public class DownloadListAdapter extends BaseAdapter  {

	private static final String TAG = "CustomExpandableListAdapter";
	private Context context;
	private LayoutInflater inflater;
	private List<Download> data;
	private boolean isEditAble;
	private DownloadPage.LocalZineManager mLocalZineManager;
	private OnZineDeleteListener mOnZineDeleteListener;
	private ImageDownloader mImageDownloader;

	public void setOnZineDeleteListener(OnZineDeleteListener onZineDeleteListener) {
		mOnZineDeleteListener = onZineDeleteListener;
	}
	
	public DownloadListAdapter(Context context, List<Download> localZine,
			DownloadPage.LocalZineManager localZineManager) {
		this.context = context;
		mLocalZineManager = localZineManager;
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		data = localZine;
		
		mImageDownloader = new ImageDownloader(context, ProductConfiguration.getCoverDirectoryPath());

	}

	public Download getItem(int position) {
		// A null or empty list gives null, but an index past the end of a non-empty list still
		// throws from List.get.
		if (null == data || data.isEmpty()) {
			return null;
		}
		return data.get(position);
	}

	public long getItemId(int position) {
		return position;
	}
	

	@Override
	public View getView(int childPosition, View convertView, ViewGroup parent) {
		
		Log.d(TAG, "===============getChildViewgetChildView++++++++"+childPosition);
		Download download = getItem(childPosition);
		if(download == null){
			// Returns a blank placeholder row, which has no local_zine id and so is never reused
			// as a zine row.
			return new View(context);
		}

		//Reuse convertView
		LocalZineHolder holder;
		// The id check rejects recycled views that are not zine rows, such as the blank
		// placeholder, and inflates a fresh one instead.
		if (convertView == null || convertView.getId() != R.id.local_zine) {
			convertView = inflater.inflate(R.layout.local_zine_list_item, null);
			holder = new LocalZineHolder();
			holder.caption = (TextView) convertView.findViewById(R.id.local_zine_caption);
			holder.period = (TextView) convertView.findViewById(R.id.local_zine_period);
			holder.poster = (ImageView) convertView.findViewById(R.id.local_zine_poster);
			holder.date_type = (TextView) convertView.findViewById(R.id.local_zine_date_type);
			holder.last_date = (TextView) convertView.findViewById(R.id.local_zine_date);
			holder.mag_read = (ImageView) convertView.findViewById(R.id.local_zine_read);
			holder.localdeleteView = (Button) convertView.findViewById(R.id.local_zine_list_item_delete);
			convertView.setTag(holder);
		} else {
			holder = (LocalZineHolder) convertView.getTag();
		}
		// Fill in the item view
		if(download != null){
			fillLocalZineItemView(holder,download);
		}
		return convertView;
	}

	public void fillLocalZineItemView(final LocalZineHolder holder, final Download localZine) {
		holder.caption.setText(localZine.getTitle());
		holder.period.setText(localZine.getPeriod());
		// The default cover is set before the async download so a recycled row does not keep
		// showing the previous magazine's cover while the new one loads.
		holder.poster.setImageResource(R.drawable.default_cover);
		mImageDownloader.download(localZine.getCoverUrl(),holder. poster);
		// The edit mode is read at bind time, so after setEditAble changes it the rows update only
		// when they are redrawn.
		holder.localdeleteView.setVisibility(isEditAble? View.VISIBLE : View.GONE);
		
		// The listener is replaced on every bind so it captures the record now shown; the recycled
		// row's old listener would delete the wrong magazine.
		holder.localdeleteView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mLocalZineManager.deleteLocalZine(localZine);
				if (mOnZineDeleteListener != null) {
					mOnZineDeleteListener.onZineDelete(localZine);
				}
			}
		});

		// A last-read time above zero means the magazine has been opened; the row then shows that
		// time, plus the download_xuan badge for magazine type 1 only.
		if(localZine.getLastReadTime()>0){
			holder.date_type.setText(R.string.label_last_read);
			holder.last_date.setText(StringUtil.dateFormat(localZine.getLastReadTime()));
			if(localZine.getMagazineType() == 1) {
				holder.mag_read.setImageResource(R.drawable.download_xuan);
				holder.mag_read.setVisibility(View.VISIBLE);
			} else
				holder.mag_read.setVisibility(View.GONE);

		}else{
			// An unread magazine shows its download time and always the unread badge, which also
			// resets a badge left hidden by a recycled row.
			holder.date_type.setText(R.string.label_download_time);
			holder.last_date.setText(StringUtil.dateFormat(localZine.getDownloadTime()));
			holder.mag_read.setImageResource(R.drawable.unread);
			holder.mag_read.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public int getCount() {
		return null == data ? 0 : data.size();
	}

	
	@Override
	public boolean hasStableIds() {
		// Item ids are just positions, so they shift whenever a magazine is deleted and cannot be
		// stable.
		return false;
	}

	public boolean isEditAble() {
		return isEditAble;
	}

	public void setEditAble(boolean isEditAble) {
		this.isEditAble = isEditAble;
	}

	public void refreshListData(List<Download> localZines) {
		// Only the reference is replaced; the adapter keeps using whatever list it was last given.
		this.data = localZines;
	}
	class LocalZineHolder {
		TextView caption;
		TextView period;
		ImageView poster;
		TextView date_type;
		TextView last_date;
		ImageView mag_read;
		Button localdeleteView;
	}

	public static interface OnZineDeleteListener {
		public void onZineDelete(Download zine);
	}
	
	class TaskHolder {
		ProgressBar download_process;
		TextView download_percent;
		ImageView task_status;
		TextView caption;
		TextView period;
		ImageView taskDeleteView;
	}
}
