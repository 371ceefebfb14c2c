/*
 * Shows one brand's magazine issues, either as a swipeable cover gallery or as a plain list, and
 * lets the user read, download, subscribe to or unsubscribe from the brand. Issues are fetched a
 * page at a time by DataLoadTask through ZineListHelper and appended to the shared zineList, and
 * then whichever adapter is current is notified. Selecting or scrolling near the end of the loaded
 * issues starts the next page, and the isLoading flag keeps two loads from overlapping.
 * GetMessageTask fetches brand messages as XML and shows the first one's title in a top banner
 * that opens a dialog. onResume reads the subscription state from the local database to set
 * orderType, which the order button then acts on, and most user actions and page enter/leave send
 * a usage report through JsonUtil.
 */
package viva.reader.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

import viva.reader.adapter.ZineListAdapter;
import viva.reader.app.BaseDialog;
import viva.reader.app.BaseFragmentActivity;
import viva.reader.app.VIVAApplication;
import viva.reader.common.CommonUtils;
import viva.reader.common.MenuAction;
import viva.reader.custom.ui.CoverGallery;
import viva.reader.meta.BrandInfo;
import viva.reader.meta.JsonBean;
import viva.reader.meta.MessageItem;
import viva.reader.meta.ZineInfo;
import viva.reader.net.YoucanClient;
import viva.reader.system.MessageHelper;
import viva.reader.system.OrderHelper;
import viva.reader.system.ProductConfiguration;
import viva.reader.system.ZineListHelper;
import viva.reader.util.JsonUtil;
import viva.reader.util.ReportType;
import viva.util.ImageDownloader;
import viva.util.Log;
import viva.util.database.SQLiteHelper;
import viva.util.download.Download;
import viva.util.download.DownloadManager;

import solnorix.reader.R;

public class CoverActivity extends BaseFragmentActivity implements View.OnClickListener
{
        
        private CoverGallery coverFlow;
        /**
         * Brand read from the "coverBrand" intent extra; its brandId keys the message fetch, the
         * subscription lookup and the reports.
         */
        private BrandInfo brandItem;
        private View flowBottomContainer;
        private ListView zineListView;
        private TextView  title,readText,orderText,downloadText,coverTipTextView;
        private ImageView closeButton,resetViews;
        /**
         * A new task is created for every page load, because an AsyncTask instance can be executed
         * only once.
         */
        DataLoadTask mDataLoader;
        ImageDownloader mImageDownloader;
        /**
         * Every issue loaded so far, in load order. Both adapters read this one list, and its size
         * is the offset the next page is fetched from.
         */
        ArrayList<ZineInfo> zineList;
        private ZineListHelper helper;
        private int imageWidth,imageHeight; //封面的宽度和高度
        private boolean isLoading;//是否正在加载数据
        private RelativeLayout topAdContent;
        private boolean subscribe;//判断是否是订阅
        /**
         * Adapter of whichever view is showing: a CoverFlowAdapter for the gallery or a
         * ZineListAdapter for the list. dataAppend notifies this one.
         */
        BaseAdapter adapter;
        private BaseDialog dialog;
        /**
         * First brand message from GetMessageTask. It stays null until one arrives, and while it
         * is null, taps on the banner do nothing.
         */
        private MessageItem messageItem;
        String from;
        public int orderType ; // 0 代表 订阅   1 代表 取消订阅
        OrderHelper orderHelper;
        /**
         * Time the page was created; the close-button report carries the milliseconds since then.
         */
        private long enterTime;
        /**
         * Time of the last counted gallery selection; each swipe report carries the milliseconds
         * since it and then resets it.
         */
        private long tempTime;
        /**
         * Position of the previous gallery selection, sent as the swipe source.
         */
        private int tempIndex=0;
        /**
         * Set in onCreate so that the gallery's first selection event is not reported; only later
         * selection changes count as swipes.
         */
        private boolean isFirstTime;
        
        
        @Override
        public void onCreate(Bundle savedInstanceState)
        {
                super.onCreate(savedInstanceState);
                isFirstTime = true;
                // Both timestamps start at creation, so the first swipe's duration and the close
                // report's duration are measured from here.
                enterTime = System.currentTimeMillis();
                tempTime = System.currentTimeMillis();
                setContentView(R.layout.activity_cover);
                // Cover images are cached under the product's cover directory.
                mImageDownloader = new ImageDownloader(this,ProductConfiguration.getCoverDirectoryPath());
                initView();
        }
        
