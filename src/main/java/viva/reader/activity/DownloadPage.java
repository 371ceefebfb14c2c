/*
 * Runs the downloads screen: a header of in-progress download rows above a list of completed
 * magazines, with edit, sort-by-time and sort-by-name buttons. The host calls onResume and
 * onPause. These reload both lists from DownloadManager and register or unregister a
 * DownloadMsgReceiver, whose callbacks update header rows and move finished tasks into the
 * completed list. Opening a completed item either goes to MenuAction.readZine, sometimes after a
 * bookmark prompt, or, for magazine type 1, extracts its zip on an AsyncTask before starting an
 * external viewer. Most methods use tasks and localZines directly, so doResume must run first.
 */
package viva.reader.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import viva.reader.adapter.DownloadListAdapter;
import viva.reader.common.CommonUtils;
import viva.reader.common.MenuAction;
import viva.reader.meta.JsonBean;
import viva.reader.net.YoucanClient;
import viva.reader.shelf.LocalZineHelper;
import viva.reader.system.BookMarkHelper;
import viva.reader.system.ItemClickToCheckUpdateListener;
import viva.reader.system.ProductConfiguration;
import viva.reader.system.ZineCoverHelper;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.reader.util.StringUtil;
import viva.reader.vme.LifeCycleChangedObserver;
import viva.util.ImageDownloader;
import viva.util.Log;
import viva.util.download.Download;
import viva.util.download.DownloadManager;
import viva.util.download.DownloadMsgReceiver;
import viva.util.download.DownloadUpdater;

import solnorix.reader.R;

/**
 * One instance handles list clicks, adapter delete callbacks, download broadcasts and button
 * clicks, so every path works on the same tasks, localZines and header views.
 */
