/*
 * Shows the detail screen for one magazine issue passed in the launching intent, and lets the user
 * start its download or learn that it is already downloaded. onCreate reads the issue, category
 * and related-issue extras, then initDetailViews fills the texts and cover and wires the cover,
 * close and download listeners. onResume rebuilds the order helper and subscription type, onStart
 * and onStop report page enter and leave, and onDestroy drops references and may start the splash
 * screen. DecodeZip extracts a downloaded archive on a background task under the magazine root,
 * marks completion with a decode_finish directory and opens an external viewer; on failure or
 * cancel it deletes the extracted folder.
 */
package viva.reader.activity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import viva.reader.SplashActivity;
import viva.reader.app.BaseFragmentActivity;
import viva.reader.common.CommonUtils;
import viva.reader.common.MenuAction;
import viva.reader.meta.JsonBean;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.reader.system.AsyncUpdateDownloadCount;
import viva.reader.system.OrderHelper;
import viva.reader.system.ProductConfiguration;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.reader.util.StringUtil;
import viva.util.ImageDownloader;
import viva.util.Log;
import viva.util.download.DownloadManager;

import solnorix.reader.R;

/**
 * 期刊详情界面
 */
public class XkMagazineDetailActivity extends BaseFragmentActivity {
    /**
     * Dialog ID that onCreateDialog maps to a spinner-style ProgressDialog; any other ID makes
     * onCreateDialog return null.
     */
    private static final int DIALOG_PROGRESS = 333;
    /**
     * Issue shown by this screen, read from the "zine" intent extra in onCreate and set to null
     * again by freeMemory during onDestroy.
     */
    private ZineInfo zine;
    File record_file;
    List<ZineInfo> relativeZineList;
    String relativeName;
    String categoryName;
    TextView rlDownload;
    TextView rlOrder;
    TextView rlReadNow;

    private Button magazineDetailButton;
    private Button magazineRelateButton;

    private OrderHelper orderHelper;
    private int type;
    ImageDownloader mImageDownloader;
	public  final String FILE_TAIL="__";
	public String mUrl="";
	public  String mUnZipNameFullPath = null;
	/**
	 * Archive name of the form mag<vmagid>.zip, set when the cover is tapped; DecodeZip uses it as
	 * the folder name under getRoot(), so it must be set before DecodeZip runs. For vmagid 123 the
	 * folder is <root>/mag123.zip/.
	 */
	public String mZipName;
	public String mBookMarkInfo = null;
	/**
	 * True when the launching intent carries "fromsource" as true; onDestroy then starts
	 * SplashActivity.
	 */
	private boolean fromODP=false;
	/**
	 * Checked before each archive entry by the extraction loop and cleared by the progress
	 * dialog's cancel listener; DecodeZip sets it back to true at the start of every run.
	 */
	private boolean canRun=true;
	/**
	 * Created lazily in onPreExecute and reused by later DecodeZip runs.
	 */
	ProgressDialog pd;
	/**
	 * Held so the progress dialog's cancel listener can cancel the running extraction.
	 */
	AsyncTask<ZipFile,Integer,Boolean> mFileExtractTask=null;
    /**
     * The returned path already ends in a slash, so callers append the folder name directly,
     * giving <external storage>/solnorix/MAG/mag123.zip for vmagid 123.
     */
    public String getRoot()
	{

		return Environment.getExternalStorageDirectory() + "/solnorix/MAG/";
	}
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView, so this call
        // must stay above it.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.magazine_detail);
        mImageDownloader = new ImageDownloader(this,ProductConfiguration.getCoverDirectoryPath());
        rlDownload = (TextView) findViewById(R.id.download);
        rlReadNow = (TextView) findViewById(R.id.read);
        // Only the download button stays visible; the read and order buttons are hidden here and
        // never shown again in this class.
        rlReadNow.setVisibility(View.GONE);
        rlOrder = (TextView) findViewById(R.id.order);
        rlOrder.setVisibility(View.GONE);
        Intent it = getIntent();
        fromODP=it.getBooleanExtra("fromsource", false);
        // The intent must carry a ZineInfo under "zine": initDetailViews dereferences it without a
        // null check.
        zine = (ZineInfo) it.getSerializableExtra("zine");