        private void initView()
        {
                coverFlow = (CoverGallery) findViewById(R.id.covers);
                topAdContent = (RelativeLayout) findViewById(R.id.activity_top_adcontent);
                flowBottomContainer =  findViewById(R.id.activity_cover_button_container);
                zineListView = (ListView) findViewById(R.id.activity_cover_list);
                closeButton = (ImageView) findViewById(R.id.activity_cover_close_common);
                closeButton.setOnClickListener(this);
                resetViews = (ImageView) findViewById(R.id.actvity_cover_title_list_button);
                resetViews.setOnClickListener(this);
                coverTipTextView = (TextView) findViewById(R.id.activity_cover_top_textview);
                coverTipTextView.setOnClickListener(this);
                orderText = (TextView) findViewById(R.id.order);
                orderText.setOnClickListener(this);
                // Order, read and download stay disabled until the first page arrives;
                // DataLoadTask.onPostExecute enables them once zineList holds issues.
                orderText.setEnabled(false);
                readText = (TextView) findViewById(R.id.read);
                readText.setOnClickListener(this);
                readText.setEnabled(false);
                downloadText = (TextView) findViewById(R.id.download);
                downloadText.setOnClickListener(this);
                downloadText.setEnabled(false);
                topAdContent.setOnClickListener(this);
                subscribe = this.getIntent().getBooleanExtra("subscribe", false);
                title = (TextView)findViewById(R.id.activity_cover_title_textview);
                title.setText(this.getIntent().getStringExtra("cover_title"));
                // The brand arrives as a serialized BrandInfo that invoke() puts in the extras
                // bundle.
                brandItem = (BrandInfo)this.getIntent().getExtras().get("coverBrand");
                Log.d("CoverFlow", "coverActivity  brand id ===="+brandItem.brandId);
                from = this.getIntent().getStringExtra("from");
                helper = new ZineListHelper(brandItem);
                zineList  = new ArrayList<ZineInfo>();
                adapter = new CoverFlowAdapter();
                int screenW = this.getResources().getDisplayMetrics().widthPixels;
                // Covers take two thirds of the screen width less 30 px, at a 1:1.4 ratio.
                // Example: on a 1080 px wide screen, 1080*2/3 = 720 and 720-30 = 690, so the
                // height is (int)(690*1.4) = 966.
                imageWidth = screenW * 2 / 3 - 30;
                imageHeight = (int) (imageWidth * 1.4);
                coverFlow.setAdapter(adapter);
                mDataLoader = new DataLoadTask();
                // From API 11, execute() runs tasks one after another, so the thread-pool executor
                // is used to let the page load and the message fetch run at the same time.
                if(Build.VERSION.SDK_INT>=11){
                        // The integer argument is ignored; doInBackground takes its offset from
                        // zineList.size().
                        mDataLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                        if(brandItem!=null){
                                new GetMessageTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, brandItem.brandId);
                        }
                }else{
                        mDataLoader.execute(0);
                        new GetMessageTask().execute(brandItem.brandId);
                
                }
                orderHelper = new OrderHelper(this);
                coverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                        @Override
                        public void onItemSelected(AdapterView<?> parent, View view,
                                        int position, long id) {
                                // Loads more when the selection reaches the last loaded issue and
                                // the brand has more. Example: with 10 loaded and a count of 25,
                                // selecting position 9 starts a load; with 25 loaded, nothing
                                // does. The visibility check stops the hidden gallery from loading
                                // while the list is shown.
                                if(position>=zineList.size()-1&&zineList.size()<helper.getMagCount()&&coverFlow.getVisibility()==View.VISIBLE){
                                        if(!isLoading){
                                                Log.d("CoverActivity", "onItemSelected");
                                                mDataLoader = new DataLoadTask();
                                                if(Build.VERSION.SDK_INT>=11){
                                                        mDataLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                                                }else{
                                                        mDataLoader.execute(0);
                                                        
                                                }
                                        }
                                }
                                // Sends a swipe report with the source and target positions, the
                                // time since the last counted selection and how many issues are
                                // loaded.
                                if(!isFirstTime){
                                	JsonBean js = new JsonBean(ReportType.UI_SWIP_EVENT,"01260008", null,getPageID(), null);
                                	js.setItem_id(zineList.get(position).getBrandid());
                                	js.setSwip_source(String.valueOf(tempIndex));
                                	js.setSwip_target(String.valueOf(position));
                                	// Direction is "2" for a move to a higher position and "1"
                                	// otherwise, including a reselection of the same position.
                                	// Example: from 3 to 5 the report has source 3, target 5 and
                                	// direction 2.
                                	if(tempIndex < position){
                                		js.setDirection("2");
                                	}else if(tempIndex >= position){
                                		js.setDirection("1");
                                	}
        		                	js.setDuraing(String.valueOf(System.currentTimeMillis() - tempTime));
        		                	tempTime = System.currentTimeMillis();
        		                	js.setSet_count(String.valueOf(zineList.size()));
        		                	JsonUtil.JsonToString(js, CoverActivity.this);
        		                	tempIndex = position;
                                }
                                isFirstTime = false;
                        }
        