public class DownloadPage implements AdapterView.OnItemClickListener, DownloadListAdapter.OnZineDeleteListener, DownloadUpdater,
View.OnClickListener,LifeCycleChangedObserver{

	private static final String TAG = DownloadPage.class.getSimpleName();
	
	private static final int TYPE_SORT_BY_TIME = 0;
	private static final int TYPE_SORT_BY_NAME = 1;

	/**
	 * Remembered so that onDownloadFinish re-sorts with the user's last choice. doResume sets it
	 * again from whichever sort button is selected.
	 */
	private int mSortType = TYPE_SORT_BY_TIME;
	
	/**
	 * Set only when the context is a HomeFragmentActivity. Otherwise it stays null and onItemClick
	 * skips the update check.
	 */
	private ItemClickToCheckUpdateListener updateListener;

	private Context mContext;

	private Button editButton;
	
	/**
	 * Passed to the adapter as well, so deletions from the list and from this page use the same
	 * helper.
	 */
	private LocalZineManager mLocalZineManager;
	
	public ListView listView;
	public DownloadListAdapter adapter;

	private LinearLayout mHeaderView;
	/**
	 * In-progress downloads. Child i of mHeaderView is the row for tasks.get(i), and every add,
	 * remove and index lookup keeps that pairing.
	 */
	private List<Download> tasks;
	/**
	 * Completed downloads shown in the list. Later changes are made in place and followed by
	 * notifyDataSetChanged.
	 */
	private List<Download> localZines;

	private TextView downloadCounter;
	private View mLayout;
	public Button mButtonSortTime, mButtonSortName;

	/**
	 * Inflates the layout and wires the buttons and list once. The list has no data until doResume
	 * runs. The flag only preselects a sort button, and doResume reads that selection to choose
	 * the comparator.
	 */
	public DownloadPage(Context context,boolean orderByNameSelected) {
		if(context instanceof HomeFragmentActivity){
			updateListener = (ItemClickToCheckUpdateListener)context;
		}
		mContext = context;
		Log.d(getClass().getSimpleName(), "orderByNameSelected===="
				+ orderByNameSelected);
		mLocalZineManager = new LocalZineManager(mContext);

		mLayout = View.inflate(mContext, R.layout.download_page_layout, null);

		// 编辑按钮
		editButton = (Button) mLayout.findViewById(R.id.download_layout_edit_button);

		// 排序
		mButtonSortTime = (Button) mLayout.findViewById(R.id.download_layout_sort_time);
		mButtonSortName = (Button) mLayout.findViewById(R.id.download_layout_sort_name);
		
		if (orderByNameSelected) {
			mButtonSortTime.setSelected(false);
			mButtonSortName.setSelected(true);
		} else {
			mButtonSortTime.setSelected(true);
			mButtonSortName.setSelected(false);
		}

		editButton.setOnClickListener(this);
		mButtonSortTime.setOnClickListener(this);
		mButtonSortName.setOnClickListener(this);

		downloadCounter = (TextView) mLayout.findViewById(R.id.down_text);
		listView = (ListView) mLayout.findViewById(R.id.listview);
		adapter = new DownloadListAdapter(mContext, null, mLocalZineManager);
		adapter.setOnZineDeleteListener(this);

		mHeaderView = (LinearLayout) View.inflate(mContext,
				R.layout.download_list_head, null);
		// Added before setAdapter. The header takes list position 0, so onLocalZineClick subtracts
		// one to get an index into localZines.
		listView.addHeaderView(mHeaderView);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * A new instance is made by each registerReceiver call. onPause unregisters the current one.
	 */
	DownloadMsgReceiver downloadMsgReceiver;

	@Override
	public void onResume() {
		Log.d(TAG,"onResume"+adapter.isEditAble());
		doResume();
	}
	
	/**
	 * Reloads both lists, leaves edit mode, rebuilds the counter and header, then refreshes the
	 * adapter. The receiver is registered only after tasks and localZines are loaded, because its
	 * callbacks read them.
	 */
	public void doResume() {
		tasks = DownloadManager.getInstance(mContext).getDownloadListByTime();
		// Status 103 is the status finishTask gives a task when it moves into localZines.
		localZines = DownloadManager.getInstance(mContext).getDownloadListByStatus((byte) 103);
		if(mButtonSortName.isSelected()){
			mSortType = TYPE_SORT_BY_NAME;
			Collections.sort(localZines, new NameComparetor());
		}else{
			mSortType = TYPE_SORT_BY_TIME;
			Collections.sort(localZines, new TimeComparetor());
		}
		
		// Every resume turns edit mode off, so delete buttons start hidden again.
		adapter.setEditAble(false);
		editButton.setSelected(false);
		mButtonSortName.setEnabled(true);
		mButtonSortTime.setEnabled(true);
		
		updateCounter();

		refreshListHeader();
		
		adapter.refreshListData(localZines);
		adapter.notifyDataSetChanged();
		
		setEditButtonEnable();

		registerReceiver();
		
		setHitVisablity();
	}
	
	@Override
	public void onPause() {
		Log.d(TAG,"onPause");
		unRegisterReceiver();
	}

	/**
	 * Sorts tasks oldest first and rebuilds one row per task in that order, keeping header child i
	 * matched to tasks.get(i). A null tasks list leaves the header unchanged.
	 */
	public void refreshListHeader() {

		if (tasks != null) {
			mHeaderView.removeAllViews();
			Collections.sort(tasks, new TaskComparetor());
			for (Download task : tasks) {
				mHeaderView.addView(getTaskView(task));
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Edit toggles delete mode on the list and header and disables sorting while it is on. The
		// sort buttons act only outside edit mode; each one re-sorts and reports a UI click event
		// through JsonUtil.
		switch (v.getId()) {
		case R.id.download_layout_edit_button:
			// Example: with 0 tasks, 0 local zines and edit mode off, the click is ignored. If
			// edit mode is already on, the click still falls through and turns it off.
			if(tasks !=null && tasks.size() <=0 && localZines != null&& localZines.size()<=0  && !adapter.isEditAble()){
				break;
			}
			if(adapter.isEditAble()){
				editButton.setSelected(false);
				adapter.setEditAble(false);
				mButtonSortName.setEnabled(true);
				mButtonSortTime.setEnabled(true);
				editDownloadListHeaderView(false);
				adapter.notifyDataSetChanged();
			}else{
				editButton.setSelected(true);
				adapter.setEditAble(true);
				mButtonSortName.setEnabled(false);
				mButtonSortTime.setEnabled(false);
				adapter.notifyDataSetChanged();
				editDownloadListHeaderView(true);
			}
			break;
		case R.id.download_layout_sort_time:
			if(adapter == null || !adapter.isEditAble()){
				mSortType = TYPE_SORT_BY_TIME;
				mButtonSortTime.setSelected(true);
				mButtonSortName.setSelected(false);
				sortLocalZinesView(TYPE_SORT_BY_TIME);
				JsonBean jb= new JsonBean(ReportType.UI_ELEMENT_CLICK,"01080001",null,"0108","0108");
				JsonUtil.JsonToString(jb, mContext);
			}
			break;
		case R.id.download_layout_sort_name:
			if(adapter == null || !adapter.isEditAble()){
			mSortType = TYPE_SORT_BY_NAME;
			mButtonSortTime.setSelected(false);
			mButtonSortName.setSelected(true);
			sortLocalZinesView(TYPE_SORT_BY_NAME);
			JsonBean jbname= new JsonBean(ReportType.UI_ELEMENT_CLICK,"01080002",null,"0108","0108");
			JsonUtil.JsonToString(jbname, mContext);
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Picks the destination path by storage (sd card or phone) and by whether the magazine type is
	 * 1, then queues the download. The result byte chooses a centered toast: 0, 1 and 2 each have
	 * their own string, and any other value shows nothing. A zine with a null id is ignored.
	 */
	public static void addTask(Activity activity, Download zine, String imgUrl) {
		if (zine.getId() != null) {
			if (ProductConfiguration.sdcardEnable()) {
				if (zine.getMagazineType() == 1) {
					zine.setDestUri(CommonUtils.getZinePathById(zine.getId(),
							zine.getMagazineType()));
				}
				else {
					zine.setDestUri(CommonUtils.getZinePathById(zine.getId()));
				}
			} else {
				if (zine.getMagazineType() == 1) {
					zine.setDestUri(CommonUtils.getPhoneZinePathById(
							zine.getId(), zine.getMagazineType()));
				}
				else {
					zine.setDestUri(CommonUtils.getPhoneZinePathById(zine
							.getId()));
				}
			}

			byte result = DownloadManager.getInstance(activity).addDownload(
					zine, false);
			Toast toast = null;

			switch (result) {
			case 0:
				toast = Toast.makeText(activity,
						activity.getString(R.string.msg_mag_download_error),
						Toast.LENGTH_SHORT);
				break;
			case 1:
				toast = Toast.makeText(activity,
						activity.getString(R.string.msg_mag_add_succ),
						Toast.LENGTH_SHORT);
				break;
			case 2:
				toast = Toast.makeText(activity,
						activity.getString(R.string.msg_mag_save_local),
						Toast.LENGTH_SHORT);
				break;
			}
			if (toast != null) {
				toast.setGravity(Gravity.CENTER, 0, 0);
				toast.show();
			}
		}
	}

	/**
	 * Sorts localZines in place with the chosen comparator, refreshes the adapter and jumps to the
	 * top. A null or empty list does nothing.
	 */
	private void sortLocalZinesView(final int type) {
		if (localZines != null && localZines.size() > 0) {
			
			Collections.sort(localZines,
					type == TYPE_SORT_BY_NAME ? new NameComparetor()
							: new TimeComparetor());
			listView.scrollBy(0, 0);
			
			adapter.notifyDataSetChanged();
			
			listView.setSelection(0);
		}
	}

	/**
	 * Shows each header row's delete button and disables the row itself, so the row's pause/resume
	 * click does not fire during editing. INVISIBLE keeps the button's space, unlike the GONE that
	 * getTaskView uses initially.
	 */
	protected void editDownloadListHeaderView(boolean b) {
		for (int i = 0; i < mHeaderView.getChildCount(); i++) {
			mHeaderView
					.getChildAt(i)
					.findViewById(R.id.download_item_delete)
					.setVisibility(b ? View.VISIBLE : View.INVISIBLE);
			mHeaderView.getChildAt(i).setEnabled(!b);
		}
	}

	/**
	 * Clicks are ignored in edit mode. Otherwise the item opens and the host activity, if known,
	 * is asked to check for updates.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(!adapter.isEditAble()){			
			onLocalZineClick(position);
			if(updateListener!=null){		
			updateListener.onUpdate();
			//检测期刊是否有更新
			}
		}
		
	}

	/**
	 * Extraction root. Each type-1 magazine is unpacked into a folder named "mag<id>.zip" below
	 * this path.
	 */
	private String getRoot() {
		return Environment.getExternalStorageDirectory() + "/solnorix/MAG/";
	}
	/**
	 * Example: the first completed item is at list position 1 because of the header, so it maps to
	 * localZines index 0. A saved page above 0 on a non-type-1 zine asks whether to resume, type 1
	 * goes through extraction, and any other zine opens from the start (-1).
	 */
	private void onLocalZineClick(final int position) {
		if(!adapter.isEditAble()){
		final Download zine = localZines.get(position-1);
		if(zine!=null && zine.getId() != null){

		if (zine != null) {
			//检查阅读记录
			int currentPage = BookMarkHelper.searchOrderItem(
					zine.getId(), mContext);
			if (currentPage > 0 && zine.getMagazineType() != 1) {
				showBookMarkDialog(zine, currentPage);
			} 
			else if(zine.getMagazineType() == 1){
				// mZipName is stored in a field because the extraction task and the viewer intent
				// both build paths from it.
				mZipName = "mag" + zine.getId() + ".zip";
				String decode = getRoot()+ mZipName + "/" + "decode_finish";
				String root_string = Environment.getExternalStorageDirectory() +"/solnorix/MAG";
				File root_temp = new File(root_string);
				File zip_decode_temp = new File(getRoot()+ mZipName);
				File decode_isfinish = new File(decode);
				Log.d("getRoot()+mZipName", getRoot()+mZipName);
				Log.d("decode", decode);
				Log.d("root", root_string);
				// The decode_finish directory is created only after a full extraction. Without it
				// the folder counts as incomplete and delFolder runs on it whenever the MAG root
				// exists, so extraction starts fresh.
				if (!decode_isfinish.exists()) {
					if (root_temp.exists() && !zip_decode_temp.exists()) {
						//根据解压文件判断是否存在数据异常，如果存在数据异常，删除文件夹；
						mLocalZineManager.delFolder(getRoot()+mZipName);
					}
					if (root_temp.exists() && zip_decode_temp.exists()) {
						//根据解压文件判断是否存在数据异常，如果存在数据异常，删除文件夹；
						mLocalZineManager.delFolder(getRoot()+mZipName);
						Log.d("getRoot()+mZipName", getRoot()+mZipName);
					}
				}
				if(decode_isfinish.exists()){
					// Starts the external viewer by action string on the extracted folder.
					// FILE_TAIL "__" matches the suffix DecodeZip adds to every extracted file.
					Intent readPaperIntent = new Intent("com.mstory.viewer.ViewerActivity");
					readPaperIntent.putExtra("ROOT_FOLDER", getRoot()+ mZipName + "/");
					readPaperIntent.putExtra("FILE_TAIL","__");
					readPaperIntent.putExtra("URL", mUrl);
					readPaperIntent.putExtra("ZIP_NAME", mZipName);
					readPaperIntent.putExtra("PAGE",1);
					readPaperIntent.putExtra("BOOKMARK_INFO", mBookMarkInfo);
					readPaperIntent.putExtra("MAG_CONTENT_ID", "sample");
					readPaperIntent.putExtra("MAG_MAP_API_KEY", "YOUR_MAPS_API_KEY");

					readPaperIntent.putExtra("MAG_CONTENT_YEAR", 2012);
					readPaperIntent.putExtra("MAG_CONTENT_MONTH", 4);
					readPaperIntent.putExtra("MAG_IS_SHOW_TITLE", false);
					mContext.startActivity(readPaperIntent);
					setLastReadTime(zine);
				}
				else{
					// The downloaded zip is read from the magazine download folder, not from the
					// extraction root.
					mZipName = "mag" + zine.getId() + ".zip";
					String ph = Environment.getExternalStorageDirectory().toString();
					String temp = ph + "/solnorix/" + "magazine/" + "download/"
					+ "mag" + zine.getId() + ".zip";
					temp.replace("/mnt/sdcard", ph);
					mUnZipNameFullPath = temp;
					DecodeZip(mUnZipNameFullPath, mZipName, zine);
				}
			}
			else {
				setLastReadTime(zine);
				MenuAction.readZine((Activity) mContext,LocalZineHelper.getInstance().downloadToZineInfo(zine)
						,-1);
			}
		}

		} else {
			Toast.makeText(mContext, R.string.tip_mag_not_exist, Toast.LENGTH_SHORT).show();
		}
		
		// Sent after every non-edit click, including when the zine has no id and only the
		// not-exist toast was shown.
		sendDownloadUpdateBroadcast();
		}

	}


	/**
	 * The dialog cannot be cancelled, so the user must choose. Confirm resumes at currentPage and
	 * the negative button starts from the beginning (-1). Both record the read time first so the
	 * unread count updates.
	 */
	private void showBookMarkDialog(final Download zine , final int currentPage) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
		dialog.setTitle("");
		dialog.setMessage(mContext.getText(R.string.book_mark_info));
		dialog.setCancelable(false);
		dialog.setPositiveButton(R.string.common_button_confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						setLastReadTime(zine);
						
						Log.d("MagazineDetailActivity", "currentPage="+currentPage);
						MenuAction.readZine((Activity) mContext,LocalZineHelper.getInstance().downloadToZineInfo(zine)
								,currentPage);
					}
				});
		dialog.setNegativeButton(android.R.string.no,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						setLastReadTime(zine);
						
						MenuAction.readZine((Activity) mContext, LocalZineHelper.getInstance().downloadToZineInfo(zine),-1);
					}
				});
		dialog.create().show();
	}
	
	/**
	 * Set by onLocalZineClick just before DecodeZip. The background task builds every output path
	 * from this field, not from its target parameter.
	 */
	private String mZipName;
	private String mUnZipNameFullPath;
	private String mBookMarkInfo;
	private final String FILE_TAIL = "__";
	private String mUrl = "";
	/**
	 * Checked between zip entries and cleared when the progress dialog is cancelled. The loop then
	 * stops after the entry it is currently writing.
	 */
	private boolean canRun = true;
	/**
	 * Created once and reused for later extractions, with its message and cancel listener reset
	 * each time.
	 */
	ProgressDialog pd;
	AsyncTask<ZipFile, Integer, Boolean> mFileExtractTask = null;

	
	/**
	 * Opens the zip on the calling thread, so a missing or unreadable file goes straight to the
	 * IOException branch. The entries are then copied on a background AsyncTask into
	 * getRoot()+mZipName. Any failure deletes the whole output folder, so a half-written folder
	 * never carries the decode_finish marker.
	 */
	private void DecodeZip(final String fullpath, final String target,final Download zine) {
		canRun = true;
		try {
			Log.v("xxxx", fullpath);
			ZipFile zipfile = new ZipFile(fullpath);
			mFileExtractTask = new AsyncTask<ZipFile, Integer, Boolean>() {

				@Override
				protected Boolean doInBackground(ZipFile... params) {
					ZipFile zipfile=params[0];
					byte[] filedata_temp = new byte[8192];
					Enumeration<? extends ZipEntry> en = zipfile.entries();
					while (en.hasMoreElements() && canRun) {
						InputStream in = null;
						FileOutputStream fos = null;
						try {
							ZipEntry zip_temp = en.nextElement();
							// Each entry is written under its own name plus the "__" suffix.
							File f=new File(getRoot()+mZipName+"/"+zip_temp.getName()+FILE_TAIL);
							// Example: entry "../x" becomes "mag5.zip/../x__", whose canonical
							// form is getRoot()+"x__". That path does not start with the base, so
							// the entry is skipped. The trailing separator stops a sibling folder
							// such as "mag5.zip2" from matching.
							String base = new File(getRoot() + mZipName).getCanonicalPath() + File.separator;
							if (!f.getCanonicalPath().startsWith(base)) {
								continue;
							}
							String parent=f.getParent();
							// A file already present with the entry's declared size is kept, so
							// files left by an earlier run are not written again. An entry of
							// unknown size (-1) never matches and is always rewritten.
							if(f.exists() && f.length()==zip_temp.getSize()){
								continue;
							}
							if(parent!=null&&!parent.equalsIgnoreCase("null")){
								File f1=new File(parent);
								if(!f1.exists()){
									f1.mkdirs();
								}
							}
							in = zipfile.getInputStream(zip_temp);
							String targetName = getRoot() + mZipName + "/"+ zip_temp.getName() + FILE_TAIL;
							Log.d("--------------xxxxxxx", targetName);
							int totalLength = 0;
							fos = new FileOutputStream(
									targetName);
							// Copies in 8192-byte chunks until read returns -1 or 0.
							while (true) {
								int readLength = in.read(filedata_temp, 0,
										8192);
								if (readLength <= 0)
									break;
								totalLength += readLength;
								fos.write(filedata_temp, 0, readLength);
							}
							fos.flush();
							fos.close();
							in.close();
						} catch (Exception e) {
							closeQuietly(fos);
							closeQuietly(in);
							String path_temp = getRoot() + mZipName;
							File file_delete = new File(path_temp);
							if (file_delete.exists()) {
								mLocalZineManager.delFolder(path_temp);
							}
							e.printStackTrace();
							closeZip(zipfile);
							return false;
						}
					
					}
					// Reached when the entries run out or canRun has been cleared. The marker
					// directory is what onLocalZineClick checks to skip extraction next time.
					String decode = getRoot()
					+ mZipName;
					File file = new File(decode, "decode_finish");
					if (!file.exists()) {
						file.mkdir();
					}
					if (pd != null)
						pd.dismiss();
					closeZip(zipfile);
					return true;
				}

				// Called instead of onPostExecute after cancel(true). It removes the partial
				// folder so the next click extracts again.
				@Override
				protected void onCancelled() {
					String path_temp = getRoot() + mZipName;
					File file_delete = new File(path_temp);
					if (file_delete.exists()) {
						mLocalZineManager.delFolder(path_temp);
					}
					super.onCancelled();
				}

				@Override
				protected void onPreExecute() {
					if (pd == null) {
						pd = new ProgressDialog(mContext);
					}
					pd.setMessage(mContext.getString(R.string.xk_isload));
					pd.setCanceledOnTouchOutside(false);
					// Cancelling the dialog interrupts the task and clears canRun, stopping the
					// loop at the next entry.
					pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							if (mFileExtractTask != null) {
								mFileExtractTask.cancel(true);
								canRun = false;
							}
						}
					});
					pd.show();
					super.onPreExecute();
				}

				@Override
				protected void onProgressUpdate(Integer... value) {
				}

				// On success the viewer starts on the extracted folder and the read time is
				// recorded. On failure the dialog is closed, a toast is shown and the folder is
				// deleted.
				@Override
				protected void onPostExecute(Boolean result) {
					if (result) {
						
						mContext.startActivity(new Intent("com.mstory.viewer.ViewerActivity").
								putExtra("ROOT_FOLDER",getRoot()+ mZipName + "/").
								putExtra("FILE_TAIL", "__").
								putExtra("URL", "").
								putExtra("ZIP_NAME", mZipName).
								putExtra("BOOKMARK_INFO", 1));
						setLastReadTime(zine);
					} else {
						if (pd != null)
							pd.dismiss();
						Toast.makeText(mContext, "解压缩文件失败", Toast.LENGTH_SHORT).show();
						String fail_decode = getRoot()+ mZipName;
						File file_delete = new File(fail_decode);
						if (file_delete.exists()) {
							mLocalZineManager.delFolder(fail_decode);
						}
					}
				}
			};
			mFileExtractTask.execute(zipfile);
		} catch (IOException e) {
			Toast.makeText(mContext, "解压缩文件失败", Toast.LENGTH_SHORT).show();
			String file_fail =getRoot()+mZipName;
			File file_delete = new File(file_fail);
			if (file_delete.exists()) {
				mLocalZineManager.delFolder(file_fail);
			}
			e.printStackTrace();
		}
	}

	
	/**
	 * Tolerates null because a failure can happen before either stream is opened.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	private static void closeZip(ZipFile z) {
		try {
			z.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Persists the read time through DownloadManager and also sets it on the in-memory object, so
	 * updateCounter, which counts lastReadTime <= 0 as unread, stops counting it immediately.
	 */
	private void setLastReadTime(Download zine) {
		DownloadManager.getInstance(mContext).setLastReadTime(zine);
		zine.setLastReadTime(System.currentTimeMillis());
		adapter.notifyDataSetChanged();
		updateCounter();
	}

	/**
	 * Builds one header row for a task. The bar is capped at 99, so a task of 100 still in the
	 * header shows 99. Status 100 or 105 shows the pause icon and a click stops the task. Status
	 * 102 or 104 resumes if the network is available. Status 103 removes the row.
	 */
	private RelativeLayout getTaskView(final Download task) {

		RelativeLayout taskView = (RelativeLayout) View.inflate(mContext,
				R.layout.download_list_item, null);

		TextView caption = (TextView) taskView
				.findViewById(R.id.download_item_zine_caption);
		TextView period = (TextView) taskView
				.findViewById(R.id.download_item_zine_period);
		ProgressBar download_process = (ProgressBar) taskView
				.findViewById(R.id.downlaod_task_process);
		ImageView task_status = (ImageView) taskView
				.findViewById(R.id.download_item_task_staues);
		Button taskDeleteView = (Button) taskView
				.findViewById(R.id.download_item_delete);
		ImageView poster = (ImageView) taskView
				.findViewById(R.id.download_item_zine_poster);

		// In edit mode the delete button appears and the status icon hides. Outside edit mode the
		// button is GONE.
		taskDeleteView.setVisibility(adapter.isEditAble() ? View.VISIBLE
				: View.GONE);
		task_status.setVisibility(adapter.isEditAble() ? View.INVISIBLE
				: View.VISIBLE);

		TextView taskDaTextView = (TextView) taskView
				.findViewById(R.id.download_item_zine_date_type);
		TextView taskDownloadTime = (TextView) taskView
				.findViewById(R.id.download_item_zine_date);

		taskDeleteView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				deleteTaskZine(task);
			}
		});

		caption.setText(task.getTitle());
		period.setText(task.getPeriod());

		int percent = task.getPercent();
		percent = percent >= 100 ? 99 : percent;
		taskDaTextView.setText(R.string.label_download_time);
		taskDownloadTime
				.setText(StringUtil.dateFormat(task.getDownloadTime()));

		download_process.setProgress(percent);

		ImageDownloader downloader = new ImageDownloader(mContext,
				ProductConfiguration.getCoverDirectoryPath());
		downloader.download(task.getCoverUrl(), poster);

		int state = task.getStatus();
		if (state == 100 || state == 105) {
			task_status.setImageResource(R.drawable.task_action_pause);
		} else {
			task_status.setImageResource(R.drawable.task_action_run);
		}

		taskView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				if(!adapter.isEditAble()){
					switch (task.getStatus()) {
					case 100:
					case 105:
						DownloadManager.getInstance(mContext)
								.stopDownload(task);
						stopTask(task.getId());
						break;
					case 102:
					case 104:
						if (!YoucanClient.networkAble(mContext)) {
							Toast.makeText(mContext,
									R.string.msg_network_failure,
									Toast.LENGTH_SHORT).show();
							break;
						}
						DownloadManager.getInstance(mContext).startDownload(task);
						break;
					case 103:
						deleteTask(task.getId());
						break;
					}
				}
			}
		});

		return taskView;
	}

	/**
	 * Returns the Download in tasks with this id, not a view. A null id or no match returns null.
	 */
	private Download getViewByTask(String vmagId) {
		if (vmagId != null) {
			for (Download d : tasks) {
				if (d.getId().equals(vmagId)) {
					return d;
				}
			}
		}
		return null;
	}

	/**
	 * Setting status 102 switches the icon to "run" and routes the row's next click to the resume
	 * branch.
	 */
	private void stopTask(String vmagId) {
		if (vmagId != null) {

			Download task = getViewByTask(vmagId);

			if (task != null) {
				task.setStatus((byte) 102);
				updateDownloadHeaderView(task);
			}

		}
	}

	/**
	 * Finds the row by the task's index in tasks, which depends on the header order matching the
	 * list.
	 */
	private void updateDownloadHeaderView(Download task) {
		View taskView = mHeaderView.getChildAt(tasks.indexOf(task));

		int percent = task.getPercent();

		percent = percent >= 100 ? 99 : percent;

		ProgressBar download_process = (ProgressBar) taskView
				.findViewById(R.id.downlaod_task_process);
		download_process.setProgress(percent);
		Log.d(getClass().getSimpleName(), "Download percent===" + percent);
		ImageView task_status = (ImageView) taskView
				.findViewById(R.id.download_item_task_staues);

		int state = task.getStatus();
		if (state == 100 || state == 105) {
			task_status.setImageResource(R.drawable.task_action_pause);
		} else {
			task_status.setImageResource(R.drawable.task_action_run);
		}

	}

	/**
	 * The header view is removed first because its index comes from the task's list position. The
	 * break leaves the loop right after tasks is modified, which avoids a
	 * ConcurrentModificationException.
	 */
	public void deleteTask(String vmagId) {

		if (vmagId != null) {
			for (Download d : tasks) {
				if (d.getId().equals(vmagId)) {
					mHeaderView.removeViewAt(tasks.indexOf(d));
					tasks.remove(d);
					break;
				}
			}
			setEditButtonEnable();
		}

	}

	/**
	 * Example: 2 tasks and 5 local zines, 3 of which have never been opened, fill the counter
	 * string with 2, 5 and 3.
	 */
	private void updateCounter() {
		int unread = 0;
		for (int i = 0; i < localZines.size(); i++) {
			if(i<localZines.size() &&localZines.get(i).getLastReadTime() <= 0){
				unread++;
			}
		}
		downloadCounter
				.setText(mContext.getResources()
						.getString(
								R.string.down_list_text,
								tasks != null ? tasks.size() : 0,
								localZines != null ? localZines.size() : 0,
								unread));
	}

	/**
	 * Removes the download record and cached cover, then the header row, then refreshes the
	 * counter, the empty hint and the edit button.
	 */
	public void deleteTaskZine(Download download) {
		DownloadManager.getInstance(mContext).deleteDownload(download);
		mLocalZineManager.deleteCorver(download);
		deleteTask(download.getId());
		updateCounter();
		setHitVisablity();
		setEditButtonEnable();
	}

	/**
	 * The empty hint appears only when both the task list and the local list are empty.
	 */
	public void setHitVisablity() {
		boolean showHit;
		if(tasks.isEmpty() && localZines.isEmpty()){
				showHit = true;
		}else{
			showHit = false;
		}
		
		if(showHit){	
			mLayout.findViewById(R.id.download_empty_view).setVisibility(View.VISIBLE);
			((TextView)mLayout.findViewById(R.id.empty_view_text)).setText(R.string.no_mag_hint);
		}else{
			mLayout.findViewById(R.id.download_empty_view).setVisibility(View.GONE);
		}
	}

	public View getLayout() {
		return mLayout;
	}
	
	/**
	 * Orders by brand name with a Chinese-locale collator and treats a null name as "".
	 */
	private static class NameComparetor implements Comparator<Download> {		

		@Override
		public int compare(Download lhs, Download rhs) {
			int COMPARE_GREATER = 1;
			int COMPARE_LESS = -1;
			int COMPARE_EQUL = 0;
			
			Collator nameCollator = Collator.getInstance(Locale.CHINA);
			if (nameCollator.compare(lhs.getBrandName() == null ? "" : lhs
					.getBrandName(), rhs.getBrandName() == null ? "" : rhs
					.getBrandName()) < 0) {
				return COMPARE_LESS;
			} else if (nameCollator
					.compare(lhs.getBrandName() == null ? "" : lhs
							.getBrandName(), rhs.getBrandName() == null ? ""
							: rhs.getBrandName()) > 0) {
				return COMPARE_GREATER;
			} else {
				return COMPARE_EQUL;
			}

		}
	}

	/**
	 * Newest first. Example: download times 200 and 100 put 200 ahead.
	 */
	private static class TimeComparetor implements Comparator<Download> {

		@Override
		public int compare(Download lhs, Download rhs) {
			if (lhs.getDownloadTime() < rhs.getDownloadTime()) {
				return 1;
			} else if (lhs.getDownloadTime() > rhs.getDownloadTime()) {
				return -1;
			}

			return 0;
		}
	}
	
	/**
	 * Oldest first, the opposite of TimeComparetor. It is used for the header rows.
	 */
	private static class TaskComparetor implements Comparator<Download> {

		@Override
		public int compare(Download lhs, Download rhs) {
			if (lhs.getDownloadTime() < rhs.getDownloadTime()) {
				return -1;
			} else if (lhs.getDownloadTime() > rhs.getDownloadTime()) {
				return 1;
			}

			return 0;
		}
	}

	public static class LocalZineManager {


		private Context mContext;

		public LocalZineManager(Context context) {
			mContext = context;
		}

		/**
		 * Deletes the download record and cover. For type 1 it also deletes the extracted
		 * "mag<id>.zip" folder. It then broadcasts the same UI-update action as
		 * sendDownloadUpdateBroadcast.
		 */
		public void deleteLocalZine(final Download zine) {

			DownloadManager.getInstance(mContext).deleteDownload(zine);

			deleteCorver(zine);

			if(zine.getMagazineType() == 1){
				//删除潮阅解压文件和zip文件
				String root = Environment.getExternalStorageDirectory() +"/solnorix/MAG";
				File xkfile = new File(root +"/"+"mag" + zine.getId() + ".zip");
				if(xkfile.exists()){
					delFolder(root +"/"+"mag" + zine.getId() + ".zip");
				}
			}
			Intent intent = new Intent();
			intent.setAction("VIVA.READER.ACTION_UPDATE_DOWNLOAD_UI");
			mContext.sendBroadcast(intent);
		}
		
	    /** 
	     * 删除文件夹 
	     * @param path 文件夹完整绝对路径 
	     */  
	    private void delFolder(String path) {  
	         // Empties the tree first because File.delete removes only empty directories. Errors
	         // are logged and swallowed.
	         try {  
	            deleteXkDecodeFile(path);  
	            String filePath = path;  
	            filePath = filePath.toString();  
	            File myFilePath = new File(filePath);  
	            myFilePath.delete(); //删除空文件夹  
	         } catch (Exception e) {  
	           e.printStackTrace();   
	         }  
	    }  
	    /**
	     * Recursively deletes files. Each subdirectory is emptied and then removed through
	     * delFolder. A path that is missing or is a plain file is left alone here.
	     */
	    private void deleteXkDecodeFile(String path) {
	        File file = new File(path);
	        // 当且仅当此抽象路径名表示的文件存在且 是一个目录时，返回 true
	        if (file.exists() && file.isDirectory()) {
	            String[] tempList = file.list();
	            File temp = null;
	            for (int n = 0; n < tempList.length; n++) {
	                // 如果 path 以分隔符 File// 结尾，则在 path 末尾不添加其他分隔符；否则将分隔符添加到 path 的末尾。
	                if (path.endsWith(File.separator)) {
	                    temp = new File(path + tempList[n]);
	                } else {
	                    temp = new File(path + File.separator+ tempList[n]);
	                }
	                if (temp.isFile()) {
	                    temp.delete();
	                }
	                if (temp.isDirectory()) {
	                    deleteXkDecodeFile(path + "/" + tempList[n]); // 删除子目录
	                    delFolder(path + "/" + tempList[n]);
	                }
	            }
	        }
	    }

		/**
		 * Tries the cover cache file, named by the prefix plus the md5 of the cover URL. It falls
		 * back to the phone cover path only when that file is absent.
		 */
		private void deleteCorver(Download zine) {
			try {
				if (zine.getId() != null && zine.getCoverUrl() != null) {
					File coverFile = new File(ProductConfiguration.getCoverDirectoryPath()
							+ ImageDownloader.DEFAULT_PREFIX + CommonUtils.md5(zine.getCoverUrl()));
					if (coverFile.exists()) {
						coverFile.delete();
					} else {
						File coverFile1 = new File(ZineCoverHelper
								.getImagePhoneFilePath(zine.getCoverUrl()));
						if (coverFile1.exists())
							coverFile1.delete();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Listens for "download_action" broadcasts. The receiver is given this page, so each message
	 * reaches the DownloadUpdater callbacks below.
	 */
	private void registerReceiver() {
		Log.d(TAG, "registerReceiver");
			downloadMsgReceiver = new DownloadMsgReceiver(this);
		
		IntentFilter filter = new IntentFilter();
		filter.addAction("download_action");
		mContext.registerReceiver(downloadMsgReceiver,filter);
	}

	private void unRegisterReceiver() {
		Log.d(TAG, "unRegisterReceiver");
		if (downloadMsgReceiver != null) {
			mContext.unregisterReceiver(downloadMsgReceiver);
		}
	}

	/**
	 * Moves the task from the header into localZines with status 103. The entry is appended, so
	 * the caller re-sorts afterwards.
	 */
	private void finishTask(String vmagId) {
		if (vmagId != null) {
			for (Download d : tasks) {
				if (d.getId().equals(vmagId)) {
					mHeaderView.removeViewAt(tasks.indexOf(d));
					tasks.remove(d);
					d.setStatus((byte) 103);
					localZines.add(d);
					adapter.notifyDataSetChanged();
					break;
				}
			}
			
		}
	}

	public void sendDownloadUpdateBroadcast(){
		Intent intent = new Intent();
		intent.setAction("VIVA.READER.ACTION_UPDATE_DOWNLOAD_UI");	
		mContext.sendBroadcast(intent);
	}

	@Override
	public void onDownloadError(String vmagId) {
		stopTask(vmagId);
	}

	/**
	 * A known task gets the new percent, status 105 and a refreshed row. An unknown id is fetched
	 * from DownloadManager and appended to both tasks and the header, keeping their indexes
	 * aligned.
	 */
	@Override
	public void onDownloadStart(String vmagId, int progress) {
		Download task = getViewByTask(vmagId);
		if (task != null) {
			task.setPercent(progress);
			task.setStatus((byte) 105);
			updateDownloadHeaderView(task);
			editButton.setEnabled(true);
		} else {
			task = DownloadManager.getInstance(mContext).getDownloadById(vmagId);
			tasks.add(task);
			mHeaderView.addView(getTaskView(task));
			editButton.setEnabled(true);
		}

		updateCounter();
	}

	/**
	 * Negative progress is ignored. Example: a progress of 100 goes to onDownloadFinish, while 42
	 * updates the row with status 100.
	 */
	@Override
	public void onDownloadProgress(String vmagId, int progress) {
		if (progress >= 0) {
			if (progress < 100) {
				Download task = getViewByTask(vmagId);
				if (task != null) {
					task.setPercent(progress);
					task.setStatus((byte) 100);
					updateDownloadHeaderView(task);
				}
			} else {
				onDownloadFinish(vmagId);
			}
		}
	}

	/**
	 * Re-sorts using the remembered sort type so the finished item lands in the order the user
	 * picked.
	 */
	@Override
	public void onDownloadFinish(String vmagId) {
		finishTask(vmagId);
		sortLocalZinesView(mSortType);
		sendDownloadUpdateBroadcast();
		updateCounter();
		
	}

	@Override
	public void onDownloadStop(String vmagId) {
		stopTask(vmagId);
	}

	/**
	 * Called by the adapter after it deletes a completed zine. The item is dropped from localZines
	 * and the counter, empty hint and edit button are refreshed.
	 */
	@Override
	public void onZineDelete(Download zine) {
		
		localZines.remove(zine);
		
		adapter.notifyDataSetChanged();
		
		updateCounter();
		
		setHitVisablity();
		
		setEditButtonEnable();
	}

	/**
	 * When both lists are empty, edit is disabled and edit mode is turned off. The sort buttons
	 * are enabled exactly when the edit button is not selected.
	 */
	private void setEditButtonEnable() {
		Log.d(getClass().getSimpleName(),
				"tasks===" + (tasks == null) + "  localZines == " + localZines
						+ "  tasks Size==" + tasks.size()
						+ "  localZines size==" + localZines.size());
		if (tasks == null && localZines == null) {
			editButton.setEnabled(false);
			adapter.setEditAble(false);
			editButton.setSelected(false);
		}

		if (tasks.size() <= 0 && localZines.size() <= 0) {
			editButton.setEnabled(false);
			adapter.setEditAble(false);
			editButton.setSelected(false);
		} else {
			editButton.setEnabled(true);
		}
		
		if(editButton.isSelected()){
			mButtonSortName.setEnabled(false);
			mButtonSortTime.setEnabled(false);
		}else{
			mButtonSortName.setEnabled(true);
			mButtonSortTime.setEnabled(true);
		}
	}

}