        rlDownload.setVisibility(View.VISIBLE);
    	((TextView) findViewById(R.id.download)).setText("下载阅读");
        categoryName = it.getStringExtra("category");
        relativeName = it.getStringExtra("relative_name");
        // Unchecked cast of the serializable extra; relativeZineList is null when the extra is
        // absent.
        relativeZineList = (List<ZineInfo>) it.getSerializableExtra("relative_zine_list");
        Log.d("XkMagazintDetail", "ZineInfo:" + zine);
        Log.d("XkMagazintDetail", "categoryName:" + categoryName);
        Log.d("XkMagazintDetail", "relativeName:" + relativeName);
        initDetailViews();
    }
    /**
     * 初始化期刊详情界面各组件。
     */
    private void initDetailViews(){
    	 TextView title = (TextView)findViewById(R.id.common_title_textview);
    	 ImageView close_btn=(ImageView)findViewById(R.id.close_common);
         TextView period = (TextView) findViewById(R.id.detail_subtitle); 
         ImageView image_title=(ImageView)findViewById(R.id.magazine_detail_xuan_);
         image_title.setVisibility(View.VISIBLE);
         magazineDetailButton = (Button) findViewById(R.id.magazine_detail_button);
         magazineRelateButton = (Button) findViewById(R.id.magazine_detail_relate_button);
         TextView likePV = (TextView) findViewById(R.id.detail_collect);
         // Label text is the download string followed by the issue's download count.
         likePV.setText(getResources().getText(R.string.download)+"："+zine.getDownloads());
         magazineRelateButton.setVisibility(View.GONE);
         magazineDetailButton.setVisibility(View.GONE);
         magazineDetailButton.setSelected(true);
        title.setText(zine.brandname);
        period.setText(zine.period);
        ImageView image = (ImageView) findViewById(R.id.magazine_detail_poster);
        
        // Loads the poster through the downloader built in onCreate with the cover directory path.
        mImageDownloader.download(zine.img, image);
        image.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A tap only shows a toast, already downloaded or not; its lasting effect is
				// setting mZipName, which DecodeZip needs.
				boolean download_or_not=DownloadManager.getInstance(XkMagazineDetailActivity.this).isFinishDownload(zine.vmagid);
				mZipName = "mag" + zine.vmagid + ".zip";
				if(download_or_not)
					Toast.makeText(XkMagazineDetailActivity.this, R.string.xk_read_tip,Toast.LENGTH_LONG).show();
				else
					Toast.makeText(XkMagazineDetailActivity.this, "还未下载，请先下载",Toast.LENGTH_LONG).show();
			}
		});
         close_btn.setOnClickListener(new View.OnClickListener() {
			
					@Override
					public void onClick(View arg0) {
						// Reports the close click with the page ID as both page arguments and the
						// issue ID as the item, then finishes the activity.
						JsonBean jb=new JsonBean(ReportType.UI_ELEMENT_CLICK,"01240001",
								getPageID(),getPageID(),null);
						jb.setItem_id(zine.getVmagid());
						JsonUtil.JsonToString(jb,XkMagazineDetailActivity.this);
						finish();
						
					}
				});
        TextView pv = (TextView) findViewById(R.id.browse_count); 
        // Size text is the size label plus the issue's real size formatted by
        // StringUtil.parseFileSize.
        pv.setText(getResources().getText(R.string.magazine_size) +StringUtil.parseFileSize(zine.getRealSize()));
        TextView desc=(TextView)findViewById(R.id.magazine_desc);
        desc.setText(zine.desc);
       TextView size= (TextView) findViewById(R.id.magazine_size);
		try {
			size.setText(getString(R.string.magazine_type));

		} catch (Exception e) {
			e.printStackTrace();
		}
        rlDownload.setOnClickListener(new View.OnClickListener()
        {

			@Override
			public void onClick(View v) {
				// A finished download only shows the read tip; otherwise network and free space
				// are checked first, and each failing check returns before any request or report
				// is made.
				boolean result=DownloadManager.getInstance(XkMagazineDetailActivity.this).isFinishDownload(zine.vmagid);
				if(!result){
					if(!YoucanClient.networkAble(XkMagazineDetailActivity.this))
					{
						Toast.makeText(XkMagazineDetailActivity.this, R.string.msg_network_failure, Toast.LENGTH_SHORT).show();
						return;
					}
					long freeSpace=CommonUtils.forecastFreeSpace(XkMagazineDetailActivity.this);
					// Downloads are refused when CommonUtils.forecastFreeSpace returns less than
					// 18.
					if(freeSpace<18){
						Toast.makeText(XkMagazineDetailActivity.this, R.string.tip_no_space, Toast.LENGTH_SHORT).show();
						return;
					}
					// Updates the download count in the background, independent of the download
					// started by MenuAction.magDownload on the next line.
					new AsyncUpdateDownloadCount().execute(zine.vmagid);
					MenuAction.magDownload(XkMagazineDetailActivity.this, zine, zine.img);
					 JsonBean  jb=new JsonBean(ReportType.UI_ELEMENT_CLICK,"01240002",getPageID(),getPageID(),null);
			    	jb.setItem_id(zine.getVmagid());
					JsonUtil.JsonToString(jb,XkMagazineDetailActivity.this);	
				}else{
					Toast.makeText(XkMagazineDetailActivity.this, R.string.xk_read_tip,Toast.LENGTH_LONG).show();
				
				}
			}
        });

    }
    /**
     * 更新订阅类型
     */
    private void resetType(){
        // Sets type to 1 when the issue's brand is in the order list and to 0 otherwise; onResume
        // recomputes it each time the screen resumes.
        if (orderHelper.searchOrderItem(zine.brandid)) {
            type = (1);
        } else {
        	type = (0);
        }
    }
    
    /**
     * Only DIALOG_PROGRESS yields a dialog; the spinner style shows no percentage.
     */
    protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_PROGRESS:
			dialog = new ProgressDialog(this);
			((ProgressDialog) dialog).setProgressStyle(ProgressDialog.STYLE_SPINNER);
			break;
		default:
			break;
		}
		return dialog;
	}
    /**
     * Width in pixels of the current display, used to size the cells of ImageAdapter.
     */
    private int getScreenWidth() {
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }
    /**
     * Each invoke overload forwards its arguments to SmoothActivity.invoke, so these entry points
     * open SmoothActivity rather than this screen.
     */
    public static void invoke(Activity activity, String id, String pid,
            int index, boolean fromSource) {
    	SmoothActivity.invoke(activity, id, pid, index, fromSource);
    }
    /**
     * Passes an empty pid and index 0, then finishes the calling activity when finish is true.
     */
    public static void invoke(Activity activity, String id, int type, boolean finish) {
    	SmoothActivity.invoke(activity, id, "", 0, type);
        if (finish) {
            activity.finish();
        }
    }
    public static void invoke(Activity activity, String id, String pid,int position, String topic_id, String block_id, String block_name) {
    	SmoothActivity.invoke(activity, id, pid, position, topic_id, block_id, block_name);
    }
    public static void invoke(Activity activity, String id, String pid,int position, String topic_id, String block_id, String block_name, int zineSize) {
    	SmoothActivity.invoke(activity, id, pid, position, topic_id, block_id, block_name, zineSize);
    }
    
    /**
     * Gallery adapter over relativeZineList that shows each related issue's cover scaled to fill a
     * cell one third of the usable screen width wide.
     */
    private class ImageAdapter extends BaseAdapter {
        /**
         * The parent context
         */
        private Context mContext;
        Drawable default_cover;

        public ImageAdapter(Context c) {
            mContext = c;
            default_cover = c.getResources().getDrawable(R.drawable.default_cover);
        }

        @Override
        public int getCount() {
            // relativeZineList must be non-null while this adapter is attached, since the count is
            // read from it directly.
            return relativeZineList.size();
        }

        @Override
        public Object getItem(int position) {
            return relativeZineList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView imageView;
            // Reuses the recycled view when the gallery passes one in, otherwise creates a new
            // ImageView.
            if (convertView != null) {
                imageView = (ImageView) convertView;
            } else {
                imageView = new ImageView(mContext);
            }
            ZineInfo zine = relativeZineList.get(position);

            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            mImageDownloader.download(zine.img, imageView);
            // The view must already hold a drawable here, since its intrinsic size sets the cell's
            // aspect ratio; the width must also be nonzero for the division below.
            int h = imageView.getDrawable().getIntrinsicHeight();       
        	int w = imageView.getDrawable().getIntrinsicWidth();
            // Example: a 1080 px screen gives (1080 - 40) / 3 = 346; a 300x400 drawable then gives
            // 346 * 400 / 300 = 461, minus 2, so 459 px high.
            int aWidth = (getScreenWidth() - 40) / 3;
            int aHight = (aWidth * h / w) - 2;
            imageView.setLayoutParams(new Gallery.LayoutParams(aWidth, aHight));
            imageView.setPadding(3, 3, 3, 3);
            return imageView;
        }
    }
    
    @Override
    protected void onDestroy() {
		Log.d("XkMagazineDetailActivity", "onDestroy");
		// freeMemory runs first; fromODP is a primitive field that it leaves intact, so the splash
		// check below still works.
		freeMemory();
		if(fromODP)
		{
			Intent intent=new Intent();
		    // When the screen was opened from an outside source, leaving it starts the splash
		    // screen.
		    intent.setClass(XkMagazineDetailActivity.this, SplashActivity.class);
		    startActivity(intent);
		}
    	super.onDestroy();
    }
    private void freeMemory() {
    	zine = null;
        record_file = null;
        relativeZineList = null;
    	orderHelper = null;
		
	}
    @Override
    protected void onResume() {
    	// A fresh OrderHelper is needed on every resume because freeMemory nulls it, and resetType
    	// dereferences it, so this line must come first.
    	orderHelper = new OrderHelper(this);
        resetType();
        super.onResume();
    }
    /**
     * Empties the folder and then deletes it, because File.delete fails on a non-empty directory;
     * any exception is printed and swallowed.
     */
    private void delFolder(String folderPath) {
        try {
        	deleteXkDecodeFile(folderPath); // 删除完里面所有内容
            String filePath = folderPath;
            filePath = filePath.toString();
            java.io.File myFilePath = new java.io.File(filePath);
            myFilePath.delete(); // 删除空文件夹

        } catch (Exception e) {
          e.printStackTrace();
          }
       }
    /**
     * Recursively deletes the contents of a directory: files are deleted directly and
     * subdirectories are emptied, then removed through delFolder. A missing path or a plain file
     * is left alone.
     */
    private void deleteXkDecodeFile(String path) {

		File file = new File(path);
		if (file.exists() && file.isDirectory()) {
			String[] tempList = file.list();
			File temp = null;
			for (int n = 0; n < tempList.length; n++) {
				// Avoids a doubled separator when the given path already ends with one.
				if (path.endsWith(File.separator)) {
					temp = new File(path + tempList[n]);
				} else {

					temp = new File(path + File.separator + tempList[n]);
				}
				if (temp.isFile()) {
					temp.delete();
				}
				if (temp.isDirectory()) {
					deleteXkDecodeFile(path + "/" + tempList[n]);// 先删除文件夹里面的文件
					delFolder(path + "/" + tempList[n]);
				}
			}
		}
	}
    /**
     * Opens the archive on the calling thread and extracts it in an AsyncTask; mZipName must
     * already be set, since every output and cleanup path is built from it.
     */
    @SuppressWarnings("unchecked")
	public void  DecodeZip(String fullpath,final String target)
    {
        try {
        	canRun = true;
        	Log.d("xxxx", fullpath);
        	 Log.d("targetname", target);
            // An unreadable archive fails here, before onPreExecute has shown any dialog, and is
            // handled by the IOException branch at the end of this method.
            ZipFile zipfile = new ZipFile(fullpath);
            mFileExtractTask = new AsyncTask<ZipFile, Integer, Boolean>(){
            	@Override
        		protected Boolean doInBackground(ZipFile... params) {
            		ZipFile zipfile = params[0];
            		// One 8 KiB buffer is reused for every entry of the archive.
            		byte[] filedata_temp = new byte[8 * 1024];
            		Enumeration<? extends ZipEntry> en = zipfile.entries();
                    try {
                    // Cancelling from the dialog clears canRun, so the loop stops at the next
                    // entry boundary after the current entry is written.
                    while (en.hasMoreElements()&&canRun) {
                        ZipEntry zip_temp =  en.nextElement();

                              // Every extracted entry is written under <external
                              // storage>/solnorix/MAG/<mZipName>/ with FILE_TAIL ("__") appended to
                              // its name. The viewer is given the same FILE_TAIL so it can find
                              // these files.
                              File f = new File(getRoot() + mZipName + "/" + zip_temp.getName() + FILE_TAIL);
                              // skip entries whose names would land outside the extraction folder
                              if(!f.getCanonicalPath().startsWith(new File(getRoot() + mZipName).getCanonicalPath() + File.separator))
                            		  continue;
                              String parent=f.getParent();
                              // Lets a rerun skip entries already written at full size, so only
                              // missing or partial files are rewritten; ZipEntry.getSize returns
                              // -1 when the size is unknown, and such entries are always
                              // rewritten.
                              if(f.exists()&&f.length()==zip_temp.getSize())
                            		  continue;
                              
                              // Creates any missing parent directories; a parent given as the
                              // literal text "null" is skipped as well.
                              if(parent!= null && !parent.equalsIgnoreCase("null")){
                            	  File f1 = new File(parent);
                                  if (!f1.exists()) {
                                      f1.mkdirs();
                                  }
                              }
                          
                            InputStream in = zipfile.getInputStream(zip_temp);
                            String targetName=getRoot() + mZipName + "/" + zip_temp.getName() + FILE_TAIL;
                            Log.d("--------------xxxxxxx",targetName);
                            FileOutputStream fos = null;
                            // Nested finally blocks close the output stream and then the entry's
                            // input stream, and the input is closed even if closing the output
                            // throws.
                            try {
                            fos = new FileOutputStream(targetName);
                            int length = 0;
                            while ((length = in.read(filedata_temp, 0, 8 * 1024)) > 0) {
                                fos.write(filedata_temp, 0, length);
                            }
                            fos.flush();
                            } finally {
                                try {
                                    if (fos != null)
                                        fos.close();
                                } finally {
                                    in.close();
                                }
                            }
                        
                    }
                    // The decode_finish directory is created once the loop ends without an
                    // exception, as a marker inside the extraction folder.
                    String decode=getRoot() + mZipName+"/decode_finish";
        			
        			File file=new File(decode);
        			if(!file.exists())
        	      	{
        				file.mkdir();
        	      	}
        			
        			if(pd != null)
        			pd.dismiss();
                    }catch (Exception e) {
                    	// Any exception during extraction removes the whole output folder and
                    	// returns false, which onPostExecute turns into the error toast.
                    	String path=getRoot() + mZipName;
    				  	File file_delete=new File(path);
    				  	if(file_delete.exists())
    					  delFolder(path);
                        e.printStackTrace();
                        return false;
                    } finally {
                        try {
                            // The archive is closed on success, on failure and after a cancelled
                            // loop.
                            zipfile.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                    return true;
                   
        		}
            	
        		// Runs in place of onPostExecute after cancel, deleting the partly extracted
        		// folder so no viewer is started.
        		protected void onCancelled() {
        			String path=getRoot() + mZipName;
				  	File file_delete=new File(path);
				  	if(file_delete.exists())
					  delFolder(path);
        			super.onCancelled();
        		};
        		protected void onPreExecute() {
        			// Reuses the dialog from an earlier run, resetting its message and listeners
        			// each time.
        			if (pd == null) {
        				pd = new ProgressDialog(XkMagazineDetailActivity.this);
    				}
                    pd.setMessage(getString(R.string.xk_isload));
                    pd.setCanceledOnTouchOutside(false);
                    // Back-button cancel both interrupts the task and clears canRun, so the loop
                    // and onCancelled cleanup follow.
                    pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
						
						@Override
						public void onCancel(DialogInterface dialog) {
							if(mFileExtractTask!=null){
								mFileExtractTask.cancel(true);
								canRun = false;
				  			
							}
							
						}
					});
                    pd.show();
        			super.onPreExecute();
        		};
        		protected void onProgressUpdate(Integer... values) {
        			
        		};
        		// On success opens the viewer by intent action with the root folder including its
        		// trailing slash, FILE_TAIL, an empty URL, the zip name and bookmark value 1; on
        		// failure dismisses the dialog, shows a toast and deletes the output folder if it
        		// still exists.
        		protected void onPostExecute(Boolean result) {
        			
        			if(result){
        				startActivity(new Intent("com.mstory.viewer.ViewerActivity")
    				      .putExtra("ROOT_FOLDER", getRoot() + mZipName + "/")
    				      .putExtra("FILE_TAIL", FILE_TAIL)
    				      .putExtra("URL", "")
    				      .putExtra("ZIP_NAME", mZipName)
    				      .putExtra("BOOKMARK_INFO", 1)
    				  );
        			}else{
        				if(pd != null)
        					pd.dismiss();
        				Toast.makeText(XkMagazineDetailActivity.this, "解压缩文件失败", Toast.LENGTH_SHORT).show();
        				String path=getRoot()+ mZipName;
        			 	File file_delete=new File(path);
        			 	if(file_delete.exists())
        			 	  delFolder(path);
        			}
        		};
            };
            mFileExtractTask.execute(zipfile);
   	
   
        } catch (IOException e) {
        	// Dismisses a dialog only if one exists from an earlier run, then removes any folder
        	// left by a previous extraction.
        	if(pd!=null)
        		pd.dismiss();
        	String path=getRoot() + mZipName;
        	File file_delete=new File(path);
        	if(file_delete.exists())
        		delFolder(path);
        	e.printStackTrace();
        }
    }
    /**
     * Fixed page ID used in page reports; the click event codes sent from this screen begin with
     * the same four digits.
     */
    public String getPageID() {
		return "0124";
	}

	protected void onStart() {
    	// Reports page entry on every start; onStop sends the matching leave report with the
    	// duration from getPageTimeDuration.
    	JsonUtil.ReportPageEnter(getPageID(),null, null, null, this);
    	super.onStart();
    	
    }
    @Override	
    protected void onStop() {
    	JsonUtil.ReportPageLeave(null, getPageID(), null, String.valueOf(getPageTimeDuration()), this);
    	super.onStop();
    }



}
