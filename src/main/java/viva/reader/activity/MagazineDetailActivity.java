/*
 * Shows the detail screen for one magazine issue taken from the launching Intent, with a detail
 * tab and a recommendations tab that holds two galleries of related and earlier issues. onCreate
 * reads the zine, category and both recommendation lists from extras, then initDetailViews fills
 * in the text and poster and wires the read, download, subscribe and close actions. The poster,
 * read, download, subscribe and gallery-item handlers each check the network first and show a
 * toast if it is unavailable. The subscription state is held in type, recomputed from OrderHelper
 * by resetType and shown as the order label's text. Page enter, page leave and clicks are reported
 * through JsonUtil under page id "0117".
 */
package viva.reader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.List;

import viva.reader.SplashActivity;
import viva.reader.app.BaseFragmentActivity;
import viva.reader.app.VIVAApplication;
import viva.reader.common.CommonUtils;
import viva.reader.common.MenuAction;
import viva.reader.meta.JsonBean;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.reader.service.ReportService;
import viva.reader.system.BookMarkHelper;
import viva.reader.system.OrderHelper;
import viva.reader.system.ProductConfiguration;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.util.ImageDownloader;
import viva.util.Log;
import viva.util.database.SQLiteHelper;
import viva.util.download.DownloadManager;

import solnorix.reader.R;

public class MagazineDetailActivity extends BaseFragmentActivity implements OnClickListener {
	private static final String TAG = MagazineDetailActivity.class.getName();
	private static final int DIALOG_PROGRESS = 333;
	private ZineInfo zine;
	private int type;//0未订阅，1已订阅
	/**
	 * Stays -1 in this class; it is the position handed to MenuAction.readZine when reading starts
	 * without a bookmark or the bookmark is declined.
	 */
	private int index_category = -1;
	public TextView rlOder;
	private OrderHelper orderHelper;
	/**
	 * Shared by the poster and every ImageAdapter cell, all saving covers under the configured
	 * cover directory.
	 */
	ImageDownloader mImageDownloader;
	
	private SQLiteHelper sqlHelper; //数据库操作句柄
	private Gallery rg;
	private Gallery pre_rg;
	String categoryName;
	String relativeName;
	List<ZineInfo> relativeZineList = null; //相关推荐
	List<ZineInfo> preRelativeZineList = null; //往期推荐
	String rating_record = ""; 
	File record_file;
	/**
	 * Taken from the "fromsource" extra; when true, doFinish brings SplashActivity to the front
	 * before this screen finishes.
	 */
	private boolean fromODP = false;
	
	private int rgtempIndex = 0;
	private int prgtempIndex = 0;
	private boolean isFirstTimeSelect = true;
	
	private Button magazineDetailButton;
	private Button magazineRelateButton;
	private RelativeLayout magazineDetailView;
	private LinearLayout RelateView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mImageDownloader = new ImageDownloader(this, ProductConfiguration.getCoverDirectoryPath());
		Log.d("MagazintDetail", "onCreate");
		setContentView(R.layout.magazine_detail);
		sqlHelper = SQLiteHelper.getInstance(this);
		Intent intent = getIntent();
		
