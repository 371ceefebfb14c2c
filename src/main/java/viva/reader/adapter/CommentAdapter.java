package viva.reader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

import viva.reader.meta.Comment;

import solnorix.reader.R;

/**
 * 
 * Comment List Adapter
 * 
 */
public class CommentAdapter extends ArrayAdapter<Comment> {


	public CommentAdapter(Context context, List<Comment> objects) {
		super(context, R.layout.comment_list_item, objects);
	}
	
	/**
	 * A recycled row is reused as is. It is assumed to be a RelativeLayout inflated from
	 * comment_list_item.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Comment comment = getItem(position);
		RelativeLayout commentView = (RelativeLayout) convertView;
		// no view to reuse, inflate a new one
		if (commentView == null) {
			LayoutInflater inflater = (LayoutInflater) getContext()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			 commentView = (RelativeLayout) inflater.inflate(
					R.layout.comment_list_item, null, false);
		}
		//楼层数显示
		TextView counter = (TextView) commentView
				.findViewById(R.id.tv_floor_counter);
		// When id is null the text is cleared, so a reused row shows no floor number.
		if(comment.id!=null){
			counter.setText(comment.id);
		}else{
			counter.setText("");
		}
		//用户名显示
		TextView tvUserName = (TextView) commentView
				.findViewById(R.id.tvUserName);
		// set author
		if(comment.userName!=null){
			tvUserName.setText(comment.userName);
		}else{
			// A null user name is shown as "Guest".
			tvUserName.setText("Guest");
		}
		// set comment
		TextView tvComment = (TextView) commentView
				.findViewById(R.id.tvComment);
		tvComment.setText(comment.content);
		return commentView;
	}
}
