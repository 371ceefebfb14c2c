/*
 * Resolves a magazine's download address on a background task. On success it hands the magazine to
 * DownloadPage as a new download and reports it to ReportService. Each constructor starts the task
 * at once, and a progress dialog is shown while it runs. With type 1 the details come from
 * ZineDetailHelper, otherwise from DownloadHelper; either way brand, period and size are copied
 * onto the Download object before the URL is set on it.
 */
package viva.reader.system;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import viva.reader.activity.DownloadPage;
import viva.reader.adapter.DownloadHelper;
import viva.reader.service.ReportService;
import viva.util.download.Download;

import solnorix.reader.R;

public class GetMagaUrlHelper {
    
    private int position;
    private Activity activity;
    private Download zine;
    
    private AlertDialog customDialog = null;
    private ProgressDialog mProgressDialog;
    private int type = 0;
    
    String pid;
    String topicId;
    String blockId;
    String source;
    
    /**
     * Starts the task immediately, so this must be called on the UI thread, and the object needs
     * no further setup.
     */
    public GetMagaUrlHelper(Activity activity, Download zine){
        this.activity = activity;
        this.zine = zine;
        new AsyncLoader().execute(zine,null,null);
    }
    
    public GetMagaUrlHelper(Activity activity, Download zine, int type,String pid, String topicid, String blockId,
            String source){
        this.activity = activity;
        this.zine = zine;
        this.type = type;
        this.pid = pid;
        this.topicId = topicid;
        this.blockId = blockId;
        this.source = source;
        // All fields are assigned before execute, so doInBackground sees them.
        new AsyncLoader().execute(zine,null,null);
    }
    private void showProgressDialog(){
        if(mProgressDialog == null)
            mProgressDialog = new ProgressDialog(activity);
        if(mProgressDialog != null){
            // Style 0 is the spinner style. Cancelation is turned off, so the dialog stays until
            // closeProgressDialog.
            mProgressDialog.setProgressStyle(0);
            mProgressDialog.setMessage(activity.getResources().getString(R.string.operating));
            mProgressDialog.show();
            mProgressDialog.setCancelable(false);
         }
    }
    
    private void closeProgressDialog(){
        if(mProgressDialog != null)
            mProgressDialog.dismiss();
    }
    
    class AsyncLoader extends AsyncTask<Download, String, String> {
        
        @Override
        protected void onPreExecute(){
            showProgressDialog();
        }
        
        @Override
        protected String doInBackground(Download... params) {
            if(type == 1){
                if(zine != null && zine.getId() != null){
                    ZineDetailHelper zineDetail = new ZineDetailHelper(zine.getId(),pid,position,topicId,blockId,source,1);
                    if(zineDetail != null && zineDetail.getZineInfo() != null && zineDetail.getZineInfo().getUrl() != null){
                        // The cover URL is replaced only when the download already has one.
                        if(zine.getCoverUrl()!=null)
                            zine.setCoverUrl(zineDetail.getZineInfo().getImg());
                        
                        zine.setBrandId(zineDetail.getZineInfo().getBrandid());
                        zine.setPeriod(zineDetail.getZineInfo().getPeriod());
                        zine.setFilesize(zineDetail.getZineInfo().getRealSize());
                        zine.setBrandName(zineDetail.getZineInfo().getBrandname());
                        // The title is set to the brand name, and the magazine type is recorded as
                        // 1.
                        zine.setTitle(zineDetail.getZineInfo().getBrandname());
                        zine.setMagazineType(type);
                        return zineDetail.getZineInfo().getUrl();
                    }
                }
            }else{
                if(zine != null){
                    DownloadHelper download = new DownloadHelper(zine.getId(),true);
                    if(download.getDownloadUrl() != null){
                        zine.setBrandId(download.getBrandId());
                        zine.setPeriod(download.getPeriod());
                        zine.setFilesize(download.getRealSize());
                        // Type 2 marks a VX2 magazine, and 0 marks any other.
                        zine.setMagazineType(download.isMagazineVX2()? 2 : 0);
                        return download.getDownloadUrl();
                    }
                }
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
        	closeProgressDialog();
            // A null result from either path, including a missing id or missing details, ends in
            // the failure toast.
            if(zine != null && result != null) {
                
                // The URL must be set before addTask, which receives the updated Download.
                zine.setUrl(result);
                DownloadPage.addTask(activity,zine, zine.getCoverUrl());
                ReportService.reportMagDownload(zine.getId());
            }else{
                Toast.makeText(activity, activity.getText(R.string.msg_login_failure), Toast.LENGTH_SHORT).show();
            }
            
        }
    }
}
