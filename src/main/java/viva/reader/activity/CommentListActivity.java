/*
 * Shows the paged comments of one article and lets the user post a new comment. onCreate calls
 * initData to read the magazine and article from the intent extras and wire the input, then
 * CommentTask fetches the first page. Each fetched page fills commentList and sets commentTotal,
 * and the adapter, the scroll listener and the floor numbers all read these. Scrolling to the end
 * of a full page reveals a footer row, and clicking it loads the next batch. Posting runs
 * CommentPostTask, whose success dialog clears the input and reloads page 1. Page-stay durations
 * are reported through JsonUtil on stop and on the close button.
 */
package viva.reader.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

import viva.reader.app.BaseListActivity;
import viva.reader.app.VIVAApplication;
import viva.reader.common.CommonUtils;
import viva.reader.contenthandler.BaseContentHandler;
import viva.reader.meta.CategoryItem;
import viva.reader.meta.Comment;
import viva.reader.meta.JsonBean;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.reader.system.CommentsContentHelper;
import viva.reader.system.Constant;
import viva.reader.system.ProductConfiguration;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.util.Log;

import solnorix.reader.R;

/**
 * @function:评论列表 活动
 *
 */
public class CommentListActivity extends BaseListActivity implements AbsListView.OnScrollListener,View.OnClickListener {
	
	/**
	 * 追踪类
	 */
	private final String LOG_TAG = CommentListActivity.class.getSimpleName();

	private CommentAdapter commentAdapter;
	/**
	 * 评论list
	 */
	private List<Comment> commentList = new ArrayList<Comment>();

	/**
	 * Only ever holds 1, so both the post-success reload and onActivityResult restart from the
	 * first page, and CommentTask then clears the list.
	 */
	private int pageIndex = 1;
	
	/**
	 * 评论数
	 */
	private int commentTotal;

	/**
	 * Holds the last exception from posting so it can be logged after the catch blocks.
	 */
	private Exception err;

	/**
	 * 在文章页面获取的infozine ：期刊信息
	 */
	private ZineInfo zineInfo;
	/**
	 * 在文章页面获取的articleId ：文章ID
	 */
	private String articleID;
	/**
	 * 文章名称
	 */
	private String articleName;

	private CategoryItem categoryItem;

	private CommentsContentHelper commentHelper;

	private static final int DIALOG_SUCCESS_ID = 101;

	private static final int DIALOG_FAILED_ID = 102;
	
	private Context context;
	private EditText userEdit;
	private Button postButton;
	/**
	 * 页面停留时长统计用的起止时间
	 */
	private long start, end;
	
	/**
	 * Resets the stay timer each time the page becomes visible, so the duration reported in onStop
	 * covers only the latest visible stretch.
	 */
	protected void onStart() {
		start = System.currentTimeMillis();
		JsonUtil.ReportPageEnter("0122","0122",null,null,CommentListActivity.this);
		super.onStart();
	};

	/**
	 * Reports leaving with the application's current page id and the stay time in milliseconds.
	 */
	protected void onStop() {
		end = System.currentTimeMillis();
		VIVAApplication va = (VIVAApplication)getApplication();
		JsonUtil.ReportPageLeave( va.getCurShowingPageID(),"0122","0118",""+(end - start),CommentListActivity.this);
		super.onStop();
	};
	protected void onCreate(Bundle savedInstanceState) {
		start = System.currentTimeMillis();
		// The inflater is assigned before the adapter exists because getView inflates every row
		// through it.
		inflater = getLayoutInflater();
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment_list);

		commentAdapter = new CommentAdapter();//创建列表adapter
		CommonUtils.setEmptyClue(getListView(),R.string.no_comment_text);//评论无内容提示文本显示

		setListAdapter(commentAdapter);
		getListView().setOnScrollListener(this);

		this.context = this;
		initData();