		fromODP = intent.getBooleanExtra("fromsource", false);
		zine = (ZineInfo) intent.getSerializableExtra("zine");
		categoryName = intent.getStringExtra("category");
		relativeName = intent.getStringExtra("relative_name");
		//relativeZineList是相关推荐列表,preRelativeZineList往期推荐
		relativeZineList = (List<ZineInfo>) intent.getSerializableExtra("relative_zine_list");
		preRelativeZineList = (List<ZineInfo>) intent.getSerializableExtra("pre_recomment_list");
		Log.d("MagazintDetail", "ZineInfo:" + zine);
		Log.d("MagazintDetail", "categoryName:" + categoryName);
		Log.d("MagazintDetail", "relativeName:" + relativeName + " preRelativeZineList==" + (preRelativeZineList==null));
		initDetailViews();
		// The detail-view report is sent only when a zine arrived in the Intent.
		if (zine != null) {
			ReportService.reportMagDetail(zine.vmagid);
		}
		
	}
	@Override
	protected void onRestart() {
		Log.d("-------MagazineDetailActivity--------", "onRestart");
		// Subscription may have changed on another screen, so the label is recomputed whenever
		// this screen comes back.
		restoreBackgroundResourceByType();
		super.onRestart();
	}
	/**
	 * Returns early until initDetailViews has created orderHelper and rlOder, and again after
	 * freeMemory clears orderHelper; otherwise it refreshes type and sets the label from it.
	 */
	public void restoreBackgroundResourceByType(){
		if(orderHelper==null||rlOder==null){
			return;
		}
		resetType();
			
		if(type==1){//已订阅
			
			rlOder.setText(R.string.oder_cancel);
		}else{//未订阅
			
			rlOder.setText(R.string.oder);
		}
	}
   /**
    * Uses the argument rather than the type field and leaves the field unchanged.
    */
   public void setOrderButtonBackgoundByType(int type){
	    Log.d(getClass().getSimpleName(),"setOrderButtonBackgoundByType====="+type);
		if(type==1){//已订阅
	    	Log.d(getClass().getSimpleName(),"setOrderButtonBackgoundByType====="+type);
			rlOder.setText(R.string.oder_cancel);
		}else{//未订阅
			rlOder.setText(R.string.oder);
		}
   }
	private void initDetailViews() {
		Log.e("categoryName",categoryName);
		TextView title = (TextView) findViewById(R.id.common_title_textview);
		     ImageView close_btn = (ImageView)findViewById(R.id.close_common);
		TextView period = (TextView) findViewById(R.id.detail_subtitle);
		
		magazineDetailButton = (Button)findViewById(R.id.magazine_detail_button);
		magazineRelateButton = (Button)findViewById(R.id.magazine_detail_relate_button);
		magazineDetailButton.setOnClickListener(this);
		magazineRelateButton.setOnClickListener(this);
		// The detail tab starts selected, so onClick ignores taps on it until the other tab has
		// been chosen.
		magazineDetailButton.setSelected(true);
		magazineDetailView = (RelativeLayout)findViewById(R.id.magazine_detail_full_container_view);
		RelateView = (LinearLayout)findViewById(R.id.magazine_detail_relate_container);
		
		title.setText(zine.brandname);
		period.setText(zine.period);
		TextView likePV = (TextView) findViewById(R.id.detail_collect);
		likePV.setText(getResources().getText(R.string.magazine_detail_like)+zine.collect);
		
		ImageView image = (ImageView) findViewById(R.id.magazine_detail_poster);
		
		//先加载高清图，找不到后加载低清图
		mImageDownloader.download((zine.mimg!=null&&!(TextUtils.isEmpty(zine.mimg)))?zine.mimg:zine.img, image);
		
		image.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!YoucanClient.networkAble(MagazineDetailActivity.this)) {
					Toast.makeText(MagazineDetailActivity.this,
									R.string.msg_network_failure,Toast.LENGTH_SHORT).show();
					return;
				}
				// A bookmark page above 0 means a saved reading position, so the user is asked
				// whether to resume; otherwise the issue opens directly with index_category.
				currentPage = BookMarkHelper.searchOrderItem(zine.vmagid,MagazineDetailActivity.this);
				if (currentPage > 0) {
					
					showBookMarkDialog();
					// The two branches differ only in the last argument ("0118" or "0119"), so the
					// report tells the bookmark path apart from a direct read.
					JsonBean jb=new JsonBean(ReportType.UI_ELEMENT_CLICK,"01170004",null,getPageID(),"0118");
					jb.setItem_id(zine.vmagid);
					JsonUtil.JsonToString(jb,MagazineDetailActivity.this);
				}else{
					MenuAction.readZine(MagazineDetailActivity.this,zine,index_category);
					JsonBean jb=new JsonBean(ReportType.UI_ELEMENT_CLICK,"01170004",null,getPageID(),"0119");
					jb.setItem_id(zine.vmagid);
					JsonUtil.JsonToString(jb,MagazineDetailActivity.this);
				}
			}
		});
		
		close_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other reports, the close click carries the application's currently
				// showing page id as its first page argument.
				JsonBean jb=new JsonBean(ReportType.UI_ELEMENT_CLICK,"01170001",((VIVAApplication)getApplication()).getCurShowingPageID(),getPageID(),null);
				JsonUtil.JsonToString(jb,MagazineDetailActivity.this);
				doFinish();
			}
		});
		
		TextView pv = (TextView) findViewById(R.id.browse_count);
		pv.setText(String.valueOf(getResources().getText(R.string.browse_count))+CommonUtils.integerToShortString(zine.visitedCount));
		
		TextView desc = (TextView) findViewById(R.id.magazine_desc);
		String zineDescrition = zine.desc;
		desc.setText(zine.desc);
		Log.d("MagazineDetailActivity","zineDescrition="+zineDescrition);

		TextView size = (TextView) findViewById(R.id.magazine_size);
		size.setText(getText(R.string.magazine_size) + zine.getSize());

		// Repeats the poster's logic exactly but reports under its own element code.
		findViewById(R.id.read).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!YoucanClient.networkAble(MagazineDetailActivity.this)) {
					Toast.makeText(MagazineDetailActivity.this,
									R.string.msg_network_failure,Toast.LENGTH_SHORT).show();
					return;
				}
				currentPage = BookMarkHelper.searchOrderItem(zine.vmagid,MagazineDetailActivity.this);
				if (currentPage > 0) {
					showBookMarkDialog();
					JsonBean jb=new JsonBean(ReportType.UI_ELEMENT_CLICK,"01170002",null,getPageID(),"0118");
					jb.setItem_id(zine.vmagid);
					JsonUtil.JsonToString(jb,MagazineDetailActivity.this);
				}else{
				MenuAction.readZine(MagazineDetailActivity.this,zine,index_category);
				JsonBean jb=new JsonBean(ReportType.UI_ELEMENT_CLICK,"01170002",null,getPageID(),"0119");
				jb.setItem_id(zine.vmagid);
				JsonUtil.JsonToString(jb,MagazineDetailActivity.this);
				}
			}
		});

		findViewById(R.id.download).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!YoucanClient.networkAble(MagazineDetailActivity.this)) {
					Toast.makeText(MagazineDetailActivity.this,
									R.string.msg_network_failure,Toast.LENGTH_SHORT).show();
					return;
				}
				// When CommonUtils.forecastFreeSpace returns less than 18, a no-space toast is
				// shown and no download starts.
				if (CommonUtils.forecastFreeSpace(MagazineDetailActivity.this) < 18) {
					Toast.makeText(MagazineDetailActivity.this,
							R.string.tip_no_space, Toast.LENGTH_SHORT).show();
				} else {
					// 已下载过就不能再下
					DownloadManager dm = DownloadManager.getInstance(MagazineDetailActivity.this);
					// A finished download of this vmagid is not queued again; only a toast is
					// shown.
					boolean isFinish = dm.isFinishDownload(zine.vmagid);
					if (isFinish) {
						Toast.makeText(MagazineDetailActivity.this, R.string.msg_mag_finish_local, Toast.LENGTH_SHORT).show();
					} else {
						// 普通下载
						MenuAction.magDownload(MagazineDetailActivity.this,zine,zine.img);
						JsonBean jb=new JsonBean(ReportType.UI_ELEMENT_CLICK,"01170008",null,getPageID(),null);
						jb.setItem_id(zine.vmagid);
						JsonUtil.JsonToString(jb,MagazineDetailActivity.this);
					}
				}
			}
		});

		rlOder = (TextView) findViewById(R.id.order);
		// orderHelper must exist before resetType, which dereferences it;
		// restoreBackgroundResourceByType then calls resetType again before setting the label.
		orderHelper = new OrderHelper(this);
		resetType();
		restoreBackgroundResourceByType();
		rlOder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!YoucanClient.networkAble(MagazineDetailActivity.this)) {// 判断网络连接是否正常
					Toast.makeText(MagazineDetailActivity.this,
									R.string.msg_network_failure,
									Toast.LENGTH_SHORT).show();
					return;
				}
				// The 50-brand cap is checked only when the label reads oder_now; in that case no
				// order is sent.
				if(rlOder.getText().toString().equals(getString(R.string.oder_now))
						&& sqlHelper.getSubscribeBrandNum()>=50){
					Toast.makeText(MagazineDetailActivity.this,
									R.string.can_not_subscribe_more,
									Toast.LENGTH_SHORT).show();
					return;
				}
				// type is refreshed just before use, so the report code and orderMaga see the
				// stored state (1 subscribed, 0 not); the label itself is not changed here and is
				// reset on the next onResume or onRestart.
				resetType();
				if(type==1){
					JsonBean jb=new JsonBean(ReportType.UI_ELEMENT_CLICK,"01170006",null,getPageID(),null);
					jb.setItem_id(zine.vmagid);
					JsonUtil.JsonToString(jb,MagazineDetailActivity.this);
				}
				else{
					JsonBean jb=new JsonBean(ReportType.UI_ELEMENT_CLICK,"01170005",null,getPageID(),null);
					jb.setItem_id(zine.vmagid);
					JsonUtil.JsonToString(jb,MagazineDetailActivity.this);
				}
				orderHelper.orderMaga(zine.brandid,type);
			}
		});
		rg = (Gallery) findViewById(R.id.relationGallery);
		pre_rg = (Gallery) findViewById(R.id.pre_relationGallery);
		
		// Both selection listeners are empty; only item clicks act on the galleries.
		rg.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		
		pre_rg.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		
		rg.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v,
							int position, long id) {
						if (!YoucanClient.networkAble(MagazineDetailActivity.this)) {
							Toast.makeText(MagazineDetailActivity.this,
											R.string.msg_network_failure,Toast.LENGTH_SHORT).show();
							return;
						}

						// The zine field is replaced by the tapped recommendation before this
						// screen hands over to SmoothActivity and finishes.
						zine = (ZineInfo) parent.getItemAtPosition(position);
						String pid="xiangguantuijian";
						SmoothActivity.invoke(MagazineDetailActivity.this,zine.vmagid,pid,position);
						JsonBean jborder=new JsonBean(ReportType.UI_ELEMENT_CLICK,"01170009",null,"0117","0117");
						jborder.setItem_id(zine.vmagid);
						JsonUtil.JsonToString(jborder,MagazineDetailActivity.this);
						MagazineDetailActivity.this.finish();
					}
				});
				
		pre_rg.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
						if (!YoucanClient.networkAble(MagazineDetailActivity.this)) {
							Toast.makeText(MagazineDetailActivity.this,
									R.string.msg_network_failure,Toast.LENGTH_SHORT).show();
							return;
						}
						// Same flow as the related gallery, differing only in the pid and report
						// code.
						zine = (ZineInfo) parent.getItemAtPosition(position);
						String pid="wangqituijian";
						SmoothActivity.invoke(MagazineDetailActivity.this,zine.vmagid,pid,position);
						JsonBean jborder=new JsonBean(ReportType.UI_ELEMENT_CLICK,"01170010",null,"0117","0117");
						jborder.setItem_id(zine.vmagid);
						JsonUtil.JsonToString(jborder,MagazineDetailActivity.this);
						MagazineDetailActivity.this.finish();
					}
				});
		
   }
   /**
    * true from OrderHelper.searchOrderItem for the zine's brand gives 1, false gives 0; both
    * orderHelper and zine must be non-null.
    */
   private void resetType(){
		if (orderHelper.searchOrderItem(zine.brandid)) {
				type = 1;
		} else {
				type = 0;
		}
	} 
	@Override
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progressDialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			break;
		default:
			progressDialog = null;
			break;
		}
		return progressDialog;
	}

	/**
	 * All three invoke overloads forward their arguments to SmoothActivity.invoke unchanged.
	 */
	public static void invoke(Activity activity,String vmagid,String pid,int position,boolean source){
		SmoothActivity.invoke(activity, vmagid,pid, position, source);
	}
	public static void invoke(Activity activity,String vmagid,String pid,int position){
		SmoothActivity.invoke(activity, vmagid,pid, position);
	}
	public static void invoke(Activity activity,String vmagid,String pid,int position,String topicId,String blockId,String source){
		SmoothActivity.invoke(activity, vmagid,pid, position, topicId, blockId,  source);
	}

	@SuppressWarnings("deprecation")
	private int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		return display.getWidth();
	}
	/**
	 * Written by the poster and read handlers just before showBookMarkDialog, and read by its
	 * confirm button.
	 */
	private int currentPage;
	/**
	 * The dialog cannot be dismissed without a choice: confirm resumes at currentPage and then
	 * switches to the recommendations tab, while cancel opens the issue with index_category.
	 */
	private void showBookMarkDialog() {
		AlertDialog.Builder dialog = new AlertDialog.Builder(this);
		dialog.setTitle(""); 
		dialog.setMessage(getText(R.string.book_mark_info));
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.common_button_confirm,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Log.d("MagazineDetailActivity", "currentPage="+currentPage);
			   MenuAction.readZine(MagazineDetailActivity.this, zine,currentPage);
			   showRelateLabel();
			}
		});
		dialog.setNegativeButton(R.string.common_button_cancel,new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			   MenuAction.readZine(MagazineDetailActivity.this, zine,index_category);
			}
		});
		dialog.create().show();
	}
	private void doFinish(){
		// When opened with "fromsource", SplashActivity is started with FLAG_ACTIVITY_CLEAR_TOP so
		// that leaving this screen lands back on it.
		if (fromODP) {
			Intent intent = new Intent(MagazineDetailActivity.this,
					SplashActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			MagazineDetailActivity.this.startActivity(intent);
		}
		finish();
	}
	@Override
	public void onBackPressed() {
		// Back behaves like the close button but sends no click report.
		doFinish();
	}
	@Override
	protected void onDestroy() {
		Log.d("MagazineDetailActivity", "onDestroy");
		freeMemory();
		super.onDestroy();
	}
	/**
	 * After this runs, restoreBackgroundResourceByType returns early because orderHelper is null.
	 */
	private void freeMemory(){
		zine = null;
		rg = null;
		pre_rg = null;
		record_file = null;
		relativeZineList = null;
		preRelativeZineList = null;
		orderHelper = null;
	}
	@Override
	protected void onResume() {
		// A fresh OrderHelper replaces the one made in initDetailViews before the label is
		// recomputed.
		orderHelper = new OrderHelper(this);
		resetType();
		restoreBackgroundResourceByType();
		super.onResume();
	}
	/**
	 * Feeds a Gallery with at most the first five covers of a list.
	 */
	private class ImageAdapter extends BaseAdapter {
		private Context mContext;
		private List<ZineInfo> zineInfoList = null;

		public ImageAdapter( Context c,  List<ZineInfo> zineList) {
			this.mContext = c;
			// A list of 8 shows items 0 to 4, a list of 3 shows all 3, and an empty list gives a
			// count of 0.
			this.zineInfoList = zineList.subList(0, Math.min(zineList.size(), 5));
		}

		@Override
		public int getCount() {
			return zineInfoList.size();
		}

		@Override
		public Object getItem(int position) {
			return zineInfoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView itemView;
			if (convertView != null) {
				itemView = (ImageView) convertView;
			}else{
				itemView = (ImageView)LayoutInflater.from(mContext).inflate(R.layout.template06_item, null, false);
			}
			ZineInfo zine = zineInfoList.get(position);
			// The placeholder is set first so a recycled cell does not keep showing the previous
			// cover while the new one loads.
			itemView.setImageResource(R.drawable.default_item_cover);
			mImageDownloader.download(zine.img, itemView);
			
			// Three cells share the width minus 55 and are 1.3 times as tall; on a 720-wide
			// display that is (720 - 55) / 3 = 221 wide and (int)(221 * 1.3) = 287 high.
			int aWidth=(getScreenWidth() - 55) / 3;
			int aHight= (int) (aWidth*1.3);
			itemView.setLayoutParams(new Gallery.LayoutParams(aWidth,aHight));
			return itemView;
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.magazine_detail_button:
			if(!magazineDetailButton.isSelected()){
				showMagazineDetail();
			}
			break;
		case R.id.magazine_detail_relate_button:
			if(!magazineRelateButton.isSelected()){
				showRelateLabel();
			}
			break;
		default:
			break;
		}
	}
	private void showRelateLabel(){
		magazineDetailButton.setSelected(false);
		magazineRelateButton.setSelected(true);
		magazineDetailView.setVisibility(View.GONE);
		RelateView.setVisibility(View.VISIBLE);
		// New adapters are built each time this tab is shown, so the galleries always reflect the
		// current lists.
		ImageAdapter imAdapter = new ImageAdapter(this, relativeZineList);
		rg.setAdapter(imAdapter);
		if(imAdapter.getCount()==0){
			CommonUtils.setEmptyClue(rg, R.string.no_magazine);
		}
		// With two or more covers the second is selected, and since Gallery centers the selected
		// item, the first shows to its left.
		if(imAdapter.getCount()>1){
			rg.setSelection(1);
		}
		ImageAdapter pre_recomment = new ImageAdapter(this, preRelativeZineList);
		pre_rg.setAdapter(pre_recomment);
		if(pre_recomment.getCount()==0){
			CommonUtils.setEmptyClue(pre_rg, R.string.no_magazine);
		}
		if(pre_recomment.getCount()>1){
			pre_rg.setSelection(1);
		}
	}
	private void showMagazineDetail(){
		magazineDetailButton.setSelected(true);
		magazineRelateButton.setSelected(false);
		magazineDetailView.setVisibility(View.VISIBLE);
		RelateView.setVisibility(View.GONE);
	}
	@Override
	protected void onStop() {
		// Page leave reports this page as both ids, with the duration measured by the base class.
		JsonUtil.ReportPageLeave(getPageID(),getPageID(),null,String.valueOf(getPageTimeDuration()),this);
		super.onStop();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Result code 0 is Activity.RESULT_CANCELED; in that case the screen switches to the
		// recommendations tab.
		if(resultCode==0){
			magazineDetailButton.setSelected(false);
			magazineRelateButton.setSelected(true);
			showRelateLabel();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	@Override
	public String getPageID() {
		// The same id is written literally as "0117" in the gallery click reports.
		return "0117";
	}
	@Override
	protected void onStart() {
		JsonUtil.ReportPageEnter(getPageID(),null,null,null,this);
		super.onStart();
	}
}