                        @Override
                        public void onNothingSelected(AdapterView<?> parent) {
                                
                        }
                });
                coverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                                // Tapping a cover opens the gallery's selected issue. readZine
                                // works from getSelectedItem, not from the tapped position.
                                readZine();
                                
			        	JsonBean jborder = new JsonBean(ReportType.UI_ELEMENT_CLICK,"01260002", null,"0126", "0119");
			        	jborder.setItem_id(brandItem.brandId);
			        	JsonUtil.JsonToString(jborder, CoverActivity.this);

                        }
                });
                zineListView.setOnScrollListener(new AbsListView.OnScrollListener() {
        
                        @Override
                        public void onScrollStateChanged(AbsListView view, int scrollState) {
                                
                        }
        
                        @Override
                        public void onScroll(AbsListView view, int firstVisibleItem,
                                        int visibleItemCount, int totalItemCount) {
                                // Loads more when the last row is on screen. Example: with first
                                // visible 15, 5 visible and 20 rows in total, 15+5 == 20, so a
                                // load starts if the brand has more than 20 issues.
                                if(firstVisibleItem+visibleItemCount==totalItemCount&&totalItemCount<helper.getMagCount()&&zineListView.getVisibility()==View.VISIBLE){
                                        if(!isLoading){
                                                Log.d("CoverActivity", "onScroll===");
                                                mDataLoader = new DataLoadTask();
                                                if(Build.VERSION.SDK_INT>=11){
                                                        mDataLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                                                }else{
                                                        mDataLoader.execute(0);
                                                        
                                                }
                                        }
        
                                }
                        }
                }); 
                zineListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                            // The row position is used directly as an index into zineList, the
                            // list the list adapter was given.
                            MagazineDetailActivity.invoke(CoverActivity.this, zineList.get(position).getVmagid(), "zhuanqu",position);
                        }
                });
                
        }
        
        @Override
        public void onBackPressed()
        {
                // Back, whether it comes through this callback or through onKeyDown below, only
                // finishes the activity.
                closePage();
        }
        
        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event)
        {
                boolean result = false;
                // The Back key is consumed here by returning true, and every other key goes to the
                // default handling.
                if(keyCode == KeyEvent.KEYCODE_BACK){
                    closePage();
                    result = true;
                
                }else{
                        result = super.onKeyDown(keyCode, event);
                }
                return result;
        }
        
        /**
         * Gallery adapter over zineList; an item's id is its position.
         */
        public class CoverFlowAdapter extends BaseAdapter {
                /**
                 * Changed only through setSelectedItem, which refreshes the views only when the
                 * value actually changes.
                 */
                int selecteditem;
                @Override
                public int getCount() {
                        return zineList.size();
                }
        
                @Override
                public Object getItem(int position) {
                        return zineList.get(position);
                }
                
                @Override
                public long getItemId(int position) {
                        return position;
                }
                public void setSelectedItem(int positon){
                        if(positon!=selecteditem){
                                selecteditem = positon;
                                notifyDataSetChanged();
                        }
                }
                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                        final ZineInfo item = (ZineInfo)getItem(position);
                        CoverHolder holder;
                        LinearLayout view = (LinearLayout)convertView;
                        // A view is inflated only when there is none to recycle. It is sized to
                        // the computed cover dimensions, its child views are kept in a CoverHolder
                        // tag, and it starts with the default cover.
                        if (view == null) {
                                view = (LinearLayout)LayoutInflater.from(CoverActivity.this).inflate(R.layout.cover_item, null);
                                view.setLayoutParams(new Gallery.LayoutParams(imageWidth, imageHeight));
                                holder = new CoverHolder();
                                holder.cover = (ImageView) view.findViewById(R.id.cover_item_image);
                                holder.title = (TextView) view.findViewById(R.id.cover_item_brand_text);
                                holder.cover.setImageResource(R.drawable.default_cover);
                                holder.readCount = (TextView) view.findViewById(R.id.cover_item_read_count_textview);
                                holder.fileSize = (TextView) view.findViewById(R.id.cover_item_file_size_textview);
                                view.setTag(holder);
                        }else{
                                holder = (CoverHolder)view.getTag();
                        }
                        // When pv is null, the read-count text is left as it was. A recycled view
                        // then keeps the previous item's text. A pv that can't be parsed clears it.
                        if(item.pv!=null){
                                try {
                                        // pv holds the read count as text. It is parsed as an
                                        // integer and shortened by CommonUtils before the label
                                        // text is put in front of it.
                                        holder.readCount.setText(getText(R.string.cover_read_count_text) + CommonUtils.integerToShortString(Integer.valueOf(item.pv)));
                                } catch (Exception e) {
                                        e.printStackTrace();
                                        holder.readCount.setText("");
                                }
                        }
                        holder.fileSize.setText(getText(R.string.cover_file_size_text)+item.size);
                        holder.title.setText(zineList.get(position).getPeriod());
                        // The cover image is loaded into the view asynchronously by
                        // ImageDownloader.
                        mImageDownloader.download(item.mimg, holder.cover);
                        return view;
                }
        
        }
        
        /**
         * Fetches one page of issues in the background and appends it on the UI thread.
         */
        private class DataLoadTask extends AsyncTask<Integer, String, Integer> {
                List<ZineInfo> list = null;
                @Override
                protected void onPreExecute() {
                        // Runs on the UI thread before the background work, so the selection and
                        // scroll listeners see the flag at once and do not start a second load.
                        isLoading = true;
                }
                
                @Override
                protected Integer doInBackground(Integer... params) {
                        Log.d("DataLoadTask", "data is loading!");
                        // Fetches the page that starts at the current count. The result is held in
                        // the field because onPostExecute receives only the return code.
                        list = helper.getNextResult(zineList.size(),subscribe);
                        return 0;
                }
                
                @Override
                protected void onPostExecute(Integer result) {
                        // The new issues are appended before the flag is cleared, so a listener
                        // that fires in between sees the new size and does not fetch the same page
                        // again.
                        dataAppend(list);
                        isLoading=false;
                        if(zineList!=null&&(zineList==null||zineList.size()>0)){
                                orderText.setEnabled(true);
                                downloadText.setEnabled(true);
                                readText.setEnabled(true);
                        }else{
                                orderText.setEnabled(false);
                                downloadText.setEnabled(false);
                                readText.setEnabled(false);
                        }
                }
                
        }
        /**
         * 按钮点击事件
         */
        @Override
        public void onClick(View view)
        {
                switch (view.getId())
                {
                        case R.id.activity_cover_close_common:
                        	// The close report carries, in its direction field, the milliseconds
                        	// since the page was created.
                        	JsonBean jb = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01140001", null,"0126", null);
                        	jb.setDirection(String.valueOf(System.currentTimeMillis()-enterTime));
                        	JsonUtil.JsonToString(jb, this);
                                closePage();
                                break;
                        case R.id.actvity_cover_title_list_button:
                                ResetViewOnClickButton();
                                break;
                        case R.id.order:
                                // orderType, set by resetType in onResume, chooses the action: 0
                                // subscribes and 1 unsubscribes, and each sends its own click
                                // report.
                                if(brandItem != null && brandItem.brandId!=null){
                                	if(orderType == 0)
                                	{
                                		orderHelper.orderMaga(brandItem.brandId,0);
                                		JsonBean jborder = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01260003", null,"0126", "0126");
                                		jborder.setItem_id(brandItem.brandId);
					                	JsonUtil.JsonToString(jborder, this);
					                	
                                	}
                                	else
                                	{
                                		orderHelper.orderMaga(brandItem.brandId, 1);
                                		JsonBean jbcorder = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01260004", null,"0126", "0126");
                                		jbcorder.setItem_id(brandItem.brandId);
					                	JsonUtil.JsonToString(jbcorder, this);
                                	}
                                }
                                break;
                        case R.id.read:
                                if(zineList!=null&&zineList.size()>0){
                                        readZine();
                                        
                        			JsonBean jborder = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01260005", null,"0126", "0119");
                        			jborder.setItem_id(brandItem.brandId);
                                	JsonUtil.JsonToString(jborder, this);
                                }
                                break;
                        case R.id.download:
                                Log.d(getClass().getSimpleName(), "download===click");
                                if(zineList!=null&&zineList.size()>0){
                                        // Download acts on the gallery's selected issue. An issue
                                        // that has already finished downloading only gets a toast,
                                        // and otherwise a download starts with its large image.
                                        ZineInfo info = (ZineInfo)coverFlow.getSelectedItem();
                                        if(info!=null){
                                                boolean isFinish = DownloadManager.getInstance(this).isFinishDownload(info.vmagid);
                                                if(isFinish){
                                                        Toast.makeText(this, R.string.msg_mag_finish_local, Toast.LENGTH_SHORT).show();
                                                }
                                                else{
                                                       MenuAction.magDownload(this, info, info.getBimg());
                                                       JsonBean jbdownload = new JsonBean(ReportType.UI_ELEMENT_CLICK, "01260006", null,"0126", "0126");
                                                       jbdownload.setItem_id(brandItem.brandId);
                          			                   JsonUtil.JsonToString(jbdownload, this);
                                                }
                                        }
                                }
                                break;
                        case R.id.activity_top_adcontent:
                        case R.id.activity_cover_top_textview:
                                // The banner and its text open the same dialog, and only once a
                                // message has loaded.
                                if(messageItem!=null){
                                        dialog = new BaseDialog(messageItem, this);
                                        dialog.showDialog(true);
                                }
                                break;
                        default:
                                break;
                }
        }
        
        /**
         * Fetches the brand's messages as XML, parses them with an XML pull parser through
         * MessageHelper, and returns null if there is no response or any step throws.
         */
        class GetMessageTask extends AsyncTask<String, Void,ArrayList<MessageItem>>{
        
                @Override
                protected ArrayList<MessageItem> doInBackground(String... params) {
                        try {
                                String mxml = YoucanClient.getBrandMessagesFromServer(params[0]);
                                if(mxml!=null){
                                        XmlPullParser parser = Xml.newPullParser();
                                        parser.setInput(new StringReader(mxml));
                                        return MessageHelper.getBrandMessageList(parser);
                                }
                        } catch (Exception e) {
                                e.printStackTrace();
                        }
                        return null;
                }
                @Override
                protected void onPostExecute(ArrayList<MessageItem> result)
                {
                        // Only the first message is used; its title fills the banner. The banner
                        // is hidden when nothing comes back or the first entry is null.
                        if(result!=null&&result.size()>0){
                                messageItem = result.get(0);
                                if(messageItem!=null){
                                        topAdContent.setVisibility(View.VISIBLE);
                                        coverTipTextView.setText(messageItem.getTitle());
                                       
                                }else{
                                        topAdContent.setVisibility(View.GONE);
                                }
                        }else{
                                topAdContent.setVisibility(View.GONE);
                        }
                        super.onPostExecute(result);
                }
        }
        
        /**
         * Toggles between the gallery and the list, swapping the toggle icon, the divider line and
         * the bottom buttons. Each switch builds a new adapter over the same zineList, so issues
         * already loaded are kept.
         */
        private void ResetViewOnClickButton() {
                if(coverFlow.getVisibility()==View.VISIBLE){
                        View view = findViewById(R.id.activity_cover_line_view);
                        view.setVisibility(View.VISIBLE);
                        coverFlow.setVisibility(View.GONE);
                        flowBottomContainer.setVisibility(View.GONE);
                        zineListView.setVisibility(View.VISIBLE);
                        resetViews.setImageResource(R.drawable.cover_flow_to_flip);
                        
                        // Both branches install a list adapter over zineList, whether or not
                        // anything is loaded.
                        if(zineList !=null && zineList.size()> 0)
                        {
                                adapter = new ZineListAdapter(this,zineList);
                                zineListView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                        }
                        else
                        {
                                adapter = new ZineListAdapter(this,zineList);
                                zineListView.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                        }
                }else{
                        coverFlow.setVisibility(View.VISIBLE);
                        zineListView.setVisibility(View.GONE);
                        View view = findViewById(R.id.activity_cover_line_view);
                        view.setVisibility(View.GONE);
                        flowBottomContainer.setVisibility(View.VISIBLE);
                        resetViews.setImageResource(R.drawable.cover_flow_to_list);
                        
                        if(zineList !=null && zineList.size()> 0)
                        {
                                // With issues loaded, a fresh gallery adapter shows them again
                                // without fetching more.
                                adapter = new CoverFlowAdapter();
                                coverFlow.setAdapter(adapter);
                                adapter.notifyDataSetChanged();
                        }
                        else
                        {
                                // Switching back to the cover flow with nothing loaded installs a
                                // fresh adapter and starts a new load at offset 0 unless one is
                                // already running.
                                adapter = new CoverFlowAdapter();
                                coverFlow.setAdapter(adapter);
                                if(!isLoading){
                                        mDataLoader = new DataLoadTask();
                                        
                                        if(Build.VERSION.SDK_INT>=11){
                                                mDataLoader.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, 0);
                                        }else{
                                                mDataLoader.execute(0);
                                        }
                                }
                        }
                }
        }
        
        /**
         * 把数据追加到适配器里面
         * @param list
         */
        private void dataAppend(List<ZineInfo> list){
                // A null page, such as one from a failed fetch, adds nothing, but the adapter is
                // still notified.
                if(list!=null)
                        zineList.addAll(list);
                adapter.notifyDataSetChanged();
        }
        
        /**
         * Starts this activity with FLAG_ACTIVITY_CLEAR_TOP. The extra keys must match the ones
         * initView reads, and the brand goes in a bundle as a Serializable under "coverBrand".
         */
        public static void invoke(Context context,BrandInfo brand,String from,String title,boolean subscribe){
                Intent intent = new Intent();
                intent.setClass(context, CoverActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", from);
                intent.putExtra("subscribe", subscribe);
                intent.putExtra("cover_title", title);
                Bundle bundle = new Bundle();
                bundle.putSerializable("coverBrand", brand);
                intent.putExtras(bundle);
                context.startActivity(intent);
        }
        /**
         * Builds the same intent as the five-argument form and starts it the same way.
         */
        public static void invoke(Context context,BrandInfo brand,String from,String title,boolean subscribe,boolean isForResult){
                Intent intent = new Intent();
                intent.setClass(context, CoverActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("from", from);
                intent.putExtra("subscribe", subscribe);
                intent.putExtra("cover_title", title);
                Bundle bundle = new Bundle();
                bundle.putSerializable("coverBrand", brand);
                intent.putExtras(bundle);
                context.startActivity(intent);
        }
        /**
         * 关闭当前类 销毁当前类
         */
        private void closePage(){
                this.finish();
        }
        class CoverHolder{
                ImageView cover;
                TextView title,readCount,fileSize;
        }
        @Override
        protected void onResume()
        {
                // The subscription state is read again every time the page comes to the front, so
                // the order button reflects changes made on other pages.
                resetType(brandItem.brandId);
                super.onResume();
        }
        /*
         * 根据刊物订阅状态改变订阅按钮。
         */
        public void resetType(String brandid){

        		// A stored subscription (looked up with type 2) makes the button unsubscribe
        		// (orderType 1); otherwise it subscribes (orderType 0).
        		if(SQLiteHelper.getInstance(this).hasSubscribe(brandid, 2)){
        				orderText.setText(R.string.oder_cancel);
        				orderType =1;
        		}else{
        				orderType =0;
        				orderText.setText(R.string.oder);	
        		}
                
        }
        
        private void readZine(){
                // Works on the gallery's selected issue, which is null when nothing is loaded, and
                // in that case nothing happens.
                final ZineInfo info = (ZineInfo)coverFlow.getSelectedItem();
                
                if(info!=null){
                        DownloadManager dm = DownloadManager.getInstance(this.getApplicationContext());
                        Download download = dm.getDownloadById(info.getVmagid());
                      
                        if(download != null)
                                download.getStatus();
                        
                        // The reader is opened first, and the detail request then runs on its own
                        // background task without blocking the UI.
                        MenuAction.readZine(this, info,-1);
                        // fetches the detail info in the background
                        new AsyncTask<String, Void, Void>() {
                                @Override
                                protected Void doInBackground(String... params) {
                                        YoucanClient.getMagDetailInfo(info.vmagid, "", 0, "", "", "");
                                        return null;
                                }
                        }.execute();
                }
        }
        
        /**
         * When run, passes its stored position to CoverFlowAdapter.setSelectedItem.
         */
        class ScaleImageCallBack implements Runnable{
                private int position;
                public void setPostion(int position){
                        this.position =position;
                }
                @Override
                public void run() {
                        ((CoverFlowAdapter)adapter).setSelectedItem(position);
                }
                
        }
        ScaleImageCallBack scaleCallBackThread = new ScaleImageCallBack();
        
        /**
         * Passes every message on to the default Handler behaviour.
         */
        private Handler callBackHandler = new Handler()
        {
                @Override
                public void handleMessage(Message msg)
                {
                        super.handleMessage(msg);
                }
        };
        
        @Override
        protected void onStart()
        {
        	// Reports the page enter and records this page as the one now showing in the
        	// application object before the base start.
        	JsonUtil.ReportPageEnter(getPageID(), getPageID(), null, null, this);
        	((VIVAApplication)getApplication()).setCurShowingPageID(getPageID());
        	super.onStart();
        }
        @Override
        protected void onStop()
        {
        	// The leave report carries the page duration that the base activity tracks.
        	JsonUtil.ReportPageLeave(null, getPageID(), null, String.valueOf(this.getPageTimeDuration()), this);
        	super.onStop();
        }
        @Override
        public String getPageID()
        {
              // Page id used in the enter/leave reports, in the swipe reports and as the source in
              // the click reports.
              return "0126";
        }
        
        
}