		this.getCommentPage(this.pageIndex);// 调取该文章的评论

	}

	private void initData(){
		// 获取期刊信息
		Bundle bundle = this.getIntent().getExtras();
		ImageView close_button = (ImageView)findViewById(R.id.close_common);
		TextView tt = (TextView)findViewById(R.id.common_title_textview);
		tt.setText(bundle.getString("magazinename"));		
		close_button.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The close button reports its own leave event with the elapsed time before
				// finishing.
				end = System.currentTimeMillis();
				Log.d("comment_log", "end:"+end + "   start:"+start);
				JsonBean jb = new JsonBean(ReportType.PAGE_TRACE_LEAVE,"01000002",
						"0118","0122","0118");
				jb.setDuraing(end-start+"");
				JsonUtil.JsonToString(jb, context);
				
				finish();
			}
		});
		// zineInfo is required later by both background tasks. articleID, when present, also sets
		// the title, which falls back to a default string when no name was passed.
		if (bundle != null) {
			zineInfo = (ZineInfo) bundle.getSerializable("zineInfo");// 期刊
			articleID = bundle.getString("articleId");// 文章id
			articleName = bundle.getString("articleName");
		}
		categoryItem = new CategoryItem();
		if (articleID == null) {
			categoryItem.setArticleId(null);
		} else {
			categoryItem.setArticleId(articleID);
			TextView title = (TextView) this.findViewById(R.id.title);
			if(articleName == null){
				title.setText(this.getString(R.string.ad_comment_title));
			}else{
				title.setText(articleName);
			}
		}
		
		userEdit = (EditText) this.findViewById(R.id.comment_list_edittext);
		userEdit.setCursorVisible(false);
		// The 140-character filter caps the input, so the watcher's limit toast fires once the
		// text reaches exactly that length.
		InputFilter[] filters = { new InputFilter.LengthFilter(140) };
		userEdit.setFilters(filters);
		userEdit.setOnClickListener(this);
		postButton= (Button) this.findViewById(R.id.comment_list_postcomment_button);
		postButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 如果评论不为空，则提交评论后更新评论列表
				if (!TextUtils.isEmpty(userEdit.getText().toString()) && userEdit.getText().toString().trim().length()!= 0) {
					// Network availability is checked before anything is reported or sent.
					if (!YoucanClient.networkAble(CommentListActivity.this)) {
						Toast.makeText(CommentListActivity.this,
								R.string.msg_network_failure, Toast.LENGTH_SHORT)
								.show();
						
					} else {
						
						JsonBean jb = new JsonBean(ReportType.UI_ELEMENT_CLICK,
								"01000003",
								"0118","0122",null);
						
						JsonUtil.JsonToString(jb, context);
						
						new CommentPostTask().execute(0);
					}

				} else {
					Toast toast = Toast.makeText(context,
							getString(R.string.tip_notnull_comment), Toast.LENGTH_SHORT);

					toast.show();
				}

			}
		});

		// The button starts disabled, and the watcher below enables it only while the text has
		// non-whitespace content.
		postButton.setEnabled(false);
		postButton.setBackgroundResource(R.drawable.comment_button_no);
		
		userEdit.addTextChangedListener(new TextWatcher() {

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if(!TextUtils.isEmpty(s) && s.toString().trim().length() != 0) {
					
					
					if (userEdit.getText().toString()
							.length() >= 140){ // 防止字符超出提示
						Toast.makeText(CommentListActivity.this,
								R.string.edit_content_limit,
								Toast.LENGTH_SHORT).show();
					}
					postButton.setEnabled(true);
					// The enabled background follows the skin_mode preference; false, which is
					// also the default, selects the day drawable.
					Boolean isNight = PreferenceManager
							.getDefaultSharedPreferences(
									CommentListActivity.this)
							.getBoolean("skin_mode", false);
					if(!isNight){
						postButton
						.setBackgroundResource(R.drawable.comment_button_selector_4_4);
					}else{
						postButton.setBackgroundResource(R.drawable.comment_button_selector_4_4_night);
					}
				}else{
					postButton.setEnabled(false);
					postButton.setBackgroundResource(R.drawable.comment_button_no);
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		});
		
		ListView listView = getListView();
		listView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// 触摸列表时隐藏输入法
				Log.d("CommentListActivity", "ontouch----------------------");
		         InputMethodManager inputMethodManager = 
		                                (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE); 
		         if(inputMethodManager.isActive()){ 
		             inputMethodManager.hideSoftInputFromWindow(userEdit.getWindowToken(), 0); 
		         } 
		         // Returning false leaves the touch unconsumed, so the list still scrolls and
		         // handles clicks after the keyboard is hidden.
		         return false;
			}
			
		});
	}

	/**
	 * 获取评论列表
	 * @param pageIndex 页面号
	 */
	private void getCommentPage(int pageIndex) {
		CommentTask commentTask = new CommentTask();
		commentTask.execute(pageIndex);

		Log.d(LOG_TAG, "refresh comment list and the comment pageIndex is "
				+ pageIndex);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(LOG_TAG, "the requestCode is " + requestCode);
		Log.d(LOG_TAG, "the resultCode is " + resultCode);
		
		// Request code 1 with RESULT_OK restarts at page 1, which makes CommentTask clear the list
		// before adding the fresh rows.
		if (requestCode == 1 && resultCode == RESULT_OK) {
			Log.d(LOG_TAG,
					"refresh comment list after post comment and the pageIndex is "
							+ pageIndex);
			this.pageIndex = 1;
			getCommentPage(this.pageIndex);

		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog dialog;

		switch (id) {

		case DIALOG_SUCCESS_ID:
			AlertDialog.Builder success_dialog = new AlertDialog.Builder(this);
			success_dialog.setIcon(android.R.drawable.ic_dialog_alert);
			success_dialog.setTitle(this.getString(R.string.tip_system_tip));
			success_dialog.setMessage(this.getString(R.string.comment_success));
			// The success dialog cannot be cancelled and its key listener swallows Back, so
			// confirming is the only way out and it always triggers the reload.
			success_dialog.setCancelable(false);
			success_dialog.setPositiveButton(R.string.common_button_confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							case DialogInterface.BUTTON_POSITIVE:
								// when user confirmed ,then ,return.
								InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
								inputMethodManager.hideSoftInputFromWindow(
										userEdit.getWindowToken(),
										InputMethodManager.HIDE_NOT_ALWAYS);
								
								// Clearing the text also fires the watcher, which disables the
								// post button again.
								userEdit.setText("");
								getCommentPage(CommentListActivity.this.pageIndex);
								break;
							default:
								break;
							}
						}
					});
			success_dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					}
					return false;
				}
			});

			dialog = success_dialog.create();

			break;
		case DIALOG_FAILED_ID:

			AlertDialog.Builder failed_dialog = new AlertDialog.Builder(this);
			failed_dialog.setIcon(android.R.drawable.ic_dialog_alert);
			failed_dialog.setTitle(this.getString(R.string.tip_system_tip));
			failed_dialog.setMessage(this.getString(R.string.tip_comment_faild));

			failed_dialog.setPositiveButton(R.string.common_button_confirm,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							
						}
					});
			dialog = failed_dialog.create();

			break;
		default:
			dialog = super.onCreateDialog(id);
			break;
		}
		return dialog;
	}

	/** list showing adapter */
	private LayoutInflater inflater;

	class CommentAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// Counts one extra row for the footer while showFootView is set; for example, 20
			// comments with the footer shown give 21.
			return commentList != null ? showFootView?commentList.size()+1:commentList.size() : 0;
		}
		@Override
		public Object getItem(int position) {
			return null; //not used
		}
		@Override
		public long getItemId(int position) {
			return 0; //not used
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Log.e("**********", "position:"+position+",commentList.size():"+commentList.size());
			// Any position at or beyond the end of commentList is the footer, whose clicks go to
			// the activity's onClick. Rows are inflated fresh rather than reusing convertView.
			if(showFootView && position>=commentList.size()){
				convertView = inflater.inflate(R.layout.footview_more, null);
				convertView.setOnClickListener(CommentListActivity.this);
			}else{
				convertView = inflater.inflate(R.layout.comment_list_item, null);
				Comment comment = commentList.get(position);
				if (comment != null) {
					TextView tvFloor = (TextView) convertView
							.findViewById(R.id.tv_floor_counter);
					 if (comment.id != null) {
						 // Floor numbers count down from the total: with commentTotal 25, position
						 // 0 shows 25 and position 24 shows 1. abs keeps the number non-negative
						 // if positions pass the total.
						 tvFloor.setText(String.valueOf(Math.abs(position-Integer.valueOf(commentTotal).intValue())));	
					 }
					
					TextView tvUserName = (TextView) convertView
							.findViewById(R.id.tvUserName);
					if (comment.userName != null) {
						tvUserName.setText(comment.userName.trim());
					} else {
						tvUserName.setText("Guest");
					}
					TextView tvComment = (TextView) convertView
							.findViewById(R.id.tvComment);
					tvComment
							.setText(comment.content != null ? comment.content
									.trim() : "");
				}
			}
			return convertView;
		}

	}
	private class CommentTask extends AsyncTask<Integer, Integer, List<Comment>> {
		private ProgressDialog pbarLoading;
		int index;

		protected List<Comment> doInBackground(Integer... params) {
			// The index is kept so that onPostExecute knows whether this was the first page.
			this.index = Integer.valueOf(String.valueOf(params[0]));
			// Reads zineInfo from the intent extras. commentTotal is written here on the
			// background thread and later read on the UI thread by the adapter and the scroll
			// listener.
			commentHelper = new CommentsContentHelper(zineInfo.vmagid,
					categoryItem.getArticleId(), Constant.COMMENT_PAGE_SIZE, this.index);
			List<Comment> result = commentHelper.getComments();
			commentTotal = commentHelper.getCommentTotal();
			Log.e("********|", "commentTotal:"+commentTotal);
			return result;
		}

		protected void onPostExecute(List<Comment> result) {
			try {
				if (context != null && pbarLoading != null) {
					this.pbarLoading.dismiss();
				}
				TextView tvCommentError = (TextView) findViewById(R.id.tvCommentError);
				if (result != null && result.size() > 0) {
					// Page 1 replaces the list, and later pages append to it.
					if (this.index == 1) {
						commentList.clear();
					}
					tvCommentError.setText("");
					commentList.addAll(result);
				} else {// else 末尾部分无内容
					// An empty later page keeps the existing rows and clears the message; only a
					// list that is still empty shows the no-comment tip.
					if (commentList != null && commentList.size() > 0) {
						tvCommentError.setText("");
					} else {
						tvCommentError.setText(getString(R.string.tip_no_comment));
					}
				}
				commentAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		protected void onPreExecute() {

			pbarLoading = new ProgressDialog(context);
			pbarLoading.setMessage(getString(R.string.tip_get_comment));
			pbarLoading.setCancelable(true);
			pbarLoading.setCanceledOnTouchOutside(false);
			// Cancelling the loading dialog cancels the task and also closes the whole activity,
			// not just the load.
			pbarLoading.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					CommentTask.this.cancel(true);
					CommentListActivity.this.finish();
					return;
				}

			});
			pbarLoading.show();
		}
	}
	private class CommentPostTask extends AsyncTask<Integer, String, Boolean> {
		ProgressDialog pbarLoading;

		/**
		 * Sends the current input with the user id and article id, parses the XML reply and
		 * returns its success flag. Any of the three caught exceptions is kept in err, logged and
		 * reported as false.
		 */
		protected Boolean doInBackground(Integer... params) {
			try {
				String xml = YoucanClient.submitComment(zineInfo.getVmagid(),
						ProductConfiguration.getUserInfo().user_id, articleID,
						userEdit.getText().toString(),
						null);
				BaseContentHandler baseHandler = CommonUtils
						.parseXml(xml, BaseContentHandler.class);
				return baseHandler.isSuccess();
			} catch (SAXException e) {
				err = e;
			} catch (IOException e) {
				err = e;
			} catch (ParserConfigurationException e) {
				err = e;
			}

			Log.e(LOG_TAG, "post comment error", err);
			return false;
		}
		protected void onPostExecute(Boolean result) {
			this.pbarLoading.dismiss();
			// The result chooses between the success dialog, which triggers a reload, and the
			// failure dialog, whose confirm does nothing else.
			if (result) {

				CommentListActivity.this.showDialog(DIALOG_SUCCESS_ID);
			} else {
				CommentListActivity.this.showDialog(DIALOG_FAILED_ID);
			}
			
		}
		protected void onPreExecute() {
			pbarLoading = new ProgressDialog(context);
			pbarLoading.setMessage(getString(R.string.tip_comment_submiting));
			pbarLoading.setCancelable(true);
			pbarLoading.setCanceledOnTouchOutside(false);
			pbarLoading
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						// Cancelling the submit dialog also finishes the activity.
						public void onCancel(DialogInterface dialog) {
							CommentPostTask.this.cancel(true);
							finish();
						}
					});
			pbarLoading.show();
		}
	}
	/**
	 * Set by the scroll listener and cleared when the footer is clicked; getCount and getView read
	 * it to add or drop the footer row.
	 */
	private boolean showFootView = false;
	/**
	 * One past the last visible position, updated on every scroll callback.
	 */
	int lastItem;
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {				
		lastItem = firstVisibleItem + visibleItemCount;
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		Log.e("**********", "lastItem:"+lastItem+",commentAdapter.getCount():"+commentAdapter.getCount()+",commentTotal:"+commentTotal+",scrollState:"+scrollState);
		// The footer appears only when scrolling stops with the last row visible, fewer rows
		// loaded than commentTotal, and at least one full page loaded. For example, with 20 rows
		// loaded, lastItem 20 and commentTotal 45, it shows if COMMENT_PAGE_SIZE is at most 20.
		if(lastItem >= commentAdapter.getCount() && lastItem < commentTotal && commentAdapter.getCount()>= Constant.COMMENT_PAGE_SIZE && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
			showFootView = true;
			commentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		// The footer is matched by the R.id.more id. showFootView is cleared first, so getCount is
		// the comment count and the index passed is that count plus one; for example, 20 loaded
		// comments request index 21.
		if(v.getId() == R.id.more){
			showFootView = false;
			CommentListActivity.this
					.getCommentPage(commentAdapter.getCount() + 1);
		}else if(v.getId() == R.id.comment_list_edittext){
			// The cursor stays hidden until the input is tapped.
			userEdit.setCursorVisible(true);
		}
		
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == 3) {// home键
			// Only reports a click event for this key; the base class still handles the key
			// normally.
			JsonBean jBean = new JsonBean(ReportType.UI_ELEMENT_CLICK,
					"01300007", null, "0122", null);
			JsonUtil.JsonToString(jBean, CommentListActivity.this);
		}
		return super.onKeyUp(keyCode, event);
	}
}
